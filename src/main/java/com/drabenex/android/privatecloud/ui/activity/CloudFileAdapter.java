/*
 * Supplies the rows of the cloud file list and runs the per-row actions. doRequest fetches the
 * entries of parentPath with mActionType through GetFileListFetch and replaces items on success.
 * Callers set the path with setParentpath before calling doRequest. currentSel marks the one row,
 * if any, whose action bar is expanded. The arrow on each row moves or clears that mark. The
 * expanded row offers download, delete and rename. Download is handed off by broadcast. A
 * successful delete or rename posts REFRESH_LISTVIEW to the adapter's own handler, which clears
 * the selection and reloads the current folder.
 */
package com.drabenex.android.privatecloud.ui.activity;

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
import com.drabenex.android.privatecloud.base.net.fetch.CrateFolderFetch;
import com.drabenex.android.privatecloud.base.net.fetch.GetFileListFetch;
import com.drabenex.android.privatecloud.base.net.fetch.RenameFileFetch;
import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.FinalBitmapHelper;
import com.drabenex.android.privatecloud.tool.MMAlert;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.smartRC.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CloudFileAdapter extends BaseAdapter {

    /**
     * Replaced as a whole only in doRequest's success callback; getCount and getItem read from it.
     */
    private List<FileBean> items = new ArrayList<FileBean>();
    private LayoutInflater mInflater;
    private Bitmap mFolderIcon;
	private Bitmap mFileIcon;
	int mActionType = 0;
	
	Context context;
	String newFolderStr = "";
	private FinalBitmap imageLoader;

    public CloudFileAdapter(Context context, int actionType) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Decoded once per adapter and shared by every row.
        mFolderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_folder);
        mFileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_doc);
        // Also sent with each list request. In getView, 1 turns on thumbnails and 5 hides the
        // expand arrow.
        mActionType = actionType;
        
        imageLoader = FinalBitmapHelper.getInstance().getImageLoader();
        newFolderStr = context.getResources().getString(R.string.s_new_folder);
        
    }

    public int getCount() {
        return items.size();
    }

    public FileBean getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep their ViewHolder. Every view state and listener is set again on each
     * bind, so a reused row never shows or acts on the previous row's bean or position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.cloud_file_item, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.up_img = (ImageView) convertView.findViewById(R.id.up_img);
            
            holder.actionBar = (LinearLayout) convertView.findViewById(R.id.actionbar);
            holder.action_down = (LinearLayout) convertView.findViewById(R.id.action_down);
            holder.action_dele = (LinearLayout) convertView.findViewById(R.id.action_dele);
            holder.action_rename = (LinearLayout) convertView.findViewById(R.id.action_rename);
            holder.action_more = (LinearLayout) convertView.findViewById(R.id.action_more);
            holder.timeText = (TextView) convertView.findViewById(R.id.file_size_text);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileBean bean = items.get(position);
        // Whether the extension is shown follows a global setting; the rename dialog below follows
        // the same setting.
        if (SystemConst.isShowExtendsName()) {
        	holder.text.setText(bean.subName +bean.ExtendsName);
        } else {
        	holder.text.setText(bean.subName);
        }
        
        if (bean.Type == -1) { //folder
        	holder.icon.setImageBitmap(mFolderIcon);
        } else {  //file
        	
        	if (mActionType == 1) {
        		// Loads the thumbnail from the download URL built from FilePath.
        		imageLoader.display(SystemConst.getDownLoadPath(bean.FilePath),holder.icon, 0);
        	} else {
        		holder.icon.setImageBitmap(mFileIcon);
        	}
        }
        
        if (mActionType == 5) {
        	holder.up_img.setVisibility(View.INVISIBLE);
        } else {
        	holder.up_img.setVisibility(View.VISIBLE);
        }
        
        // Both branches set the action bar and arrow state, because a recycled view may still hold
        // the other row's state.
        if (position == currentSel) {
        	holder.actionBar.setVisibility(View.VISIBLE);
        	if (bean.Type == -1) { //folder
        		holder.action_down.setVisibility(View.GONE);
        	} else {
        		holder.action_down.setVisibility(View.VISIBLE);
        	}
        	holder.up_img.setImageResource(R.drawable.cloud_ic_up);
        	
        	holder.action_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (bean.Type == -1) { //folder
						Toast.makeText(context, "文件夹下载尚未开发！", Toast.LENGTH_SHORT).show();
					} else {
						// HomeActivity's receiver rebuilds the FileBean from this string with
						// FileBean.getString.
						doDownLoadJob(bean.toString());
					}
				 
				}
			});
        	holder.action_dele.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DeleAlertDlg(bean.FileName);
				}
			});
        	holder.action_rename.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With extensions shown, the full FileName is edited and no extension is
					// passed. Otherwise only subName is edited, and the extension is added back
					// when the rename is confirmed.
					if (SystemConst.isShowExtendsName()) {
						RenameAlertDlg(bean.FileName, null);
					} else {
						RenameAlertDlg(bean.subName, bean.ExtendsName);
					}
				}
			});
        	holder.action_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        } else {
        	holder.actionBar.setVisibility(View.GONE);
        	holder.up_img.setImageResource(R.drawable.cloud_ic_down);
        }
        holder.up_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the arrow of the expanded row collapses it. Tapping another row moves
				// the expansion there, so at most one row is open. notifyDataSetChanged rebinds
				// all rows.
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
    
    /**
     * Scales by powers of 1024. Example: 1536 is below 1048576, so 1536/1024 = 1.5 gives "1.50K".
     * The "#.00" pattern always writes two decimals and no leading zero, so 0 gives ".00B". Sizes
     * of 1024 G and above still use "G".
     */
    public String FormetFileSize(long fileS) {//将文件大小转换为其他地位单位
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
     * The toast is shown before the broadcast. HomeActivity's receiver for REFRESH_DOWNLOAD_LIST
     * does the actual queuing.
     */
    private void doDownLoadJob(String info) {
    	Toast.makeText(context, "已经添加到下载队列！", Toast.LENGTH_SHORT).show();
    	Intent intent = new Intent(SystemConst.REFRESH_DOWNLOAD_LIST);
    	intent.putExtra("info", info);
    	context.sendBroadcast(intent);
    }
    
    String parentPath = "";
    public void setParentpath(String path) {
    	parentPath = path;
    }
    /**
     * -1 means no row is expanded; otherwise it is an index into items, cleared on navigation and
     * after each refresh.
     */
    public  int currentSel = -1;
    public void resetCurrentSel() {
    	currentSel = -1 ;
    }
    
    final int REFRESH_LISTVIEW = 1001;
	/**
	 * Handles the refresh after a rename or delete: clears the expansion, then reloads the current
	 * parentPath.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LISTVIEW) {
				resetCurrentSel();
				setParentpath(parentPath);
				doRequest();
			}
		}
	};
	
	/**
	 * Each call uses a new fetch. Both callbacks hide WaitingView, which closes the one shown by
	 * rename or delete. On failure the old items stay and the error is shown.
	 */
	public void doRequest() {
		final GetFileListFetch fetch = new GetFileListFetch();
		fetch.setParams(parentPath, mActionType);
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
					Toast.makeText(context, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Shared by the rename and delete dialogs. Each opened dialog overwrites it, and the listeners
	 * read it at click time.
	 */
	Dialog dlg;
	private void RenameAlertDlg(final String fileName, final String extendsName){
		
		String dlgMsg = newFolderStr;
		dlg = MMAlert.showSendGiftAlert(context, dlgMsg, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				EditText mEdit = (EditText) dlg.findViewById(R.id.editText1);
				String msg = mEdit.getText().toString().trim();
				if (StringUtil.isEmpty(msg)) {
					// An empty or blank entry falls back to the default folder name.
					msg = newFolderStr;
				}
				
				if (StringUtil.isEmpty(extendsName)) {
					doRenameJob(fileName, msg);
				} else {
					// The extension is added to both names so the request carries full file names.
					// Example: subName "a", ExtendsName ".txt", input "b" sends "a.txt" to
					// "b.txt".
					doRenameJob(fileName + extendsName, msg + extendsName);
				}
					
				dlg.dismiss();
			}
		});
		
		EditText mEdit = (EditText) dlg.findViewById(R.id.editText1);
		// Prefills the input with the current name once the dialog exists.
		mEdit.setText(fileName);
	}
	
	public void doRenameJob(String folderName, final String newFolderName) {
		// Sends nothing when the trimmed new name equals the old one, so no waiting view appears
		// either.
		if (!newFolderName.trim().equals(folderName)) {
			WaitingView.show(context);
			final RenameFileFetch renameFetch = new RenameFileFetch();
			renameFetch.setParams(parentPath, folderName, newFolderName);
			renameFetch.request(new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						
						// WaitingView stays visible here until the reload triggered by this
						// message hides it in doRequest.
						mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
							
						Toast.makeText(context, renameFetch.getErrorDes(), Toast.LENGTH_LONG).show();
					} else {
						WaitingView.hide();
						Toast.makeText(context, renameFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
	
	private void DeleAlertDlg(final String fileName){
		
		String dlgMsg = "Delete";
		dlg = MMAlert.showEnsumeAlert(context, dlgMsg, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DeleJob(fileName);
				dlg.dismiss();
			}
		});
	}
	
	public void DeleJob(String floderName) {
		WaitingView.show(context);
		final CrateFolderFetch creatFolderFetch = new CrateFolderFetch();
		// Uses the fetch class that creates folders, with mode 2 instead of the 1 sent by
		// CloudFileActivity.
		creatFolderFetch.setParams(parentPath, floderName, 2);
		creatFolderFetch.request(new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
					Toast.makeText(context, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				} else {
					WaitingView.hide();
					Toast.makeText(context, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private class ViewHolder {
		TextView text;
		TextView timeText;
		TextView sizeText;
		ImageView icon;
		ImageView up_img;
		
		LinearLayout actionBar;
		LinearLayout action_down;
		LinearLayout action_dele;
		LinearLayout action_rename;
		LinearLayout action_more;
	}
    
}
