/*
 * Lists upload tasks and shows each one's progress on a round progress bar inside its row, with a
 * start/pause button and a delete button. request() fills the list from UpTable and redraws it.
 * getView binds each row, and for rows with LoadStatus 1 it registers mHandler with UpFileHelper
 * under the file path. The handler takes messages with what 1, the path in obj and the percent in
 * arg1. It updates the bar and the stored value in two maps keyed by FilePath, then calls
 * notifyDataSetChanged so the button labels read the new value.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.RoundProgressBar;
import com.drabenex.android.privatecloud.tool.TimeUtil;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.activity.comup.UpTable;
import com.drabenex.android.smartRC.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpListAdapter extends BaseAdapter {
	protected static final String TAG = "UpListAdapter";
	private static final String URL = "http://192.168.2.103:8080/dir/com.dbin.privatecloudserver/";
	private List<FileBean> list = new ArrayList<FileBean>();
	private Context context;
	private LayoutInflater inflater;
	String s_pause ;
	String s_restart;
	String s_finish;
	Dialog dlg;
	String finishInfo = "";
	/**
	 * Holds the bar view that first claimed each path; its entry is removed once that bar reaches
	 * its max, so later messages for that path are ignored.
	 */
	private Map<String, RoundProgressBar> ProgressBars = new HashMap<String, RoundProgressBar>();
	/**
	 * Holds the last progress seen for each path, including completed ones, so that a rebound row
	 * can show the stored percent.
	 */
	private Map<String, Integer> ProgressBarsValue = new HashMap<String, Integer>();
	public UpListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		finishInfo = context.getResources().getString(R.string.s_finish_down_tip);
		mUpFileHelper = UpFileHelper.create(context);
		s_pause = context.getResources().getString(R.string.btn_s_pause);
		s_restart = context.getResources().getString(R.string.btn_s_restart);
		s_finish = context.getResources().getString(R.string.btn_s_finish);
	}
	public List<FileBean> getList(){
		return list;
	}
/**
 * Any message other than what 1 is ignored.
 */
