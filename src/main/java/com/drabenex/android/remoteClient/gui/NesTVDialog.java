/*
 * Builds one of several small dialogs chosen by the DialogType given to the constructor, sized as
 * integer fractions of the caller's width and height. Confirm buttons close the dialog, then pass
 * the result to mCallback, cast to the callback interface that matches the type. mInfo carries the
 * data for each type, and it is read when the dialog is built and again when buttons are pressed.
 * For password entry, each four-character input goes through the application's RcAction together
 * with this dialog's Handler. Messages DIALOG_DISMISS and VERIFY_PWD_FAIED arriving on that
 * Handler close the dialog or reveal the error text.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenex.android.remoteClient.callback.NesTVCallback;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.ChanInfo;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.remoteClient.struct.FavInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;

import java.util.Timer;
import java.util.TimerTask;

public class NesTVDialog extends Dialog implements Handler.Callback{

	private static final String TAG = "NesTVDialog";
	private static final int PASSWORD_LENGTH = 4;
	/**
	 * Message codes this dialog's Handler understands: DIALOG_DISMISS closes the dialog, and
	 * VERIFY_PWD_FAIED reveals the password error text.
	 */
	public static final int DIALOG_DISMISS = 0;
	public static final int VERIFY_PWD_FAIED = 1;

	private Activity mContext = null;
	/**
	 * The caller's listener; each dialog type casts it to a different callback interface, so it
	 * must implement the one that matches mType, or the cast throws when it is used.
	 */
	private Object mCallback = null;
	private DialogType mType = null;
	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * Data for each type: ChanInfo for DelConfirm and ResetChanName, FavInfo for ResetGroupName,
	 * EPGInfo for EpgItem, a two-element String array for StreamAlter, and any object shown as
	 * text for StreamErr.
	 */
	private Object mInfo = null;
	/**
	 * Created on the constructing thread and handed to RcAction with each password check, so
	 * results come back to handleMessage.
	 */
	private Handler mHandler = null;

	/**
	 * Field editor used by EnterPWD and ResetGroupName; the listeners read it when an event fires,
	 * not when they are created.
	 */
	private SegoEditText mEdt = null;

	public NesTVDialog(Activity context, Object callback, DialogType type, int width, int height, Object info) {
		super(context, R.style.dialog);
		mContext = context;
		mCallback = callback;
		mType = type;
		mWidth = width;
		mHeight = height;
		mInfo = info;
		mHandler = new Handler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initailDialog();
	}

	private void initailDialog(){
		switch(mType){
		case EnterPWD:
			//输入密码框对话框
			setContentView(R.layout.enter_pwd_dialog);
			// Sizes are integer fractions, multiplied before dividing: a 1080 by 1920 screen gives
			// a 864 by 640 window here.
			getWindow().setLayout(mWidth * 4 / 5 , mHeight / 3);
			setCanceledOnTouchOutside(true);

			mEdt = (SegoEditText)findViewById(R.id.edt_pwd);
			showSoftInput(mEdt);
			mEdt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// 只有在输入的密码达到4位时，才进行判断.
					if(s.length() == PASSWORD_LENGTH){
						// Fires only at exactly four characters: a fifth keystroke sends nothing,
						// while deleting back to four sends another check.
						String pwd = mEdt.getText().toString();
						RcAction rcAction = ((AppDelegate)mContext.getApplicationContext()).getRcAction();
						// The callback is installed right before each check so the result reaches
						// the caller's CheckLockPWDCallback.
						rcAction.setCallback((RcActionCallback.CheckLockPWDCallback)mCallback);
						rcAction.checkLockPWD(mHandler, pwd);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});


			break;
		case UpdateNewVersion:
			//更新新版本对话框
			setContentView(R.layout.update_new_version_dialog);
			getWindow().setLayout(mWidth * 4 / 5 , mHeight / 3);

			//"确定"按钮
			((Button)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each confirm button dismisses first and then calls the callback, so the
					// callback runs with the dialog already closed.
					dismiss();
					((NesTVCallback.UpdateConfirmCallback)mCallback).confirm_to_update();
				}
			});

			//"取消"按钮
			((Button)findViewById(R.id.cancel_btn)).setOnClickListener(dismissOnClickListener);

			break;
		case DelConfirm:
			setContentView(R.layout.del_confirm_dialog);
			getWindow().setLayout(mWidth * 4 / 5 , mHeight / 3);
			// A final local lets the click listener pass the same ChanInfo back; the title reads
			// number, dot, name, for example 12. News.
			final ChanInfo info = (ChanInfo)mInfo;
			((SegoTextView)findViewById(R.id.txt_name)).setText(info.chan_num + ". " + info.name);

			((Button)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					((NesTVCallback.DelConfirmCallback)mCallback).confirm_to_del(info);
				}
			});

			((Button)findViewById(R.id.cancel_btn)).setOnClickListener(dismissOnClickListener);
			break;
		case ResetChanName:{
			setContentView(R.layout.reset_name_dialog);
			getWindow().setLayout(mWidth * 4 / 5 , mHeight / 3);
			// A local that shadows the field: the listener captures this view, and the mEdt field
			// is left unchanged for this type.
			final SegoResetNameEditText mEdt = (SegoResetNameEditText)findViewById(R.id.name_txt);

			final ChanInfo chanInfo = (ChanInfo)mInfo;
			Log.i(TAG, "ResetChanName,chanInfo.name:" + chanInfo.name);
			mEdt.setText(chanInfo.name);
			// Puts the cursor after the existing name, so typing appends to it.
			mEdt.setSelection(chanInfo.name.length());
			showSoftInput(mEdt);

			((Button)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					((NesTVCallback.ResetChanNameCallback)mCallback).confirm_reset_chan_name(chanInfo.db_id, mEdt.getText().toString());
				}
			});

			((Button)findViewById(R.id.cancel_btn)).setOnClickListener(dismissOnClickListener);

			break;
		}
		case ResetGroupName:{
			setContentView(R.layout.reset_name_dialog);
			getWindow().setLayout(mWidth * 4 / 5 , mHeight / 3);
			// Unlike ResetChanName, this case stores the editor in the field, and the listener
			// reads the field when pressed.
			mEdt = (SegoEditText)findViewById(R.id.name_txt);

			final FavInfo groupInfo = (FavInfo)mInfo;
			mEdt.setText(groupInfo.name);
			mEdt.setSelection(groupInfo.name.length());
			showSoftInput(mEdt);

			((Button)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					((NesTVCallback.ResetGroupNameCallback)mCallback).confirm_reset_group_name(groupInfo.db_id, mEdt.getText().toString());
				}
			});

			((Button)findViewById(R.id.cancel_btn)).setOnClickListener(dismissOnClickListener);

			break;
		}
		case EpgItem:{
			//EPG对话框，预告(订阅)/录制
			setContentView(R.layout.epg_item_dialog);

			setCanceledOnTouchOutside(true);
			// Two thirds of the height rather than the one third used by most types.
			getWindow().setLayout(mWidth * 4 / 5 , mHeight * 2 / 3);

			SegoButton btnRecRecord = (SegoButton)findViewById(R.id.rec_record_btn);
			SegoButton btnRecPlay = (SegoButton)findViewById(R.id.rec_play_btn);

			final EPGInfo epginfo = (EPGInfo)mInfo;
			//set title and content
			((SegoTextView)findViewById(R.id.txt_title)).setText(epginfo.name);
			((SegoTextView)findViewById(R.id.txt_msg)).setText(epginfo.descr + epginfo.ext_descr);

			//set btn text
			//0-正常状态;1-订阅预告;2-订阅录制;3-订阅同时预告和录制;
			Log.d("EpgItemDialog", "EpgItemDialog. info.sub_flag:" + epginfo.sub_flag);
			// Each label follows its own subscription: the record button offers cancel when the
			// flag is neither 0 nor 1, and the play button offers cancel when it is neither 0 nor
			// 2.
			if(epginfo.sub_flag == 0){
				btnRecRecord.setText(mContext.getString(R.string.rec_record));
				btnRecPlay.setText(mContext.getString(R.string.rec_play));
			}else if(epginfo.sub_flag == 1){
				btnRecRecord.setText(mContext.getString(R.string.rec_record));
				btnRecPlay.setText(mContext.getString(R.string.cancel_rec_play));
			}else if(epginfo.sub_flag == 2){
				btnRecRecord.setText(mContext.getString(R.string.cancel_rec_record));
				btnRecPlay.setText(mContext.getString(R.string.rec_play));
			}else{
				btnRecRecord.setText(mContext.getString(R.string.cancel_rec_record));
				btnRecPlay.setText(mContext.getString(R.string.cancel_rec_play));
			}

			// Both buttons share one listener, which tells them apart by view id.
			btnRecRecord.setOnClickListener(mEpgItemOnClickListener);
			btnRecPlay.setOnClickListener(mEpgItemOnClickListener);
			break;
		}
		case DisconDVB:{
			//DVB无信号对话框
			setContentView(R.layout.discon_dvb_dialog);
			getWindow().setLayout(mWidth * 2 / 5 , mHeight / 2);

			((Button)findViewById(R.id.ok_btn)).setOnClickListener(dismissOnClickListener);
			break;
		}

		case DisconUrl:{
			//url流不可以用时对话框
			setContentView(R.layout.discon_url_dialog);
			getWindow().setLayout(mWidth * 3 / 5, mHeight / 3);
			((Button)findViewById(R.id.ok_btn)).setOnClickListener(dismissOnClickListener);
			break;
		}

		case StreamErr:{
			//url无信号时对话框
			setContentView(R.layout.stream_err_dialog);
			// The message is String.valueOf(mInfo), so a null payload shows as the text null.
			getWindow().setLayout(mWidth * 3 / 5, mHeight / 3);
			((SegoTextView)findViewById(R.id.txt_msg)).setText(String.valueOf(mInfo));
			((Button)findViewById(R.id.ok_btn)).setOnClickListener(dismissOnClickListener);
			break;
		}

		case StreamAlter:{
			//切换流确认对话框
			setContentView(R.layout.stream_alter_dialog);
			getWindow().setLayout(mWidth * 3 / 5, mHeight / 3);
			// Element 0 is the stream passed to zap_stream on confirm, and element 1 is the
			// message shown.
			final String[] strInfo = (String[])mInfo;
			((SegoTextView)findViewById(R.id.txt_msg)).setText(String.valueOf(strInfo[1]));
			((Button)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					((NesTVCallback.ZapCallback)mCallback).zap_stream(strInfo[0]);
				}
			});

			((Button)findViewById(R.id.cancel_btn)).setOnClickListener(dismissOnClickListener);
			break;
		}

		case ForbidEdit:
			//禁止编辑对话框，返回上一页
			setContentView(R.layout.discon_url_dialog);
			((TextView)findViewById(R.id.txt_msg)).setText(R.string.forbidEdit);
			// Not cancelable, so the back key and outside taps cannot close it; only the button
			// does.
			setCancelable(false);

			//按钮初始化
			getWindow().setLayout(mWidth * 4 / 5, mHeight / 3);
			Button back = (Button)findViewById(R.id.ok_btn);
			back.setText(R.string.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// After closing, the owning activity handles a back press, leaving the current
					// page.
					mContext.onBackPressed();
				}
			});

			break;
		}
	}

	/**
	 * Reads sub_flag when clicked. The record button toggles its value 2 and the play button
	 * toggles its value 1, and the new flag is sent with modifyEpgRec. For example, flag 1 with
	 * record pressed sends 3, and flag 3 (or any value outside 0..2) with play pressed sends 2.
	 */
	private View.OnClickListener mEpgItemOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			RcAction rcAction = ((AppDelegate)(mContext.getApplicationContext())).getRcAction();
			EPGInfo info = (EPGInfo)mInfo;
			switch (v.getId()) {
			case R.id.rec_record_btn:
				//0-正常状态;1-订阅预告;2-订阅录制;3-订阅同时预告和录制;
				if(info.sub_flag == 0){
					rcAction.modifyEpgRec(info.db_id, 2);
				}else if(info.sub_flag == 1){
					rcAction.modifyEpgRec(info.db_id, 3);
				}else if(info.sub_flag == 2){
					rcAction.modifyEpgRec(info.db_id, 0);
				}else{
					rcAction.modifyEpgRec(info.db_id, 1);
				}
				break;
			case R.id.rec_play_btn:
				if(info.sub_flag == 0){
					rcAction.modifyEpgRec(info.db_id, 1);
				}else if(info.sub_flag == 1){
					rcAction.modifyEpgRec(info.db_id, 0);
				}else if(info.sub_flag == 2){
					rcAction.modifyEpgRec(info.db_id, 3);
				}else{
					rcAction.modifyEpgRec(info.db_id, 2);
				}
				break;
			}
		}
	};

	/**
	 * Shared by every cancel button and every plain OK button; it only closes the dialog.
	 */
	private View.OnClickListener dismissOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	/**
	 * Each call starts a new Timer that waits 1000 ms and then asks the input method service to
	 * show the keyboard for edt, so the request comes after onCreate has returned.
	 */
	private void showSoftInput(final EditText edt){

		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
			public void run() {  
				InputMethodManager inputManager = (InputMethodManager)edt.getContext().getSystemService(  
						Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(edt, 0);  
			}  
		}, 1000);
	}

	/**
	 * Always returns true, marking every message as handled, including codes it ignores.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.d(TAG, "NesTVDialog.handleMessage");
		switch(msg.what){
		case DIALOG_DISMISS:{
			dismiss();
			break;
		}
		// Shows the error text while leaving the typed characters in place.
		case VERIFY_PWD_FAIED:{
			//密码错误
			((SegoTextView)findViewById(R.id.txt_pwd_err)).setVisibility(View.VISIBLE);
			break;
		}
		}
		return true;
	}

}
