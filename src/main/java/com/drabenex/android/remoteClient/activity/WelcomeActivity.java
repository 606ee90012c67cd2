package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drabenex.android.remoteClient.gui.GuideHelper;
import com.drabenex.android.smartRC.R;

/**
 * The launcher: shows the first-run guide, which opens MainActivity; it stays beneath
 * MainActivity, which closes it on exit.
 */
public class WelcomeActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy, so null means no live instance for other screens
	 * to close.
	 */
	public static WelcomeActivity mInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.welcome);
		new GuideHelper(this).openGuide();
	}

	@Override
	protected void onDestroy() {
		mInstance = null;
		super.onDestroy();
	}
}
