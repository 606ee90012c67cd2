/*
 * Shows a list of EPG entries, a download footer, and a detail dialog when an entry is tapped.
 * EpgTask delivers entries through updateEpgList, which copies them into mEpgList and posts
 * message 12. handleMessage then hides the footer and pushes mEpgList into the adapter on the
 * handler's thread. Messages 10, 11, 13 and 14 only show or hide the footer, and 14 also refreshes
 * the adapter.
 */
package com.drabenex.android.remoteClient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabenex.android.remoteClient.adapter.EpgListAdapter;
import com.drabenex.android.remoteClient.gui.NesTVDialog;
import com.drabenex.android.remoteClient.struct.EPGInfo;
import com.drabenex.android.remoteClient.util.EpgTask;
import com.drabenex.android.smartRC.R;
import com.drabenex.smartrc.util.DialogType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EpgListActivity extends Activity implements EpgTask.EpgCallback, Handler.Callback{
	private static final String TAG = "EpgListActivity";
	
	private int mWidth = 0;
	private int mHeight = 0;
		
	private Handler mHandler = null;
	// The Following variables for UI Controls
	private ListView mEpgListView = null;
	/**
	 * Shared by updateEpgList, the item click handler and handleMessage. Its indices match the
	 * list rows, with the footer after the last entry.
	 */
	private ArrayList<EPGInfo> mEpgList = new ArrayList<EPGInfo>();
	private EpgListAdapter mEpgListAdapter = null;
	private View mDownloadView = null;
	private LinearLayout mDownloadLayout = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "EpgListActivity.onCreate");
        
        setContentView(R.layout.epglist);
        initialComponent();
    }
    
    @Override
	protected void onResume(){
		super.onResume();
    	MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();	
		MobclickAgent.onPause(this);
	}
	private void initialComponent(){
    	this.mWidth = getResources().getDisplayMetrics().widthPixels;
    	this.mHeight = getResources().getDisplayMetrics().heightPixels;
    	// The handler is created in onCreate, so it runs handleMessage on the main thread whatever
    	// thread sends the message.
    	this.mHandler = new Handler(EpgListActivity.this);
    	this.mDownloadView = this.getLayoutInflater().inflate(R.layout.epg_download, null);
    	this.mDownloadLayout = (LinearLayout)this.mDownloadView.findViewById(R.id.epg_download_layout);
    	this.mEpgListView = (ListView)findViewById(R.id.epglist);
    	this.mEpgListAdapter = new EpgListAdapter(EpgListActivity.this);
    	// The footer is added before setAdapter, which older ListView versions require.
    	this.mEpgListView.addFooterView(mDownloadView);
    	this.mEpgListView.setAdapter(this.mEpgListAdapter);
    	this.mEpgListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the footer view sits past the last EPG entry
			if(position<mEpgList.size()){
				NesTVDialog dialog = new NesTVDialog(EpgListActivity.this, null, DialogType.EpgItem, 
						mWidth, mHeight, mEpgList.get(position));
				dialog.show();
			}
		}
		
	};

	@Override
	public void updateEpgList(ArrayList<EPGInfo> epgList) {
		Log.d(TAG, "EpgListActivity.updateEpgList.epgList.size: "+epgList.size());
		// The list is cleared and refilled in place, not replaced, so the adapter receives the
		// same list object on each update.
		mEpgList.clear();
		mEpgList.addAll(epgList);
		// The adapter is not touched here. The update is posted so the list view changes only
		// inside handleMessage.
		mHandler.sendEmptyMessage(12);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Window window = getWindow();
		// Messages that arrive when the activity has no window are dropped.
		if(window!=null){
			switch(msg.what){
			case 10:
				Log.d(TAG, "EpgListActivity.UPDATE_START");
				mDownloadLayout.setVisibility(View.VISIBLE);
				break;
			case 11:
			case 13:
				Log.d(TAG, "EpgListActivity.UPDATE_END");
				mDownloadLayout.setVisibility(View.INVISIBLE);
				break;
			case 12:
			case 14:
				try{
					Log.d(TAG, "EpgListActivity.UPDATE_SUCCESS");
					mDownloadLayout.setVisibility(View.INVISIBLE);
					// An exception from the adapter is logged and ignored, and the footer stays
					// hidden.
					mEpgListAdapter.updateItems(mEpgList);
				} catch(Exception e){
					Log.d(TAG, "EpgListActivity.Exception");
				}
				break;
			}
		}
		// Returning false lets the Handler's own handleMessage also run after this one.
		return false;
	}
}
