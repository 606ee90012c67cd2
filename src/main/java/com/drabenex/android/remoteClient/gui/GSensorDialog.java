/*
 * A dialog with two gravity-sensor checkboxes. The TV setting is read and written over the network
 * through RcAction; the local setting is reported to the caller through GSStateCallback. The
 * constructor starts a GSensorTask that queries the TV's value. The task registers itself as
 * RcAction's callback, and its results reach the widgets as messages to a Handler, which ticks a
 * checkbox or shows a toast. Clicking the TV checkbox flips tv_gs_value and starts a set task;
 * clicking the local checkbox flips local_gs_value and notifies the caller at once.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

public class GSensorDialog extends Dialog implements View.OnClickListener,
		Handler.Callback {
	private static final String TAG = "GSensorDialog";
	/**
	 * These message codes are posted to handler and dispatched in handleMessage.
	 */
	private static final int SET_GS_TV_BTN = 1;
	private static final int SET_GS_LOCAL_BTN = 2;
	private static final int SET_GS_SUCCESS = 3;
	private static final int SET_GS_FAILED = 4;
	private static final String GET_GSENSOR = "get_gsensor";
	private static final String SET_GSENSOR = "set_gsensor";

	private Context mContext;
	private AppDelegate mAppDel;
	private int mWidth;
	private int mHeight;
	private Handler handler;
	private GSStateCallback callback;

	private CheckBox tv_gs_btn = null;
	private CheckBox local_gs_btn = null;
	private boolean tv_gs_value = false;
	private boolean local_gs_value = false;

	public GSensorDialog(Context context, GSStateCallback cb,
			AppDelegate appDel, int width, int height, boolean localgs) {// 构造函数
		super(context, R.style.dialog);
		mContext = context;
		mAppDel = appDel;
		mWidth = width;
		mHeight = height;
		local_gs_value = localgs;

		callback = cb;
		// Handler(Callback) binds to the constructing thread's looper, so the dialog must be built
		// on the UI thread for widget updates to work.
		handler = new Handler(this);

		GSensorTask gsTask = new GSensorTask();
		// The TV's current value is requested as soon as the dialog is constructed, before
		// onCreate runs.
		gsTask.execute(GET_GSENSOR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gsensor_dialog);
		initailDialog();
	}

	private void initailDialog() {
		// The window is sized to 4/5 of the given width and 1/3 of the given height; for example,
		// 1080×1920 gives 864×640.
		getWindow().setLayout(mWidth * 4 / 5, mHeight * 1 / 3);

		tv_gs_btn = (CheckBox) findViewById(R.id.btn_tvgsensor);
		local_gs_btn = (CheckBox) findViewById(R.id.btn_localgsensor);
		Button btnOk = (Button) findViewById(R.id.ok_btn);

		// 更新本地重力传感器状态
		handler.sendEmptyMessage(SET_GS_LOCAL_BTN);

		tv_gs_btn.setOnClickListener(this);
		local_gs_btn.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tvgsensor:
			Log.d(TAG, "GSensorDialog.btn_tvgsensor");

			// The value is flipped before the TV confirms it. A failure only shows a toast and
			// does not change tv_gs_value back.
			tv_gs_value = !tv_gs_value;
			GSensorTask gsTask = new GSensorTask();
			gsTask.execute(SET_GSENSOR);
			break;

		case R.id.btn_localgsensor:
			Log.d(TAG, "GSensorDialog.btn_localgsensor");

			local_gs_value = !local_gs_value;
			handler.sendEmptyMessage(SET_GS_LOCAL_BTN);

			// 本地重力传感器状态回调
			callback.gsenor_state_register(local_gs_value);
			break;

		case R.id.ok_btn:
			Log.d(TAG, "GSensorDialog.ok_btn");

			this.dismiss();
			break;
		}
	}

	// 更新重力传感器状态及提示
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SET_GS_TV_BTN:
			tv_gs_btn.setChecked(tv_gs_value);
			break;
		case SET_GS_LOCAL_BTN:
			local_gs_btn.setChecked(local_gs_value);
			break;
		case SET_GS_SUCCESS:
			Toast.makeText(mContext, R.string.tv_gsensor_success,
					Toast.LENGTH_SHORT).show();
			break;
		case SET_GS_FAILED:
			Toast.makeText(mContext, R.string.tv_gsensor_failure,
					Toast.LENGTH_SHORT).show();
			break;
		}

		return false;
	}

	public interface GSStateCallback {
		/**
		 * @param state
		 *            传感器状态，true表示开启，false表示关闭
		 */
		public void gsenor_state_register(boolean state);
	}

	/*
	 * 网络请求重力传感器异步任务
	 */
	private class GSensorTask extends AsyncTask<String, Integer, Void> implements
			RcActionCallback.GetGSensorCallback,
			RcActionCallback.SetGSensorCallback {
		/**
		 * rcAction is captured when the task is created. If it is null, doInBackground does
		 * nothing and no result callback ever fires.
		 */
		private RcAction rcAction = mAppDel.getRcAction();

		protected Void doInBackground(String... params) {
			Log.d(TAG, "GSensorDialog.GSensorTask.doInBackground");

			if (rcAction != null) {
				if (params[0].equals(GET_GSENSOR)) {
					// The cast selects which setCallback overload registers this task, so the
					// matching get or set result methods are called.
					rcAction.setCallback((RcActionCallback.GetGSensorCallback) this);
					rcAction.getGSensorValue();
				} else {
					rcAction.setCallback((RcActionCallback.SetGSensorCallback) this);
					rcAction.setGSensorValue(tv_gs_value);
				}
			}

			return null;
		}

		@Override
		public void set_gs_success() {
			Log.d(TAG, "GSensorDialog.GSensorTask.set_gs_success."
					+ "mTVgs: " + tv_gs_value);
			handler.sendEmptyMessage(SET_GS_SUCCESS);
		}

		@Override
		public void set_gs_failed() {
			handler.sendEmptyMessage(SET_GS_FAILED);
		}

		@Override
		public void get_gs_success(boolean gsValue) {
			Log.d(TAG, "GSensorDialog.GSensorTask.get_gs_success."
					+ "gsValue: " + gsValue);
			// The value is stored before the message is posted, so handleMessage reads the new
			// state when it ticks the checkbox.
			tv_gs_value = gsValue;
			handler.sendEmptyMessage(SET_GS_TV_BTN);
		}

		@Override
		public void get_gs_failed() {
		}
	}
}
