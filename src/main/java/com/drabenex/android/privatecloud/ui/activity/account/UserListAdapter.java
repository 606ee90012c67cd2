/*
 * Backs a list of user accounts loaded from the server. doRequest fetches the list with
 * GetUserListFetch and replaces items. Each row shows an account name and an arrow toggle, and
 * currentSel marks the single expanded row, whose action bar offers delete and change-password.
 * Those actions open a dialog and send DeleteUserFetch or ModifyPasswordFetch. On success they
 * post REFRESH_LISTVIEW to mHandler, which collapses the selection and reloads the list, hiding
 * WaitingView when that reload returns.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dbin.afinalbitmap.bitmap.FinalBitmap;
import com.drabenex.android.privatecloud.bean.UserLoginBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.FinalBitmapHelper;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

	/**
	 * Starts empty; only doRequest fills it, clearing it and adding the whole fetched list at
	 * once.
	 */
	private List<UserLoginBean> items = new ArrayList<UserLoginBean>();
	private LayoutInflater mInflater;

	/**
	 * Position of the expanded row, or -1 for none; being one int, at most one row is expanded at
	 * a time.
	 */
	public int currentSel = -1;

	private Bitmap mFolderIcon;
	private Bitmap mFileIcon;
	private FinalBitmap imageLoader;
	
	/**
	 * Holds the most recently opened dialog; the confirm listeners read its fields and dismiss it,
	 * so each new dialog replaces the reference.
	 */
	Dialog dlg;

	Context context;

	public UserListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mFolderIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cloud_folder);
		mFileIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cloud_doc);
		imageLoader = FinalBitmapHelper.getInstance().getImageLoader();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UserLoginBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through a holder kept in the view tag, so every visible property and
	 * listener must be set again on each call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cloud_user_list_item,
					null);
			holder = new UserViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			holder.up_img = (ImageView) convertView.findViewById(R.id.up_img); // 隐藏或展开
			holder.actionBar = (LinearLayout) convertView
					.findViewById(R.id.actionbar);
			holder.action_down = (LinearLayout) convertView
					.findViewById(R.id.action_down);
			holder.action_dele = (LinearLayout) convertView
					.findViewById(R.id.action_dele);
			holder.action_rename = (LinearLayout) convertView
					.findViewById(R.id.action_rename);
			holder.action_more = (LinearLayout) convertView
					.findViewById(R.id.action_more);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		final UserLoginBean bean = items.get(position);

		holder.text.setText(bean.Account);
		// Delete and rename listeners are attached only on the expanded row. Collapsed rows hide
		// the action bar, so listeners left over from a recycled view cannot be reached.
		if (position == currentSel) {
			holder.actionBar.setVisibility(View.VISIBLE);
			holder.up_img.setImageResource(R.drawable.cloud_ic_up);

			holder.action_dele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeleAlertDlg(bean.Account);
				}
			});
			holder.action_rename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditAlertDlg(bean.Account);
				}
			});

		} else {
			holder.actionBar.setVisibility(View.GONE);
			holder.up_img.setImageResource(R.drawable.cloud_ic_down);
		}
		// Tapping the expanded row collapses it; tapping another row moves the selection. For
		// example, with currentSel 2, tapping row 5 sets it to 5, and notifyDataSetChanged rebinds
		// row 2 as collapsed.
		holder.up_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSel == position) {
					currentSel = -1;
					notifyDataSetChanged();
					holder.up_img.setImageResource(R.drawable.cloud_ic_down);
				} else {
					currentSel = position;
					notifyDataSetChanged();
					holder.up_img.setImageResource(R.drawable.cloud_ic_up);
				}
			}
		});
		return convertView;
	}

	private void doDownLoadJob(String info) {
		Toast.makeText(context, "已经添加到下载队列！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(SystemConst.REFRESH_DOWNLOAD_LIST);
		intent.putExtra("info", info);
		context.sendBroadcast(intent);
	}

	private class UserViewHolder {
		ImageView icon;
		TextView text;
		ImageView up_img;
		LinearLayout actionBar;
		LinearLayout action_down;
		LinearLayout action_dele;
		LinearLayout action_rename;
		LinearLayout action_more;
	}
	
	/**
	 * Message code handled by mHandler: it clears the selection so no row stays expanded once the
	 * list changes, then reloads.
	 */
	final int REFRESH_LISTVIEW = 1001;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REFRESH_LISTVIEW){
				resetCurrentSel();
				doRequest();
			}
		}
	};
	
	public void resetCurrentSel(){
		currentSel = -1;
	}

	/**
	 * A new fetch is made for each call. On what 0 the items are replaced and redrawn; otherwise
	 * the old items stay and the error description is shown.
	 */
	public void doRequest() {
		WaitingView.show(context);
		final GetUserListFetch fetch = new GetUserListFetch();
		fetch.setParams();
		fetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					WaitingView.hide();
					items.clear();
					items.addAll(fetch.getList());
					notifyDataSetChanged();
				} else {
					WaitingView.hide();
					Toast.makeText(context, fetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Checks the new password as registration does: empty, then under 6 chars, then mismatch. A
	 * failure shows a toast and leaves the dialog open; only a passing entry sends the change and
	 * dismisses it.
	 */
	private void EditAlertDlg(final String account) {
		dlg = MMAlert.showEditInfoAlert(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText mEdit = (EditText) dlg.findViewById(R.id.editText1);
				EditText mEdit2 = (EditText) dlg.findViewById(R.id.re_editText1);	
				String pwd = mEdit.getText().toString().trim();
				String pwd2 = mEdit2.getText().toString().trim();
				if (StringUtil.isEmpty(pwd)) {
					Toast.makeText(context, R.string.reg_pwd_not_null, Toast.LENGTH_LONG).show();
					return;
				}		
				if(pwd.length() < 6){
					Toast.makeText(context, R.string.reg_pwd_len_control, Toast.LENGTH_LONG).show();
					return;
				}
				if (!pwd.equals(pwd2)) {
					Toast.makeText(context, R.string.reg_pwd_not_equal_conpwd, Toast.LENGTH_LONG).show();
					return;
				}
				
				// pwd2 equals pwd here, since the mismatch check has passed.
				doEditJob(account,pwd2);
				dlg.dismiss();
			}
		});
	}
	/**
	 * On success WaitingView is not hidden here; the reload posted to mHandler shows it again and
	 * hides it when the list returns.
	 */
	public void doEditJob(String account,String pwd) {
		WaitingView.show(context);
		final ModifyPasswordFetch modFetch = new ModifyPasswordFetch();
		modFetch.setParams(account,pwd);
		modFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
					Toast.makeText(context, modFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				} else {
					WaitingView.hide();
					Toast.makeText(context, modFetch.getErrorDes(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Shows a confirmation with a fixed message; confirming deletes the given account and
	 * dismisses the dialog.
	 */
	private void DeleAlertDlg(final String fileName) {
		String dlgMsg = "Delete";
		dlg = MMAlert.showEnsumeAlert(context, dlgMsg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleJob(fileName);
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Same response pattern as doEditJob: success triggers a reload, failure hides the waiting
	 * view and shows the description.
	 */
	public void DeleJob(String account) {
		WaitingView.show(context);
		final DeleteUserFetch deleteUserFetch = new DeleteUserFetch();
		deleteUserFetch.setParams(account);
		deleteUserFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
					Toast.makeText(context, deleteUserFetch.getErrorDes(), Toast.LENGTH_LONG)
							.show();
				} else {
					WaitingView.hide();
					Toast.makeText(context, deleteUserFetch.getErrorDes(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
