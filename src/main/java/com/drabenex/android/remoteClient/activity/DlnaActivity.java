/*
 * Lists the DLNA media servers found by AllShareProxy and opens ContentActivity for the chosen
 * one. onCreate starts a search and registers this activity with DMSDeviceBrocastFactory. Each
 * device-change broadcast then reloads the list from the proxy's DMS list. onDestroy stops the
 * search and unregisters the listener, so the two calls in initData stay paired with it.
 */
package com.drabenex.android.remoteClient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drabenex.android.mediaplayer.activity.BaseActivity;
import com.drabenex.android.mediaplayer.activity.ContentActivity;
import com.drabenex.android.mediaplayer.proxy.AllShareProxy;
import com.drabenex.android.mediaplayer.proxy.IDeviceChangeListener;
import com.drabenex.android.mediaplayer.upnp.DMSDeviceBrocastFactory;
import com.drabenex.android.remoteClient.adapter.DeviceAdapter;
import com.drabenex.android.smartRC.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DlnaActivity extends BaseActivity implements IDeviceChangeListener {

	private static final String TAG = "DlnaActivity";

	private ImageButton mBtnBack = null;
	private ImageButton mBtnSearch = null;

	private ListView mDevListView = null;
	
	private DeviceAdapter mDevAdapter = null;
	
	private AllShareProxy mAllShareProxy = null;
	private DMSDeviceBrocastFactory mBrocastFactory = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlnalist);
		Log.d(TAG, "DlnaActivity.onCreate");
		// initView must run before initData, because initData attaches the adapter to
		// mDevListView.
		initView();
		initData();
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
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "DlnaActivity.onDestroy");
		// Stops the search started in initData and stops device-change callbacks before the
		// activity goes away.
		mAllShareProxy.exitSearch();
		mBrocastFactory.unRegisterListener();
		super.onDestroy();
	}
	
	private void initView(){
		mBtnBack = (ImageButton)findViewById(R.id.back_btn);
		mBtnSearch = (ImageButton)findViewById(R.id.search_btn);
		mBtnBack.setOnClickListener(mOnClickListener);
		mBtnSearch.setOnClickListener(mOnClickListener);
		mDevListView = (ListView)findViewById(R.id.device_list);
		mDevListView.setOnItemClickListener(mOnItemClickListener);
	}
	private void initData(){
		mAllShareProxy = AllShareProxy.getInstance(DlnaActivity.this);
		mAllShareProxy.startSearch();
		mBrocastFactory = new DMSDeviceBrocastFactory(DlnaActivity.this);
		mBrocastFactory.registerListener(this);
		// The list starts empty and is filled only when onDeviceChange fires.
		mDevAdapter = new DeviceAdapter(DlnaActivity.this,new ArrayList<Device>());
		mDevListView.setAdapter(mDevAdapter);
	}
	
	private void updateDeviceList(){
		List<Device> list = mAllShareProxy.getDMSDeviceList();
		mDevAdapter.refreshData(list);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.search_btn:
				// A new search is started after the running one is ended, so pressing search
				// restarts discovery instead of starting a second search.
				mAllShareProxy.exitSearch();
				mAllShareProxy.startSearch();
				break;
			}
		}
		
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The DMC device count and names are only logged. They do not affect which device is
			// selected.
			int dmcSize = mAllShareProxy.getDmcDeviceList().size();
			Log.i(TAG, "dmc size:"+dmcSize);
			for (Device d:mAllShareProxy.getDmcDeviceList()){
				Log.i(TAG, "dmc device name:"+d.getFriendlyName());
			}
			Device device = (Device) parent.getItemAtPosition(position);
			// The chosen server is stored in the shared proxy, and ContentActivity, started next,
			// is expected to read it from there.
			mAllShareProxy.setDMSSelectedDevice(device);
			
			Intent intent = new Intent(DlnaActivity.this, ContentActivity.class);
			startActivity(intent);
		}
		
	};

	@Override
	public void onDeviceChange(boolean isSelDeviceChange) {
		updateDeviceList();
	}
}
