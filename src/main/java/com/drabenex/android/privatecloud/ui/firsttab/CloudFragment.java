/*
 * Shows the same cloud folder browser as a main page instead of a picker. It lists parentPath
 * through a CloudFileAdapter built with the action type from its arguments, descends into a folder
 * on tap, creates subfolders from a header row, and redraws the list when a NOTIFY_EXTENDS_NAME
 * broadcast arrives. Back, from the button or the hardware key, climbs one level at a time; at the
 * root it replaces this fragment with FirstFragment in R.id.main_fragment. The receiver is
 * registered in onStart and unregistered in onDestroy. SystemConst.IS_IN_CLOUD_FRAGMENT is set
 * true in onResume and false in onPause.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 主要来显示云盘目录相关的功能
 */
public class CloudFragment extends Fragment
{
    private static final String TAG = "CloudFragment";

    /**
     * Static path shared by every instance and kept after the fragment is gone; "" stands for the
     * root and first-level names carry no leading slash.
     */
    public static String parentPath = "";

    /**
     * The host activity, captured in onCreate; it is used for inflation, toasts and receiver
     * registration.
     */
    Context mContext;

    TextView pathTV;

    ListView listView;

    CloudFileAdapter mAdapter;

    Dialog dlg;

    // 收到扩展名通知广播时刷新列表
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // notifyDataSetChanged only redraws the rows already loaded; it does not fetch the
            // folder again.
            if (intent.getAction().equals(SystemConst.NOTIFY_EXTENDS_NAME))
            {
                // 刷新
                if (null != mAdapter)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    String title = "";

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onStart, using the same context.
        mContext.unregisterReceiver(mReceiver);
    }
    /**
     * Read from the arguments and handed to CloudFileAdapter unchanged.
     */
    int mActionType = 0;
    /**
     * Puts the title and action type into the arguments bundle, which Android keeps when it
     * recreates the fragment; onCreate reads both back.
     */
    public static CloudFragment newinstance(String mTitle,int actionType)
    {
        
        CloudFragment pf = new CloudFragment();
        Bundle bd = new Bundle();
        bd.putString("title", mTitle);
        bd.putInt("actionType", actionType);
        pf.setArguments(bd);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires creation through newinstance: without arguments, getArguments() returns null
        // and this line throws.
        title = getArguments().getString("title");
        mActionType = getArguments().getInt("actionType");
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View page = inflater.inflate(R.layout.cloud_file_page, container, false);
        setupView(page);
        return page;
    }

