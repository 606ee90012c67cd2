/*
 * Lets the user browse the cloud folder tree and pick a destination, starting from
 * SystemConst.CURRENt_PARENT_PATH. A CloudFileAdapter built with mode 5 lists the contents of
 * parentPath. Tapping a folder (Type -1) appends its name and reloads the list. A header row opens
 * a dialog that creates a subfolder under the current path through CrateFolderFetch and then
 * reloads through mHandler. Confirming writes the browsed path back to
 * SystemConst.CURRENt_PARENT_PATH and finishes with result code 1008, while the back button
 * finishes without touching it.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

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
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.TimeUtil;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.TextColorUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.privatecloud.ui.activity.CloudFileAdapter;
import com.drabenex.android.smartRC.R;

public class ChooseFolderActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance and outlives the activity; setupView reloads it
	 * from SystemConst, and "" is the root.
	 */
	public static String parentPath = "";
	TextView pathTV;
	ListView listView;
	CloudFileAdapter mAdapter;
	Dialog dlg;
	/**
	 * Message code that tells mHandler to fetch the current folder again.
	 */
	final int REFRESH_LISTVIEW = 1001;
	Button confirmBtn;
	@Override
	protected void init() {

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_choose_folder_page);
		setupView();
	}

	@Override
	protected void GetIntentData() {

	}
	/**
	 * Bound to the looper of the thread that constructs the activity; it only reacts to
	 * REFRESH_LISTVIEW.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REFRESH_LISTVIEW){
				mAdapter.doRequest();
			}
		}

	};

	@Override
	protected void setupView() {
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.s_choose_folder);
		confirmBtn = (Button)findViewById(R.id.buttonConfirm);
		Button mBackBtn = (Button)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseFolderActivity.this.finish();
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller gets the chosen path through SystemConst rather than through an
				// Intent extra; result code 1008 marks a confirmed choice.
				SystemConst.CURRENt_PARENT_PATH = parentPath;
				setResult(1008);
				finish();
			}
		});
		parentPath = SystemConst.CURRENt_PARENT_PATH;
		pathTV = (TextView) findViewById(R.id.path_text);
		// Colours exactly the five characters of "Path:" green; the same span is rebuilt whenever
		// the path changes.
		pathTV.setText(TextColorUtil.addForeColorSpan("Path:", 0, 5, Color.parseColor("#4c9f3b")));
		listView = (ListView) findViewById(R.id.table);
		listView.setDivider(getResources().getDrawable(R.color.black));
		listView.setDividerHeight(1);
		// The header is added before setAdapter, so it occupies list position 0.
		View headView = initHeader();
		listView.addHeaderView(headView);

		mAdapter = new CloudFileAdapter(mContext, 5);
		listView.setAdapter(mAdapter);
        // Shown before the first request; the only hide call in this class is in the
        // folder-creation callback.
        WaitingView.show(mContext);
		mAdapter.resetCurrentSel();
		// The path must be set before doRequest so that the fetch targets it.
		mAdapter.setParentpath(parentPath);
		mAdapter.doRequest();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List positions include the header. With one header, position 3 maps to item 2,
				// and tapping the header gives -1, which returns here.
				int headerCount = listView.getHeaderViewsCount();
				int pos = position - headerCount;
				if(pos >= 0 && pos < mAdapter.getCount()){}
				else{return;}
				if (TimeUtil.isFastDoubleClick()) {
					return;
				}

				FileBean bean = mAdapter.getItem(pos);
				// Type 为 -1 表示文件夹
				if(bean.Type == -1){
					// The root is the empty string, so first-level paths have no leading slash: ""
					// plus "Photos" gives "Photos", then "Photos/Trip".
					if(StringUtil.isEmpty(parentPath)){
						parentPath = bean.FileName;
					}else{
						parentPath = parentPath + "/" + bean.FileName;
					}

					resetParentPathAndRequest();
				}

			}

		});

	}


	/**
	 * Refreshes the path label and reloads the list for the current parentPath, clearing the
	 * adapter's selection first.
	 */
	public  void resetParentPathAndRequest(){
		if(null != pathTV){
			String newStr = "Path:" + parentPath;
			pathTV.setText(TextColorUtil.addForeColorSpan(newStr, 0, 5, Color.parseColor("#4c9f3b")));
		}
		mAdapter.resetCurrentSel();
		mAdapter.setParentpath(parentPath);
		mAdapter.doRequest();	

	}
	/**
	 * Strips the last segment: "A/B/C" gives "A/B". "A" (shorter than 2) gives "". "AB" has no
	 * slash and gives "". "/A" has its slash at index 0, which is not > 0, so it also gives "".
	 */
	public String getPreParentPath(String path){
		LogUtil.e(TAG, "path: " + path);
		String peParentPath = "";
		if(path.length()<2){
			peParentPath = "";
		}else
		{
			int last = path.lastIndexOf("/");
			if(last>0){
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
	 * An empty name falls back to the dialog's own title text; dlg is read inside the click, after
	 * showSendGiftAlert has returned and assigned it.
	 */
	private void CreatFolderAlertDlg(){
		final String dlgMsg = "新建文件夹";
		dlg = MMAlert.showSendGiftAlert(mContext, dlgMsg, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops a repeated tap so that one confirmation cannot start two create requests.
				if (TimeUtil.isFastDoubleClickone()) {
					return;
				}
				EditText mEdit = (EditText) dlg.findViewById(R.id.editText1);
				String msg = mEdit.getText().toString();
				if(StringUtil.isEmpty(msg)){
					msg = dlgMsg;
				}
				dlg.dismiss();
				CreateSudFolder(msg);
			}
		});
	}
	/**
	 * Creates floderName under the current parentPath. what == 0 is handled as success and queues
	 * a reload, and the server's description is shown as a toast in both branches. The waiting
	 * view is hidden whatever the outcome.
	 */
	public void CreateSudFolder(String floderName){
		WaitingView.show(mContext);
		final CrateFolderFetch creatFolderFetch = new CrateFolderFetch();
		creatFolderFetch.setParams(parentPath, floderName, 1);
		creatFolderFetch.request(new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
					Toast.makeText(mContext, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				}
				WaitingView.hide();
			}

		});
	}



}
