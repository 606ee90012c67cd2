/*
 * Backs up the device's SMS messages to a server and restores them from it. The first button runs
 * SearchMsgTask off the UI thread to build a JSON string with ExportSmsXml, and mHandler then
 * uploads it through PostMsgInfoFetch. The second button downloads the saved list with
 * GetMsgInfoFetch into mMsgList, then signals mHandler to start InsertMsgTask, which writes the
 * messages through ImportSms. The flags isDoSearchMsgJob and isDoInsertMsgJob stop a second search
 * or insert while one is running. The WaitingView spinner is shown when a job starts and hidden at
 * each place where a job ends.
 */
package com.drabenex.android.privatecloud.ui.activity.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.privatecloud.ui.activity.backup.contact.ContactsBean;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

public class BackupSMSActivity extends BaseActivity {

	/**
	 * Replaced by the parsed server list in getMsgFormNet and handed to InsertMsgTask by mHandler;
	 * it stays null until a download succeeds.
	 */
	List<SmsItem> mMsgList;
	private ContentResolver contentResolver;
	public String str;

	/**
	 * Message codes that mHandler tells apart; they only need distinct values.
	 */
	final int SEARCH_MSG_INFO_FINISH = 1101;

	final int UPDATE_MSG_INFO = 1002;
	final int UPDATE_MSG_INFO_FINISH = 1202;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_backup_msg_page);

		initTitle(getResources().getString(R.string.s_setting_backup_msg));

		setupView();

		// These resource strings overwrite the default tip fields declared near InsertMsgTask, so
		// later toasts show the localized text.
		backSuccessTip = getResources().getString(R.string.back_up_success);
		backFailedTip = getResources().getString(R.string.back_up_retry);
		backFirstTip = getResources().getString(R.string.back_up_no_back);
		finishBackTip = getResources().getString(R.string.restore_finish);

		// getContactID queries through this resolver, so it can only be called after onCreate has
		// run.
		contentResolver = getContentResolver();
	}

	/**
	 * Dispatches on msg.what: UPDATE_MSG_INFO starts the insert task unless one is already
	 * running, SEARCH_MSG_INFO_FINISH uploads the collected JSON, UPDATE_MSG_INFO_FINISH
	 * hides the spinner and shows success when arg1 is 0, failure otherwise.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While an insert is running, a further UPDATE_MSG_INFO is dropped rather than queued.
			if (msg.what == UPDATE_MSG_INFO && !isDoInsertMsgJob) {
				isDoInsertMsgJob = true;
				// The task keeps the list reference that mMsgList holds at this moment.
				InsertMsgTask mTask = new InsertMsgTask(mMsgList);
				mTask.execute("");
			}
			if(msg.what == SEARCH_MSG_INFO_FINISH){
				String info = (String) msg.obj;
				LogUtil.e("", "str :" + str);
				// info is null when reading the SMS failed; that shows the failure and uploads
				// nothing, so the stored backup stays.
				if (info == null) {
					WaitingView.hide();
					Toast.makeText(mContext, backFailedTip, Toast.LENGTH_SHORT).show();
				} else
					postContact(info);
			}
			if(msg.what==UPDATE_MSG_INFO_FINISH){
				if(msg.arg1 == 0){
					WaitingView.hide();
					Toast.makeText(mContext, backSuccessTip,
							Toast.LENGTH_SHORT).show();
				}else{
					WaitingView.hide();
					Toast.makeText(mContext, backFailedTip,
								Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


	/**
	 * No intent extras are read by this screen.
	 */
	@Override
	protected void GetIntentData() {

	}

	@Override
	protected void init() {

	}

	@Override
	protected void setupView() {
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag only blocks a second search while one is in flight.
				if (isDoSearchMsgJob == false) {
					isDoSearchMsgJob = true;
					WaitingView.show(mContext);
					SearchMsgTask sTask = new SearchMsgTask();
					sTask.execute("");
				}
			}
		});

		Button btn2 = (Button) findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Restore has no in-flight flag, so every click starts a new download.
					WaitingView.show(mContext);
					getMsgFormNet();
			}
		});
	}

	// search

	boolean isDoSearchMsgJob = false;

	boolean isDoInsertMsgJob = false;

	/**
	 * Produces the SMS JSON string, or null when any exception occurs, and hands it to mHandler.
	 */
	class SearchMsgTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// The click handler has already set this flag; setting it again here leaves the state
			// unchanged.
			isDoSearchMsgJob = true;
			String t ;
			try {
				ExportSmsXml es =new ExportSmsXml(mContext);
				t = es.createMsgJSONArray();
			} catch (Exception e) {
				// A null result is the failure signal that mHandler checks before it uploads
				// anything.
				t = null;
				e.printStackTrace(); 
			}
			return t;
		}

		@Override
		protected void onPostExecute(String result) {
			// The flag is cleared on the UI thread before the result is dispatched, so a new
			// search can start at once.
			isDoSearchMsgJob = false;
			Message msg2Handler = mHandler
					.obtainMessage(SEARCH_MSG_INFO_FINISH);
			msg2Handler.obj = result;
			mHandler.sendMessage(msg2Handler);
		}
	}

	// post to net

	public void postContact(String msgJson) {
		// Both reply branches hide the spinner and show the fetch's own message, so success and
		// failure look the same to the user apart from the text.
		final PostMsgInfoFetch fetch = new PostMsgInfoFetch();
		fetch.addParams(msgJson);
		fetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					WaitingView.hide();
					Toast.makeText(mContext, fetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				} else {
					WaitingView.hide();
					Toast.makeText(mContext, fetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	// get form net
	
	public void getMsgFormNet() {
		// Downloads the stored SMS list; on success, an empty list means there is nothing to
		// restore.
		final GetMsgInfoFetch fetch = new GetMsgInfoFetch();
		fetch.setParams();
		fetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The field is replaced by the freshly parsed list, which InsertMsgTask will
					// read.
					mMsgList = fetch.getList();
					int len = mMsgList.size(); 
					// An empty list means the server holds no backup, so the user is asked to back
					// up first and nothing is inserted.
					if(len == 0 ){
						WaitingView.hide();
						Toast.makeText(mContext, backFirstTip,Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, fetch.getErrorDes(),Toast.LENGTH_SHORT).show(); 
						// Insert starts through mHandler, so the spinner stays up until
						// UPDATE_MSG_INFO_FINISH.
						mHandler.sendEmptyMessage(UPDATE_MSG_INFO);
					}
					 
				} else {
					// On a failed download, the spinner is hidden after the error text is shown.
					Toast.makeText(mContext, fetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
					WaitingView.hide();
				}
			}

		});

	}

	/**
	 * 批量保存
	 * 
	 * @param list
	 * @throws RemoteException
	 * @throws OperationApplicationException
	 */
	public void BatchAddContact(List<ContactsBean> list)
			throws RemoteException, OperationApplicationException {
		// For each bean, the contact is skipped if a contact with that display name already exists
		// or if the name is empty. Otherwise three inserts are applied as one batch: a raw
		// contact, a name data row and a phone data row. ops is rebuilt for each contact, so
		// rawContactInsertIndex is always 0, and both data rows back-reference the id created by
		// ops[0].
		ArrayList<ContentProviderOperation> ops = null;
		for (ContactsBean cinfo : list) {
			ops = new ArrayList<ContentProviderOperation>();
			int rawContactInsertIndex = ops.size();// 有了它才能给真正的实现批量添加

			// 判断数据库是否已经存在该联系人
			String id = getContactID(cinfo.getName());
			// getContactID returns "0" only when no contact matches, so any other value means a
			// duplicate.
			if (id.equals("0")) {
			} else {
				LogUtil.e(TAG, cinfo.getName() + "contact already exist. exit.");
				continue;
			}
			if (StringUtil.isEmpty(cinfo.getName())) {
				LogUtil.e(TAG, "contact name is empty. exit.");
				continue;
			}

			// 联系人的名字
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue("account_type", null).withValue("account_name",
							null).withYieldAllowed(true).build());
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference("raw_contact_id",
							rawContactInsertIndex)
					.withValue("mimetype",
							"vnd.android.cursor.item/name")
					.withValue("data1", cinfo.getName()).withYieldAllowed(true)
					.build());

			// 联系人的电话号码
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference("raw_contact_id",
							rawContactInsertIndex)
					.withValue("mimetype",
							"vnd.android.cursor.item/phone_v2")
					.withValue("data1", cinfo.getNumber())
					.withValue("data2", 2).withValue("data3", "")
					.withYieldAllowed(true).build());
			if (ops != null) {
				// 真正添加
				mContext.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			}
		}
		// The toast appears once, after every contact has been handled.
		Toast.makeText(mContext, finishBackTip,Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据姓名获取id
	 */
	public String getContactID(String name) {
		// Starts at "0" as the no-match result; otherwise the id of the first matching row is
		// returned.
		String id = "0";
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
	    		new String[]{ContactsContract.Contacts._ID},
	    		"display_name=?", new String[]{name}, null);
		if (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		}
		return id;
	}

	/**
	 * Default tip strings, replaced by resource strings in onCreate.
	 */
	String backSuccessTip = "还原成功";
	String backFailedTip = "还原失败，请重试。";
	String backFirstTip = "请先备份再还原！";
	String finishBackTip = "完成还原！";
	/**
	 * Inserts the downloaded messages and reports 0 on success or -1 on any exception; the result
	 * reaches mHandler as arg1.
	 */
	class InsertMsgTask extends AsyncTask<String, Integer, Integer> {
		List<SmsItem> mList = new ArrayList<SmsItem>();

		public InsertMsgTask(List<SmsItem> list) {
			mList = list;
		}

		@Override
		protected Integer doInBackground(String... params) {
			isDoInsertMsgJob = true;
			try {
				ImportSms.InsertSMS(mContext, mList);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The flag is cleared before the finish message is sent, so a later UPDATE_MSG_INFO
			// can start a new insert.
			isDoInsertMsgJob = false;
			Message msg2Handler = mHandler
					.obtainMessage(UPDATE_MSG_INFO_FINISH);
			msg2Handler.arg1 = result;
			mHandler.sendMessage(msg2Handler);
		}
	}
}
