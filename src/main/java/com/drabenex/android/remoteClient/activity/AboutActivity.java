/*
 * Shows an About screen: the version name trimmed to before its last dot, a build date rebuilt
 * from versionCode as day/month/year, and an info text. The back button closes the screen.
 * onResume and onPause report to the analytics agent.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drabenex.android.remoteClient.gui.SegoTextView;
import com.drabenex.android.smartRC.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {
	private ImageButton btnBack = null;
	private SegoTextView txtVersion = null;
	private SegoTextView txtBuild = null;
	private SegoTextView txtInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initializeComponent();
		attachTriggers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initializeComponent() {
		btnBack = (ImageButton) findViewById(R.id.back_btn);
		txtVersion = (SegoTextView) findViewById(R.id.version_txt);
		txtBuild = (SegoTextView) findViewById(R.id.build_txt);
		txtInfo = (SegoTextView) findViewById(R.id.info_txt);
		try {
			// The two leading spaces separate the version name from the title.
			String versionName = "  " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// versionCode holds the build date as yyyyMMdd
			String buildDate = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
			// Keeps everything before the last dot, so "  1.2.3" becomes "  1.2". The version name
			// must contain a dot; otherwise substring(0, -1) throws, and that exception is not the
			// one caught below.
			txtVersion.setText(getString(R.string.version_title) + versionName.substring(0, versionName.lastIndexOf(".")));
			// The first four digits are the year, the next two the month and the rest the day. The
			// code needs at least six digits.
			String y = buildDate.substring(0, 4);
			String m = buildDate.substring(4, 6);
			String d = buildDate.substring(6);
			txtBuild.setText(getString(R.string.build_title) + " " + d + "/" + m + "/" + y);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, R.string.get_version_failure, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void attachTriggers() {
		// No arguments are passed, so the resource text must not contain a format specifier that
		// expects one.
		String info = String.format(getString(R.string.info_detail));
		txtInfo.setText(info);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
