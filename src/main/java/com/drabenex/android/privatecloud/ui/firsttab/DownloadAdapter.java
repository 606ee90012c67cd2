/*
 * Shows the rows of a download list, each with a name, a round progress bar, a pause/restart
 * button and a delete button, and keeps those bars updated from progress messages. request()
 * refills the rows from DownTable; getView binds each row and, the first time a URL is seen, hands
 * mHandler to DownHelper for that URL. DownHelper then posts progress to mHandler, which writes
 * into the ProgressBars and ProgressBarsValue maps (both keyed by UrlPath) and calls
 * notifyDataSetChanged so getView redraws from the stored value.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.TimeUtil;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.RoundProgressBar;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownHelper;
import com.drabenex.android.privatecloud.ui.activity.download.helper.DownTable;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {
	protected static final String TAG = "DownloadAdapter";
	/**
	 * Rows in display order; request() replaces its whole content.
	 */
	private List<FileBean> list = new ArrayList<FileBean>();
	private LayoutInflater inflater;
	private Context context;
	String finishInfo = "";
	/**
	 * Bar view recorded for each URL at its first binding; later bindings of the same URL do not
	 * update this entry, and it is removed once that download reaches 100.
	 */
	private Map<String, RoundProgressBar> ProgressBars = new HashMap<String, RoundProgressBar>();
	/**
	 * Last accepted progress for each URL; a non-null entry marks the URL as already registered
	 * with DownHelper.
	 */
	private Map<String, Integer> ProgressBarsValue = new HashMap<String, Integer>();
	String s_pause;
	String s_restart;
	String s_finish;

	public List<FileBean> getList() {
		return list;
	}

	public DownloadAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		finishInfo = context.getResources().getString(R.string.s_finish_down_tip);
		mDownHelper = DownHelper.create(context);
		s_pause = context.getResources().getString(R.string.btn_s_pause);
		s_restart = context.getResources().getString(R.string.btn_s_restart);
		s_finish = context.getResources().getString(R.string.btn_s_finish);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FileBean getItem(int position) {
		FileBean file = list.get(position);
		FileBean.getExtendsName(file);
		return file;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the bean's hashCode, so two rows whose beans hash alike share an id.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled through convertView; the holder caches the child views so findViewById
		// runs only when a row is first inflated.
		MyHolder myHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cloud_list_item, null);
			myHolder = new MyHolder();
			myHolder.button = (Button) convertView.findViewById(R.id.btn_start);
			myHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
			myHolder.taskName = (TextView) convertView.findViewById(R.id.tv_resouce_name);
			myHolder.mRoundProgressBar1 = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		final FileBean bean = getItem(position);
		if (SystemConst.isShowExtendsName())
			myHolder.taskName.setText(bean.subName + bean.ExtendsName);
		else
			myHolder.taskName.setText(bean.subName);

		// Both maps are filled together, so this block runs once per URL; a finished URL keeps its
		// value of 100 and is not registered again.
		if (ProgressBars.get(bean.UrlPath) == null && ProgressBarsValue.get(bean.UrlPath) == null) {
			mDownHelper.SetHandler(mHandler, bean.UrlPath);
			myHolder.mRoundProgressBar1.setMax(100);
			ProgressBars.put(bean.UrlPath, myHolder.mRoundProgressBar1);
			ProgressBarsValue.put(bean.UrlPath, 0);
		}

		if (ProgressBarsValue.get(bean.UrlPath) != null) {
			int tempValue = ProgressBarsValue.get(bean.UrlPath);
			// Clamps stored values above the bar's range, e.g. 130 is drawn as 100.
			tempValue = tempValue >= 100 ? 100 : tempValue;
			myHolder.mRoundProgressBar1.setProgress(tempValue);
		} else
			myHolder.mRoundProgressBar1.setProgress(0);

		// Status 1 shows the pause label and also registers the handler; status 2 forces the bar
		// to full; any other status shows restart.
		if (bean.LoadStatus == 1) {
			myHolder.button.setText(s_pause);
			mDownHelper.SetHandler(mHandler, bean.UrlPath);
			myHolder.mRoundProgressBar1.setVisibility(View.VISIBLE);
		} else if (bean.LoadStatus == 2) {
			myHolder.button.setText(s_finish);
			myHolder.mRoundProgressBar1.setProgress(100);
			myHolder.mRoundProgressBar1.setVisibility(View.VISIBLE);
		} else {
			myHolder.button.setText(s_restart);
			myHolder.mRoundProgressBar1.setVisibility(View.VISIBLE);
		}

		myHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finished rows (status 2) ignore the button; status 1 turns into 3 and asks
				// DownHelper to pause, any other status turns into 1 and asks it to resume.
				if (bean.LoadStatus != 2) {
					boolean parsework = false;
					if (bean.LoadStatus == 1) {
						bean.LoadStatus = 3;
						parsework = true;
						((Button) v).setText(s_restart);
					} else {
						bean.LoadStatus = 1;
						parsework = false;
						((Button) v).setText(s_pause);
					}
					mDownHelper.setPauseTask(bean.UrlPath, parsework);
				}
			}
		});
		myHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleAlertDlg(position);
			}
		});

		return convertView;
	}

	/**
	 * Created without a Looper, so messages are handled on the thread that builds the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1: progress (arg1) for the download url in obj
			if (msg.what == 1) {
				// Progress messages that arrive too soon after the previous accepted one are
				// dropped, so the bar can lag behind the true value; the final 100 always passes.
				if (msg.arg1 < 100 && TimeUtil.isFastDoubleClickone()) {
					return;
				}
				String key = (String) msg.obj;
				int Progrss = msg.arg1;
				RoundProgressBar p = ProgressBars.get(key);
				if (p != null) {
					p.setMax(100);
					// A progress of 0 or less is ignored and never stored.
					if (Progrss > 0) {
						p.setProgress(Progrss);
						ProgressBarsValue.put(key, Progrss);
						notifyDataSetChanged();
						// On completion the toast shows the finish text followed by the receive
						// path, and the URL's bar is dropped so further messages for it change
						// nothing.
						if (p.getProgress() == p.getMax()) {
							Toast.makeText(context,
									finishInfo + SystemConst.SDcard_Receiver_File_Path, Toast.LENGTH_LONG)
									.show();
							ProgressBars.remove(key);
						}
					}
				}
			}
		}
	};

	public void request() {
		list.clear();
		list.addAll(DownTable.getUpList(context));
		notifyDataSetChanged();
	}

	DownHelper mDownHelper;

	public void DeleAlertDlg(final int position) {
		// The bean is taken when the dialog opens, so confirming cancels that URL even if the list
		// changes meanwhile.
		final FileBean bean = list.get(position);
		String dlgMsg = "Delete";
		// The listener reads the dlg field when clicked, by which time showEnsumeAlert has already
		// assigned it.
		dlg = MMAlert.showEnsumeAlert(context, dlgMsg, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownHelper.cancelTask(context, bean.UrlPath);
				dlg.dismiss();
			}
		});
	}

	Dialog dlg;
}
