/*
 * Shows a list of satellites for the user to pick from. The constructor starts GetSatlistTask at
 * once; the task registers itself with the application's RcAction and requests the list. A
 * successful reply refills the shared mSatList with an extra "all" entry first and posts a
 * message, so the adapter built in onCreate refreshes on the Handler's thread. A failed reply
 * shows a toast instead. Tapping a row only marks it in the adapter; OK notifies the owning
 * EpgChannelActivity and then closes the dialog.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drabenex.android.remoteClient.activity.EpgChannelActivity;
import com.drabenex.android.remoteClient.adapter.SatListAdapter;
import com.drabenex.android.remoteClient.callback.RcActionCallback;
import com.drabenex.android.remoteClient.struct.SatInfo;
import com.drabenex.android.remoteClient.upnp.RcAction;
import com.drabenex.android.remoteClient.util.AppDelegate;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;

public class SatlistDialog extends Dialog implements View.OnClickListener, Handler.Callback{
	
	private static final String TAG = "SatlistDialog";
	/**
	 * Codes that the list callbacks post to handleMessage.
	 */
	private static final int UPDATE_SATLIST_SUCCESS = 0;
	private static final int UPDATE_SATLIST_FAILURE = 1;
	
    private Context mContext = null;
    private AppDelegate mAppDel = null;
    private Handler mHandler = null;
    
    private int mWidth = 0;
    private int mHeight = 0;
    
    private ListView mSatListView = null;
    private SatListAdapter mSatListAdapter = null;
    /**
     * The adapter is built on this list, and the callbacks refill it in place before posting the
     * refresh.
     */
    private ArrayList<SatInfo> mSatList = new ArrayList<SatInfo>();
	
    public interface SatInfoListener {
        void onSureListener();
    }
    
    public SatlistDialog(Context context, AppDelegate appDel, int width, int height) {
        super(context, R.style.dialog);
        
        mContext = context;
        mAppDel = appDel;
        mWidth = width;
        mHeight = height;
        // Bound to the constructing thread's Looper, so the adapter refresh and the toast run on
        // that thread.
        mHandler = new Handler(this);
        
        // The fetch starts before the dialog is shown and before its adapter exists.
        new GetSatlistTask().execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satlist_dialog);
        initailDialog();
    }
    
    private void initailDialog() {
        getWindow().setLayout(mWidth * 4 / 5, mHeight * 2 / 3);
        
        mSatListView = (ListView)findViewById(R.id.satlist);
        mSatListAdapter = new SatListAdapter(mContext, mSatList);
        mSatListView.setAdapter(mSatListAdapter);
        mSatListView.setOnItemClickListener(mOnItemClickListener);
        
		// Only outside taps are ignored; the back key still cancels as usual.
		setCanceledOnTouchOutside(false);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok_btn:
            ((EpgChannelActivity)mContext).onSureListener();
            dismiss();
        	break;
        }
        
    }
    
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores positions past the list's end; a tap only records the selection in the
			// adapter.
			if (position < mSatList.size()) {
				mSatListAdapter.setCurSelIndex(position);
			}
		}
	};
    
    private class GetSatlistTask extends AsyncTask<Void, Void, Void> implements RcActionCallback.GetSatListCallback{
    	
    	/**
    	 * Taken from AppDelegate when the task is created; if it is null, no request is made and
    	 * neither callback fires.
    	 */
    	private RcAction rcAction = mAppDel.getRcAction();
    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		Log.d(TAG, "SatlistDialog.GetSatlistTask.doInBackground");
    		if (null != rcAction) {
    			// The task registers itself as the callback before requesting the list, so the
    			// reply arrives in the methods below.
    			rcAction.setCallback(this);
    			rcAction.getSatList();
    		}
    		
    		return null;
    	}
    	
		@Override
		public void get_satlist_success(ArrayList<SatInfo> satList) {
			Log.d(TAG, "SatlistDialog.GetSatlistTask.get_satlist_success");
			//将卫星信息加入到数据集
			mSatList.clear();
			mSatList.addAll(satList);
			
			// A synthetic first row with id -1, labelled from R.string.all; three satellites
			// become four rows, with it on top.
			mSatList.add(0, new SatInfo(-1, mContext.getString(R.string.all)));
			mHandler.sendEmptyMessage(UPDATE_SATLIST_SUCCESS);
		}

		@Override
		public void get_satlist_failed() {
			Log.d(TAG, "SatlistDialog.GetSatlistTask.get_satlist_failed");
			mHandler.sendEmptyMessage(UPDATE_SATLIST_FAILURE);
		}
    }
    
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UPDATE_SATLIST_SUCCESS:
			//显示卫星选择
            mSatListAdapter.restItems(mSatList);
			break;
			
		case UPDATE_SATLIST_FAILURE:
			//提示获取卫星列表失败
            Toast.makeText(mContext, R.string.get_sat_failure, Toast.LENGTH_SHORT).show();
			break;
		}
		
		// Returning false lets the Handler's own handleMessage run too, which does nothing for a
		// plain Handler.
		return false;
	}

}
