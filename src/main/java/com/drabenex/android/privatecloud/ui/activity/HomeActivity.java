/*
 * Hosts four tabs, each running its own activity. The second tab works as a trigger rather than a
 * page: selecting it jumps back to tab1, shows bottomLy and broadcasts SHOW_UPLOAD_ACTIONBAR.
 * Choosing any other tab hides both again. From onCreate to onDestroy, a receiver turns
 * REFRESH_DOWNLOAD_LIST broadcasts into queued downloads. The back key opens an exit prompt.
 * Confirming it cancels all upload and download jobs and finishes every activity.
 */
package com.drabenex.android.privatecloud.ui.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownHelper;
import com.drabenex.android.privatecloud.ui.firsttab.FirstActivity;
import com.drabenex.android.privatecloud.ui.firsttab.FourActivity;
import com.drabenex.android.privatecloud.ui.firsttab.SecondActivity;
import com.drabenex.android.privatecloud.ui.firsttab.ThreeActivity;
import com.drabenex.android.smartRC.R;

public class HomeActivity extends TabActivity {

	private LayoutInflater mInflater = null;
	private TabHost tabHost = null;
	private Context mContext = null;

	public static int PAGE_SELECTED = 0;
	
	LinearLayout bottomLy;
	Dialog dlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_main_menu);
    	mContext = this;
    	
		initView();		
		// Registered here and unregistered in onDestroy; the two calls must stay paired to avoid a
		// leaked receiver.
		registerReceiver(mDownloadReceiver, new IntentFilter(SystemConst.REFRESH_DOWNLOAD_LIST));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mDownloadReceiver);
		super.onDestroy();
	}

	/**
	 * Queues the file a cloud list asks to download (extra "info", the file as JSON) and tells
	 * the transfers tab.
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean bean = FileBean.getString(intent.getStringExtra("info"));
			// The download URL is built from FilePath, as the adapter does for thumbnails, before
			// the bean is queued.
			bean.UrlPath = SystemConst.getDownLoadPath(bean.FilePath);
			DownHelper.create(context).startDownload(bean);
			sendBroadcast(new Intent(SystemConst.REFRESH_DOWNLOADLIST_FRAGMENT));
		}
	};
	
	private void initView() {
		bottomLy = (LinearLayout) findViewById(R.id.ly_view);
		mInflater = LayoutInflater.from(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		Intent firstIntent = new Intent(this, FirstActivity.class);
		View tab1Spec = mInflater.inflate(R.layout.cloud_tab_n1, null);
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(tab1Spec)
				.setContent(firstIntent));
		
		Intent secondIntent = new Intent(this, SecondActivity.class);
		View tab2Spec = mInflater.inflate(R.layout.cloud_tab_n2, null);
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(tab2Spec)
				.setContent(secondIntent));
		
		Intent thirdIntent = new Intent(this, ThreeActivity.class);
		View tab3Spec = mInflater.inflate(R.layout.cloud_tab_n3, null);
		tabHost.addTab(tabHost.newTabSpec("tab3")
				.setIndicator(tab3Spec)
				.setContent(thirdIntent));
		
		Intent fourthIntent = new Intent(this, FourActivity.class);
		View tab4Spec = mInflater.inflate(R.layout.cloud_tab_n4, null);
		tab4Spec.setFocusable(true);
		
		TabHost.TabSpec spec = tabHost.newTabSpec("tab4").setIndicator(tab4Spec).setContent(fourthIntent);
		tabHost.addTab(spec);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				
				if(tabId.equals("tab2")){
					// TabHost calls this listener again for "tab1", and that nested call hides the
					// bar. It runs before the show steps that follow, so the bar ends up visible.
					tabHost.setCurrentTabByTag("tab1");
					bottomLy.setVisibility(View.VISIBLE);
					sendBroadcast(new Intent(SystemConst.SHOW_UPLOAD_ACTIONBAR));
				}else {
					sendBroadcast(new Intent(SystemConst.HIDE_UPLOAD_ACTIONBAR));
					bottomLy.setVisibility(View.GONE);
					// Records the last tab other than tab2; it is public static so other classes
					// can read it.
					preTab = tabId;
				}
				
			}
		});
		
		// Tapping this bottom tab view always hides the upload bar, even when the tab is already
		// selected.
		RelativeLayout mTabRly = (RelativeLayout) findViewById(R.id.rly_tabview1);//底部选项按钮 《云盘 》
		mTabRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				sendBroadcast(new Intent(SystemConst.HIDE_UPLOAD_ACTIONBAR));
				bottomLy.setVisibility(View.GONE);
				
			}
		});

	}

	public static String preTab = "tab1";

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back opens the exit prompt when not in the cloud fragment or while the upload bar is
			// shown. Otherwise the event goes to super, so the child activity handles it. Only the
			// first non-repeated ACTION_DOWN opens the prompt.
			if ( !SystemConst.IS_IN_CLOUD_FRAGMENT || bottomLy.getVisibility() == View.VISIBLE) {
				backCounts++;
				if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
					OutAppAlertDlg();
				}
			} else {
				return super.dispatchKeyEvent(event);
			}
			
		}

		// Opens the menu only on the first non-repeated key press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			showMenu(); //显示MENU
		}

		// Back and menu are consumed here; other keys go on to the tabs.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| super.dispatchKeyEvent(event);
	}
	/**
	 * Counts back events, both down and up, that reach the exit branch.
	 */
	int backCounts = 0;
	
	public void OutAppAlertDlg(){
		String dlgMsg = mContext.getResources().getString(R.string.out_app_alert);
		dlg = MMAlert.showEnsumeAlert(mContext," ", dlgMsg, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Jobs are cancelled before the activities are finished.
				UpFileHelper.create(mContext).CancelAllJob();
				DownHelper.create(mContext).CancelAllJob();
				BaseActivity.finishAll();
				
				HomeActivity.this.finish();
				dlg.dismiss();
			}
		});
	}
	
	private void showMenu() {

	}

}
