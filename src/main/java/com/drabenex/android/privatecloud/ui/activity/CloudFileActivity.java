/*
 * Shows one level of the cloud folder tree and lets the user walk through it. The list rows come
 * from CloudFileAdapter. parentPath holds the slash-separated path of the current level, and ""
 * means the root. Tapping a folder row appends its name to parentPath. The back button removes the
 * last segment, or finishes the activity once at the root. Every move goes through
 * resetParentPathAndRequest, which updates the path label, clears the adapter's expanded row and
 * makes the adapter fetch the new level. The list header opens a dialog that creates a subfolder
 * in parentPath. On success it posts REFRESH_LISTVIEW to mHandler, and that handler reloads the
 * list.
 */
package com.drabenex.android.privatecloud.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.base.net.fetch.CrateFolderFetch;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.TextColorUtil;
import com.drabenex.android.smartRC.R;

public class CloudFileActivity extends BaseActivity {

	ListView listView;
	CloudFileAdapter mAdapter;
	TextView pathTV;
	/**
	 * Holds the default folder name, loaded in onCreate. It is both the dialog text and the name
	 * used when the user leaves the input empty.
	 */
	String newFolderStr = "";
	/**
	 * Stays 0 here, so the adapter sends 0 with each list request and shows the plain file icon
	 * instead of thumbnails.
	 */
	int mActionType = 0;
	String parentPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_file_page);
		
		String title = this.getIntent().getStringExtra("title");
		
		newFolderStr = mContext.getResources().getString(R.string.s_new_folder);
		
		initTitle(title);
    	setupView();		
	}

	@Override
	protected void GetIntentData() {
		
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void setupView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: "a/b" goes to "a". For "a", getPreParentPath returns "", so the inner
				// branch resets to the root. At the root "", the activity finishes.
				String prePath = getPreParentPath(parentPath);
				if (!StringUtil.isEmpty(prePath)) {
					parentPath = prePath;
					resetParentPathAndRequest();
				} else {
					if (!StringUtil.isEmpty(parentPath)) {
						parentPath = "";
						resetParentPathAndRequest();	
					} else {
						finish();
					}
				}
			}
		});
		
		pathTV = (TextView) findViewById(R.id.path_text);
		// The span covers characters 0 to 5, exactly the "Path:" prefix, so only the label is
		// colored.
		pathTV.setText(TextColorUtil.addForeColorSpan("Path:", 0, 5, Color.parseColor("#4c9f3b")));//Set forecolor foregroundColor:
		
		listView = (ListView) findViewById(R.id.table);
		listView.setDivider(this.getResources().getDrawable(R.color.black));
		listView.setDividerHeight(1);  //设置分隔线的新高度
		View headView = initHeader();
		// The header is row 0 of the ListView, so item positions are shifted by the header count
		// in the click listener below.
		listView.addHeaderView(headView);
		
		
		mAdapter = new CloudFileAdapter(this, mActionType);
		listView.setAdapter(mAdapter);
		// The adapter's parentPath starts as "", so this first load shows the root.
		mAdapter.doRequest();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int count = listView.getHeaderViewsCount();
				// Removes the header offset. A tap on the header gives pos -1 and is ignored here,
				// because the header has its own click listener.
				int pos = position - count;
				if(pos >= 0 && pos < mAdapter.getCount()){
					FileBean bean = mAdapter.getItem(pos);
					// Type -1 marks a folder; taps on file rows do nothing here.
					if (bean.Type == -1) { //folder
						if (StringUtil.isEmpty(parentPath)) {
							parentPath = bean.FileName;  
						} else {
							parentPath = parentPath + "/" + bean.FileName;
						}
						resetParentPathAndRequest();
					}
				}
				
			}
		});
		
	}
	
	public void resetParentPathAndRequest() {
		if (pathTV != null) {
			String newStr = "Path:" + parentPath;
			pathTV.setText(TextColorUtil.addForeColorSpan(newStr, 0, 5, Color.parseColor("#4c9f3b")));//Set forecolor foregroundColor:
		}
		// The selection is cleared before reloading, so an expanded action bar does not reappear
		// on the same index of the new listing.
		mAdapter.resetCurrentSel();
		mAdapter.setParentpath(parentPath);
		mAdapter.doRequest();
	}
	
	/**
	 * Returns the text before the last "/". Example: "music/live" gives "music". It returns "" for
	 * paths shorter than 2 characters, for paths with no slash, and for paths whose only slash is
	 * at index 0.
	 */
	public String getPreParentPath(String path) {
		LogUtil.e(TAG, "path: " + path);
		String peParentPath = "";
		if (path.length() < 2) {
			peParentPath = "";
		} else {
			int last = path.lastIndexOf("/");
			if (last > 0) {
				peParentPath = path.substring(0, last);
				LogUtil.e(TAG, "peParentPath: " + peParentPath);
			}
		}
		return peParentPath;
	}
	
	private View initHeader() {
		View header = View.inflate(mContext, R.layout.cloud_add_folder_header, null);
		LinearLayout addRly = (LinearLayout) header.findViewById(R.id.add_ly);
		addRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreatFolderAlertDlg();
				
			}
		});
		return header;
	}
	
	/**
	 * Kept in a field so the confirm listener can reach the dialog's EditText when it is clicked.
	 */
	Dialog dlg;
	private void CreatFolderAlertDlg() {
		String dlgMsg = newFolderStr;
		dlg = MMAlert.showSendGiftAlert(mContext, dlgMsg, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EditText mEdit = (EditText) dlg.findViewById(R.id.editText1);
				String msg = mEdit.getText().toString();
				if (StringUtil.isEmpty(msg)) {
					msg = newFolderStr;
				}
				CreateSudFolder(msg);
				dlg.dismiss();
			}
		});
	}
	
	public void CreateSudFolder(String floderName) {
		final CrateFolderFetch creatFolderFetch = new CrateFolderFetch();
		// Passes mode 1 here; the adapter sends mode 2 through the same fetch class to delete.
		creatFolderFetch.setParams(parentPath, floderName, 1);
		creatFolderFetch.request(new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// A what of 0 means success. The list is refreshed through mHandler, and the
				// fetch's message is shown in both cases.
				if (msg.what == 0) {
					mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
					Toast.makeText(mContext, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	final int REFRESH_LISTVIEW = 1001;
	/**
	 * Created with the activity, so REFRESH_LISTVIEW runs doRequest on the thread that builds the
	 * activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LISTVIEW) {
				mAdapter.doRequest();
			}
		}
	};
}
