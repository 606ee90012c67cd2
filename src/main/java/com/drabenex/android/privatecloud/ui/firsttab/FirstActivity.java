/*
 * Hosts the first tab: loads category labels, puts FirstFragment into the main_fragment container,
 * and shows or hides the top bar when a broadcast with SHOW_UPLOAD_ACTIONBAR or
 * HIDE_UPLOAD_ACTIONBAR arrives. Category rows get click handlers both in onCreate (starting
 * picker screens through ChooseAction) and in setupView (starting CloudFileActivity with a label
 * as the "title" extra); a view keeps only the last listener set, so whichever of the two runs
 * later decides what rly2, rly4 and rly5 do. chooseActionType offers the same ChooseAction targets
 * through a grid dialog.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.ui.activity.CloudFileActivity;
import com.drabenex.android.privatecloud.ui.activity.MyFileManagerDlgActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.PicFileGridActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.audio.AudioListActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.video.VideoFileGridActivity;
import com.drabenex.android.smartRC.R;

public class FirstActivity extends BaseActivity {
	
	@Override
	protected void init() {
	}

	/**
	 * Container for the fragment; rly1 hides it.
	 */
	LinearLayout mLy;
	LinearLayout mTopLy;
	/**
	 * Switches the top bar between visible and gone on the two actions registered in onStart.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(SystemConst.SHOW_UPLOAD_ACTIONBAR)){
				mTopLy.setVisibility(View.VISIBLE);
			}else if(action.equals(SystemConst.HIDE_UPLOAD_ACTIONBAR)){
				mTopLy.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Category labels read from resources in onCreate; setupView passes them as the "title" extra.
	 */
	String all = "";
	String pic = "";
	String mus = "";
	String vid = "";
	String doc = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cloud_tab_page1);
		all = mContext.getResources().getString(R.string.f_all);
		pic = mContext.getResources().getString(R.string.f_picture);
		mus = mContext.getResources().getString(R.string.f_music);
		vid = mContext.getResources().getString(R.string.f_video);
		doc = mContext.getResources().getString(R.string.f_doc);
		
		mTopLy = (LinearLayout)findViewById(R.id.my_topRly);
		// The empty listener still makes the bar clickable, so touches on it stop there instead of
		// reaching views underneath.
		mTopLy.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
			}
		});
		RelativeLayout rly2 = (RelativeLayout) findViewById(R.id.rly2);
		rly2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseAction(1);
			}
		});
		RelativeLayout rly4 = (RelativeLayout) findViewById(R.id.rly4);
		rly4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseAction(3);
			}
		});
		RelativeLayout rly5 = (RelativeLayout) findViewById(R.id.rly5);
		rly5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseAction(4);
			}
		});
		// Runs after the listeners above are set, so rows found in the activity's own layout are
		// wired before the fragment replaces the container's content.
		addFragment();
	}

	public void addFragment() {
		Fragment newFragment = new FirstFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replaces whatever the container holds, so calling this again swaps in a fresh
		// FirstFragment rather than stacking a second one.
		ft.replace(R.id.main_fragment, newFragment, "NormalFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Allowing state loss lets the commit go through even after the activity state is saved;
		// the change may then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void setupView() {
		mLy = (LinearLayout) findViewById(R.id.main_fragment);
		Button button = (Button) findViewById(R.id.button1);
		// The button is hidden here, so the grid dialog opens only if something makes it visible
		// again.
		button.setVisibility(View.GONE);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseActionType();
			}
		});
		RelativeLayout rly1 = (RelativeLayout) findViewById(R.id.rly1);
		rly1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// INVISIBLE keeps the container's space in the layout while hiding the fragment.
				mLy.setVisibility(View.INVISIBLE);
			}
		});

		RelativeLayout rly2 = (RelativeLayout) findViewById(R.id.rly2);
		rly2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CloudFileActivity.class);
				intent.putExtra("title", pic);
				startActivity(intent);
			}
		});
		RelativeLayout rly3 = (RelativeLayout) findViewById(R.id.rly3);
		rly3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CloudFileActivity.class);
				intent.putExtra("title", mus);
				startActivity(intent);
			}
		});
		RelativeLayout rly4 = (RelativeLayout) findViewById(R.id.rly4);
		rly4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CloudFileActivity.class);
				intent.putExtra("title", vid);
				startActivity(intent);
			}
		});
		RelativeLayout rly5 = (RelativeLayout) findViewById(R.id.rly5);
		rly5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CloudFileActivity.class);
				intent.putExtra("title", doc);
				startActivity(intent);
			}
		});
		RelativeLayout rly6 = (RelativeLayout) findViewById(R.id.rly6);
		rly6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseAction(5);
			}
		});
	}

	/**
	 * Builds a centered dialog over UpGridViewDlgAdapter; a tapped grid position goes straight to
	 * ChooseAction, so the grid's item order must match the case numbers there.
	 */
	private void chooseActionType() {
		final Dialog ab = new Dialog(mContext, R.style.dialog);
		View view = View.inflate(mContext, R.layout.cloud_up_nav_view_dlg, null);

		TextView btn = (TextView) view.findViewById(R.id.finish_out);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ab.dismiss();
			}
		});
		GridView gridView = (GridView) view.findViewById(R.id.navigation_list);

		UpGridViewDlgAdapter gridAdapter = new UpGridViewDlgAdapter(mContext);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ChooseAction(position);
				ab.dismiss();
			}
		});
		Window w = ab.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		ab.setContentView(view);
		ab.setCanceledOnTouchOutside(true);
		// Gravity is written back after setContentView so the window uses the centered layout
		// parameters.
		w.setAttributes(lp);
		ab.show();
	}

	/**
	 * 0 and 4 both open MyFileManagerDlgActivity, 1 opens pictures, 2 audio and 3 video; any other
	 * value starts nothing.
	 */
	public void ChooseAction(int position) {
		switch (position) {
		case 0:
			Intent intent = new Intent(mContext, MyFileManagerDlgActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(mContext, PicFileGridActivity.class);
			startActivity(intent2);
			break;

		case 2:
			Intent intent3 = new Intent(mContext, AudioListActivity.class);
			startActivity(intent3);
			break;

		case 3:
			Intent intent5 = new Intent(mContext, VideoFileGridActivity.class);
			startActivity(intent5);
			break;
		case 4:
			Intent intent4 = new Intent(mContext, MyFileManagerDlgActivity.class);
			startActivity(intent4);
			break;
		}
	}
	@Override
	protected void GetIntentData() {
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SystemConst.SHOW_UPLOAD_ACTIONBAR);
		filter.addAction(SystemConst.HIDE_UPLOAD_ACTIONBAR);
		// Registered each time onStart runs and unregistered in onDestroy.
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mReceiver);
	}
}