private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Progress messages that arrive while TimeUtil.isFastDoubleClickone() returns true
				// are dropped, so the bar and the stored value skip that update; the final 100
				// always passes.
				if (msg.arg1 >= 100 || !TimeUtil.isFastDoubleClickone()) {

					String url = (String) msg.obj;
					int length = msg.arg1;

					// If the path has no bar, whether it was never bound or has already finished,
					// the whole update is dropped, and the stored value is not updated either.
					RoundProgressBar mRoundProgressBar1 = ProgressBars.get(url);
					if (mRoundProgressBar1 != null) {
						mRoundProgressBar1.setProgress(length);
						ProgressBarsValue.put(url, length);
						// Rebinding every row is what refreshes the percent shown in the button
						// text, because getView reads it from ProgressBarsValue.
						notifyDataSetChanged();
						int max= mRoundProgressBar1.getMax();
						// The max is 100, as set in getView when the path is first registered, so
						// an arg1 of 100 shows the toast once and removes the bar.
						if(mRoundProgressBar1.getProgress()==max){
							Toast.makeText(context, finishInfo+SystemConst.SDcard_Receiver_File_Path, Toast.LENGTH_SHORT).show();
							ProgressBars.remove(url);
						}
					}

				}
				break;
			default:
				break;
			}
		};

	};
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FileBean getItem(int position) {
		FileBean bean = list.get(position);
		// This runs on every lookup, before getView reads bean.ExtendsName.
		FileBean.getExtendsName(bean);
		return bean;
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the bean's hashCode rather than from its position.
		return this.list.get(position).hashCode();
	}
	UpFileHelper mUpFileHelper; 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder pattern: the child views of a recycled row are taken from its tag instead of
		// being looked up again.
		UpHolder myHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cloud_up_list_item, null);
			myHolder = new UpHolder();
			myHolder.button = (Button) convertView.findViewById(R.id.btn_start);

			myHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
			myHolder.taskName = (TextView) convertView.findViewById(R.id.tv_resouce_name);
			myHolder.taskInfo = (TextView) convertView.findViewById(R.id.file_info_tv);
			myHolder.mRoundProgressBar1 = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1);
			convertView.setTag(myHolder);
		} else {
			myHolder = (UpHolder) convertView.getTag();
		}
		final FileBean bean = getItem(position);
		if(SystemConst.isShowExtendsName()){
			myHolder.taskName.setText(bean.subName+bean.ExtendsName);
		}else{
			myHolder.taskName.setText(bean.subName);
		}
		// A path is registered only when neither map knows it. A finished path still has its
		// stored value, so it is not given a bar again.
		if(ProgressBars.get(bean.FilePath)==null&&ProgressBarsValue.get(bean.FilePath)==null){
			myHolder.mRoundProgressBar1.setMax(100);
			 ProgressBars.put(bean.FilePath, myHolder.mRoundProgressBar1);
			 ProgressBarsValue.put(bean.FilePath, 0);
		}
		 
		myHolder.taskInfo.setText(TimeUtil.getTimeFormatStr(bean.FileModTime) + " /" + FormetFileSize(bean.TotalSize));
		int progress=0;
		if(ProgressBarsValue.get(bean.FilePath)!=null){
			progress=ProgressBarsValue.get(bean.FilePath);
			// Values above 100 are clamped: a stored 120 is shown as 100 on the bar and as 100% in
			// the label.
			if(progress>=100){
				progress=100;
			}
			myHolder.mRoundProgressBar1.setProgress(progress);
		}else{
			myHolder.mRoundProgressBar1.setProgress(progress);
		}
		if (bean.LoadStatus == 1) {
			myHolder.button.setText(s_pause + "\n" + progress + "%");
			// This runs on every bind of a row with status 1, so the handler is registered again
			// for that path each time.
			mUpFileHelper.SetHandler(context, bean.FilePath, mHandler);
			myHolder.mRoundProgressBar1.setVisibility(View.VISIBLE);
		} else if (bean.LoadStatus == 2) {
			myHolder.button.setText(s_finish);
			myHolder.mRoundProgressBar1.setProgress(100);
			myHolder.mRoundProgressBar1.setVisibility(View.VISIBLE);
		} else {
			myHolder.button.setText(s_restart + "\n" + progress + "%");
			myHolder.mRoundProgressBar1.setVisibility(View.VISIBLE);
		}
		// With status 1, a click sets status 3 and calls setPauseTask(path, true). With any other
		// status, including 2, it sets status 1 and calls setPauseTask(path, false). The label
		// changes only on the next rebind.
		myHolder.button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean parsework = false;
				if (bean.LoadStatus == 1) {
					bean.LoadStatus = 3;
					parsework = true;
				} else {
					bean.LoadStatus = 1;
					parsework = false;
				}
				mUpFileHelper.setPauseTask(bean.FilePath, parsework);
			}
		});
		myHolder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is the one captured when the row was bound.
				DeleAlertDlg(position);
			}
		});
		return convertView;
	}

	/**
	 * Uses binary steps of 1024. For example, 1536 becomes 1536/1024 = 1.5, which prints as
	 * "1.50K". Because the pattern is "#.00", a value below 1 has no leading zero, so 0 bytes
	 * prints as ".00B".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * On confirmation the helper cancels the task for that path. The adapter's list is left as it
	 * is until request() reloads it.
	 */
	public void DeleAlertDlg(final int position ) {
		final FileBean bean = list.get(position);
		final String dlgMsg = "Delete";
		dlg = MMAlert.showEnsumeAlert(context, dlgMsg,
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				mUpFileHelper.cancelTask(context, bean.FilePath);
				dlg.dismiss();
				
			}
		});
	}
	/**
	 * Replaces the whole list with the rows from UpTable, then redraws.
	 */
	public void request () {
		list.clear();
		list.addAll(UpTable.getUpList(context));
		notifyDataSetChanged();
	}
}
