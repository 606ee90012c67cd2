/*
 * Shows the videos of one folder as a grid and uploads the ones the user picks. Its input is a
 * serialized ImageItem list and a Title extra. The static SystemConst.CURRENt_PARENT_PATH is reset
 * from CloudFragment.parentPath on open, shown in the path label and used as the upload folder;
 * the folder chooser may change it. The selection lives in the adapter's map, whose keys are the
 * file paths uploaded on confirm. The adapter also reports the count through a text callback and
 * receives the handler for the limit toast. After handing each path to UpFileHelper, the screen
 * broadcasts an upload-list refresh and closes.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.bean.FileBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.ui.activity.UpLoadFetch;
import com.drabenex.android.privatecloud.ui.activity.comup.UpFileHelper;
import com.drabenex.android.privatecloud.ui.activity.findfile.AlbumHelper;
import com.drabenex.android.privatecloud.ui.activity.findfile.ImageItem;
import com.drabenex.android.privatecloud.ui.firsttab.ChooseFolderActivity;
import com.drabenex.android.privatecloud.ui.firsttab.CloudFragment;
import com.drabenex.android.smartRC.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 这个是显示一个文件夹里面的所有视频时的界面
 */
public class VideoOfImageGridActivity extends Activity {
    protected static final String TAG = VideoOfImageGridActivity.class
            .getSimpleName();
    private Context context;
    List<ImageItem> dataList;//用来装载数据源的列表
    AlbumHelper helper;
    VideoOfImageGridAdapter adapter;//自定义的适配器
    TextView pathTV;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * Path of the most recently tapped cell; it is set and logged only in the item click handler
     * and starts empty.
     */
    String lastPath = "";

    /**
     * Passed to the adapter; what == 0 shows a toast saying at most 9 can be chosen, and other
     * codes are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(VideoOfImageGridActivity.this, "最多选择9张图片",
                            400).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_image_grid);

        context = this;
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        String titleStr = getIntent().getStringExtra("Title");
        TextView mTitleV = (TextView) findViewById(R.id.title);
        mTitleV.setText(titleStr);
        // Read before initView, which builds the adapter and the click handler from this list.
        dataList = (List<ImageItem>) getIntent().getSerializableExtra(
                EXTRA_IMAGE_LIST);
        pathTV = (TextView) findViewById(R.id.path_tv);
        // Overwrites the shared static each time this screen is created, so the upload folder
        // starts from CloudFragment's current parent path.
        SystemConst.CURRENt_PARENT_PATH = CloudFragment.parentPath;
        if (SystemConst.CURRENt_PARENT_PATH != null) {
            pathTV.setText(CloudFragment.parentPath);
        } else {
            pathTV.setText("");
        }
        initView();
        Button backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt = (Button) findViewById(R.id.bt);

        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The adapter's map is the selection; with none selected a toast asks for one and
                // nothing is uploaded.
                if (adapter.map.size() >= 1) {
                    Iterator<Map.Entry<String, String>> itr = adapter.map.entrySet().iterator();
                    // Each key is used as a file path; a new UpFileHelper uploads it into
                    // CURRENt_PARENT_PATH at the upload host URL.
                    while (itr.hasNext()) {
                        Map.Entry<String, String> entry = itr.next();
                        FileBean bean = new FileBean();
                        bean.FilePath = entry.getKey();
                        UpFileHelper helper = UpFileHelper.create(VideoOfImageGridActivity.this.context);
                        helper.UpFile(SystemConst.CURRENt_PARENT_PATH, bean.FilePath, SystemConst.getUpFileHostUrl());
                    }
                    // The adapter's map is not cleared here, unlike Bimp.pathMap in the image
                    // grid; the screen finishes right after the refresh broadcast.
                    VideoOfImageGridActivity.this.context.sendBroadcast(new Intent(
                            SystemConst.REFRESH_UPLIST_FRAGMENT));
                    finish();
                } else {
                    Toast.makeText(VideoOfImageGridActivity.this.context,
                            "Pick One Please!", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    private void initView() {
        RelativeLayout mChooseRly = (RelativeLayout) findViewById(R.id.choose_folder_rly);
        mChooseRly.setOnClickListener(chooseFolderOnclickListener);
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector keeps the grid from drawing its own highlight on pressed cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new VideoOfImageGridAdapter(this, dataList, mHandler);
        gridView.setAdapter(adapter);
        // The button shows the reported count, e.g. 2 selected gives 完成(2).
        adapter.setTextCallback(new VideoOfImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                bt.setText("完成(" + count + ")");
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Indexes dataList directly, relying on the adapter showing that same list in the
                // same order.
                lastPath = dataList.get(position).imagePath;
                LogUtil.e(TAG, "itemPath: " + lastPath);
                // Redraws the cells; the tap itself changes no selection in this handler.
                adapter.notifyDataSetChanged();
            }

        });

    }

    private View.OnClickListener chooseFolderOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChooseFolderActivity.class);
            // The chooser's answer comes back in onActivityResult under this request code.
            startActivityForResult(intent, choose_folder_requestCode);
        }

    };
    Map<String, String> params = new HashMap<String, String>();
    String RequestURL = SystemConst.getHostUrl() + "Upload/Upfile";
    UpLoadFetch mFetcher = new UpLoadFetch();
    Button bt;
    GridView gridView;
    /**
     * Serves both as the request code and as the result code onActivityResult expects back.
     */
    final int choose_folder_requestCode = 1008;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("onActivityResult", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only a 1008 request answered with result 1008 refreshes the label, from whatever the
        // static path holds, or blank when it is null.
        if (requestCode == choose_folder_requestCode && resultCode == choose_folder_requestCode) {
            if (SystemConst.CURRENt_PARENT_PATH != null) {
                pathTV.setText(SystemConst.CURRENt_PARENT_PATH);
            } else {
                pathTV.setText("");
            }
        }
    }
}
