/*
 * Lists every audio file AudioHelper finds, with a back button and a title giving the file count.
 * setupView, called from onCreate after the layout is set, fetches the shared helper and runs the
 * query on the main thread. It then binds the result to AudioListAdapter.
 */
package com.drabenex.android.privatecloud.ui.activity.findfile.audio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.smartRC.R;

import java.util.List;

public class AudioListActivity extends BaseActivity {


    ListView listView;
    List<MusicBean> dataList;
    AudioHelper helper;
    AudioListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_audio_list_page);
        setupView();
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
                AudioListActivity.this.finish();
            }
        });
        listView = (ListView) findViewById(R.id.table);
        listView.setDivider(getResources().getDrawable(R.color.black));
        listView.setDividerHeight(1);
        helper = AudioHelper.getHelper();
        // The application context is passed because the singleton helper keeps the first context
        // it receives.
        helper.init(getApplicationContext());
        dataList = helper.buildAudioList();
        // The count is taken once, e.g. 12 files give the title 文件个数(12), and the title is not
        // updated if the list later changes.
        int size = dataList.size();
        mAdapter = new AudioListAdapter(this, dataList);
        initTitle("文件个数(" + size + ")");
        listView.setAdapter(mAdapter);

    }

    @Override
    protected void GetIntentData() {

    }

}