    final int REFRESH_LISTVIEW = 1001;

    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Sent after a successful folder creation so that the new folder appears in the list.
            if (msg.what == REFRESH_LISTVIEW)
            {
                mAdapter.doRequest();
            }
        }

    };

    protected void setupView(View page)
    {
        TextView mTitle = (TextView)page.findViewById(R.id.title);
        mTitle.setText(title);
        Button backBtn = (Button)page.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                DoFinishJob();
            }
        });

        pathTV = (TextView)page.findViewById(R.id.path_text);
        // Colours the five characters of "Path:" green; resetParentPathAndRequest rebuilds the
        // same span with the path appended.
        pathTV.setText(TextColorUtil.addForeColorSpan("Path:", 0, 5, Color.parseColor("#4c9f3b")));
        listView = (ListView)page.findViewById(R.id.table);
        listView.setDivider(getResources().getDrawable(R.color.black));
        listView.setDividerHeight(1);
        View headView = initHeader();
        listView.addHeaderView(headView);
        mAdapter = new CloudFileAdapter(mContext, mActionType);
        listView.setAdapter(mAdapter);
        WaitingView.show(mContext);

        // The first request runs without setParentpath or resetCurrentSel, unlike
        // resetParentPathAndRequest.
        mAdapter.doRequest();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Subtracts the header row: with one header, position 1 is item 0, and tapping the
                // header itself returns early.
                int headerCount = listView.getHeaderViewsCount();
                int pos = position - headerCount;
                if (pos >= 0 && pos < mAdapter.getCount())
                {
                }
                else
                {
                    return;
                }
                if (TimeUtil.isFastDoubleClick())
                {
                    return;
                }

                FileBean bean = mAdapter.getItem(pos);
                // Type 为 -1 表示文件夹
                if (bean.Type == -1)
                {
                    // Joins the names with "/" only below the root, so "" plus "Docs" gives
                    // "Docs", and "Docs" plus "Old" gives "Docs/Old".
                    if (StringUtil.isEmpty(parentPath))
                    {
                        parentPath = bean.FileName;
                    }
                    else
                    {
                        parentPath = parentPath + "/" + bean.FileName;
                    }

                    resetParentPathAndRequest();
                }

            }

        });

    }

    /**
     * Every path change goes through here: update the label, clear the adapter's selection, point
     * the adapter at parentPath, then fetch.
     */
    public void resetParentPathAndRequest()
    {
        if (null != pathTV)
        {
            String newStr = "Path:" + parentPath;
            pathTV.setText(TextColorUtil.addForeColorSpan(newStr, 0, 5, Color.parseColor("#4c9f3b")));
        }
        mAdapter.resetCurrentSel();
        mAdapter.setParentpath(parentPath);
        mAdapter.doRequest();
    }

    /**
     * Drops the last segment: "A/B" gives "A". Inputs shorter than 2 characters, inputs with no
     * slash, and inputs whose only slash is at index 0 all give "".
     */
    public String getPreParentPath(String path)
    {
        LogUtil.e(TAG, "path: " + path);
        String peParentPath = "";
        if (path.length() < 2)
        {
            peParentPath = "";
        }
        else
        {
            int last = path.lastIndexOf("/");
            if (last > 0)
            {
                peParentPath = path.substring(0, last);
                LogUtil.e(TAG, "peParentPath: " + peParentPath);
            }
        }

        return peParentPath;
    }

    private View initHeader()
    {
        View header = View.inflate(mContext, R.layout.cloud_add_folder_header, null);
        LinearLayout addRly = (LinearLayout)header.findViewById(R.id.add_ly);
        addRly.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The double-tap guard also applies to opening the dialog, and the dialog's
                // confirm button checks it again.
                if (TimeUtil.isFastDoubleClickone())
                {
                    return;
                }
                else
                {
                    CreatFolderAlertDlg();
                }
            }
        });
        return header;
    }

    private void CreatFolderAlertDlg()
    {
        // A localized default that also serves as the folder name when the user leaves the field
        // empty.
        final String dlgMsg = mContext.getResources().getString(R.string.s_new_folder);
        dlg = MMAlert.showSendGiftAlert(mContext, dlgMsg, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (TimeUtil.isFastDoubleClickone())
                {
                    return;
                }
                EditText mEdit = (EditText)dlg.findViewById(R.id.editText1);
                String msg = mEdit.getText().toString();
                if (StringUtil.isEmpty(msg))
                {
                    msg = dlgMsg;
                }
                dlg.dismiss();
                CreateSudFolder(msg);
            }
        });
    }

    /**
     * Creates floderName under the current parentPath. what == 0 triggers a reload through
     * mHandler, and the server's description is toasted either way. The waiting view is hidden in
     * both branches.
     */
    public void CreateSudFolder(String floderName)
    {
        WaitingView.show(mContext);
        final CrateFolderFetch creatFolderFetch = new CrateFolderFetch();
        creatFolderFetch.setParams(parentPath, floderName, 1);
        creatFolderFetch.request(new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 0)
                {
                    mHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    Toast.makeText(mContext, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(mContext, creatFolderFetch.getErrorDes(), Toast.LENGTH_LONG).show();
                }
                WaitingView.hide();
            }

        });
    }
    /**
     * Climbs one level: "A/B" becomes "A" and reloads. "A" has no parent, but because it is
     * non-empty it is reset to the root "" and reloads. Only at the root does the fragment leave.
     */
    private void DoFinishJob(){
        String prePath = getPreParentPath(parentPath);
        if (!StringUtil.isEmpty(prePath))
        {
            parentPath = prePath;
            resetParentPathAndRequest();
        }
        else if (!StringUtil.isEmpty(parentPath))
        {
            parentPath = "";
            resetParentPathAndRequest();
        }
        else
        {
            MyFinish();
        }
    }
    /**
     * Replaces this page with FirstFragment; commitAllowingStateLoss lets the commit run even
     * after the activity has saved its state, at the cost of losing this transaction if that state
     * is restored.
     */
    private void MyFinish()
    {
        Fragment newFragment = new FirstFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, newFragment, "NormalFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The receiver only listens for NOTIFY_EXTENDS_NAME, which is why onReceive can compare
        // that single action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SystemConst.NOTIFY_EXTENDS_NAME);
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Kept true only while this fragment is resumed, so other code can check whether the cloud
        // page is in front.
        SystemConst.IS_IN_CLOUD_FRAGMENT = true;
        // The root view needs focus in touch mode to receive key events. The listener acts on the
        // key-up of BACK and returns true so the event counts as handled; every other key passes
        // through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    LogUtil.e(TAG, "back");
                    DoFinishJob();
                    return true;
                }
                else
                    return false;
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared as soon as the fragment stops being in front, even if the fragment is later
        // resumed again.
        SystemConst.IS_IN_CLOUD_FRAGMENT = false;
    }
}
