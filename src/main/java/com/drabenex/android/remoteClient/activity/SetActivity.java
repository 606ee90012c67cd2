/*
 * Builds the settings screen: a back button and a list whose rows open a feedback e-mail, the
 * about screen, or a forced update check through the Umeng update agent. onCreate inflates the
 * layout and wires the list and its click listener. On the first onResume only, a Handler bound to
 * this activity's handleMessage is posted with a 500 ms delay. It then runs a CheckUpdate task
 * against the third visible row's icon. Umeng analytics is told about each resume and pause.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.drabenex.android.remoteClient.adapter.CmtListAdapter;
import com.drabenex.android.remoteClient.util.CheckUpdate;
import com.drabenex.android.smartRC.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * This Activity is main UI of settings, you can feedback on here.
 */
public class SetActivity extends Activity implements Handler.Callback {

	private static final String TAG = "SetActivity";

	/**
	 * Row positions from the click listener are matched against these values, so the order of
	 * R.array.setting_list_items must follow them.
	 */
	private static final int FEEDBACK_ACT = 0;
	private static final int ABOUT_ACT = 1;
	private static final int UPDATE_ACT = 2;

	// The resolution of the window
	private int mWidth = 0;
	/**
	 * Filled from the display metrics in initializeComponent and handed to CheckUpdate.
	 */
	private int mHeight = 0;

	private ImageButton btnBack = null;

	// The setting list
	private ListView mSetListView = null;
	private CmtListAdapter mSetListAdapater = null;
	/**
	 * Keeps the delayed update check to the first onResume, so returning to this screen does not
	 * start it again.
	 */
	private boolean mIsFirstIn = true;

	// handler Callback
	public boolean handleMessage(Message msg) {
		// getChildAt counts visible child views, not adapter positions, so index 2 is the
		// UPDATE_ACT row only while the list starts at its first row; before layout it returns
		// null and no check runs.
		View convertView = mSetListView.getChildAt(2);
		Log.d(TAG, "SetActivity.handleMessage.view: " + convertView);
		if (convertView != null) {
			CheckUpdate task = new CheckUpdate(SetActivity.this, convertView.findViewById(R.id.icon_tag), false, mWidth, mHeight);
			task.execute();
		}
		// Returning false lets the Handler also run its own handleMessage, which the plain Handler
		// used here leaves empty.
		return false;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// Response the click of items in the setting list
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

			switch (position) {
			case FEEDBACK_ACT:
				// startActivity throws when no app can handle the mailto intent; the catch turns
				// that into a toast instead of a crash.
				try {
					Uri uri = Uri.parse("mailto:feedback@mail.example");
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
					startActivity(intent);
				} catch (Exception e) {
					Log.d(TAG, "SetActivity.mOnItemClickListener.FEEDBACK_ACT.Exception");
					Toast.makeText(SetActivity.this, R.string.send_email_error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case ABOUT_ACT:
				Intent intent = new Intent(SetActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			case UPDATE_ACT:
				UmengUpdateAgent.forceUpdate(SetActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "SetActivity.onCreate");

		setContentView(R.layout.set);

		initializeComponent();
	}

	protected void onResume() {
		super.onResume();

		if (mIsFirstIn) {
			mIsFirstIn = false;
			// The 500 ms delay gives the list time to lay out its rows before handleMessage reads
			// child 2.
			Handler handler = new Handler(this);
			handler.sendEmptyMessageDelayed(0, 500);
		}
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	private void initializeComponent() {

		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight = getResources().getDisplayMetrics().heightPixels;

		btnBack = (ImageButton) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(mOnClickListener);

		// Show the setting list
		mSetListView = (ListView) findViewById(R.id.setlist);
		mSetListAdapater = new CmtListAdapter(SetActivity.this, getResources().getStringArray(R.array.setting_list_items));
		mSetListView.setAdapter(mSetListAdapater);
		mSetListView.setOnItemClickListener(mOnItemClickListener);
	}

}
