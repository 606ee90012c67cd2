/*
 * Task-list tab that hosts two fragment tabs, "upload" with UploadFragment and "download" with
 * DownloadListFrag, each with its own inflated indicator view.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.smartRC.R;

/*
 * 任务列表模块
 */
public class ThreeActivity extends BaseActivity {
	private FragmentTabHost mTabHost;
	LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_tab_page3);
		setupView();
	}

	@Override
	protected void GetIntentData() {

	}

	protected void init() {
	}

	protected void setupView() {
		// setup must run before any addTab; it binds the host to the support FragmentManager and
		// to realtabcontent, where the selected tab's fragment is placed.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mInflater = LayoutInflater.from(this);
		View tab1Spec = mInflater.inflate(R.layout.cloud_tab_upload_list, null);
		// The tags "upload" and "download" identify the tabs, and neither fragment receives an
		// arguments Bundle.
		mTabHost.addTab(mTabHost.newTabSpec("upload").setIndicator(tab1Spec), UploadFragment.class, null);
		View tab2Spec = mInflater.inflate(R.layout.cloud_tab_download_list, null);
		mTabHost.addTab(mTabHost.newTabSpec("download").setIndicator(tab2Spec), DownloadListFrag.class, null);
	}

}
