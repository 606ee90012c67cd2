package com.drabenex.android.privatecloud.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the private cloud's screens: keeps mContext and TAG, sets the title bar text, and lets
 * finishAll close every open screen. Subclasses call setupView themselves after setContentView.
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Every screen from its onCreate until its onDestroy. Being static, it keeps those activities
	 * reachable for that whole time.
	 */
	private static final List<BaseActivity> sActivities = new ArrayList<BaseActivity>();

	protected Context mContext;
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered before GetIntentData and init, which run next in that order. setupView is not
		// called here.
		sActivities.add(this);
		GetIntentData();
		init();
	}

	@Override
	protected void onDestroy() {
		sActivities.remove(this);
		super.onDestroy();
	}

	protected void initTitle(String title) {
		// A screen without an R.id.title view keeps its layout as it is.
		TextView titleText = (TextView) findViewById(R.id.title);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public static void finishAll() {
		// Loops over a copy, so a screen that leaves sActivities while the loop runs does not
		// break the iteration.
		for (BaseActivity activity : new ArrayList<BaseActivity>(sActivities)) {
			activity.finish();
		}
	}

	protected abstract void init();

	protected abstract void setupView();

	protected abstract void GetIntentData();
}
