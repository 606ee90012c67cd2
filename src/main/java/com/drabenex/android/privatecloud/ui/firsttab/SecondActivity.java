/*
 * File-browsing tab. Three rows lead to the picture screen, the video screen and a Toast for
 * documents. A hidden button would open a grid dialog of six choices. Both paths end in
 * ChooseAction, which maps an integer index to a screen launch or a Toast, so rows, grid cells and
 * switch cases are tied together only by that index.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.base.activity.BaseActivity;
import com.drabenex.android.privatecloud.ui.activity.MyFileManagerDlgActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.PicFileGridActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.audio.AudioListActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.video.VideoFileGridActivity;
import com.drabenex.android.smartRC.R;

public class SecondActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_tab_page2);
		initTitle(getResources().getString(R.string.tab2));
		setupView();

	}

	@Override
	protected void GetIntentData() {

	}

	protected void init() {
	}

	@Override
	protected void setupView() {
		Button button = (Button) findViewById(R.id.button1);
		// The button is hidden but keeps its listener, so the grid dialog opens only if the button
		// is made visible again.
		button.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseActionType();
			}
		});

		// The rows map to fixed ChooseAction indexes: rly2 gives 1 (pictures), rly4 gives 3
		// (video) and rly5 gives 4 (documents Toast).
		RelativeLayout rly2 = (RelativeLayout) this.findViewById(R.id.rly2);
		rly2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseAction(1);
			}
		});

		RelativeLayout rly4 = (RelativeLayout) this.findViewById(R.id.rly4);
		rly4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseAction(3);
			}
		});

		RelativeLayout rly5 = (RelativeLayout) this.findViewById(R.id.rly5);
		rly5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseAction(4);
			}
		});

	}

	/**
	 * Builds a centred dialog with the "dialog" style that holds a six-cell grid; tapping a cell,
	 * tapping the finish_out text or touching outside dismisses it.
	 */
	private void chooseActionType() {
		final Dialog ab = new Dialog(mContext, R.style.dialog);
		final View view = View.inflate(mContext, R.layout.cloud_up_nav_view_dlg, null);
		TextView btn = (TextView) view.findViewById(R.id.finish_out);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.dismiss();
			}
		});
		GridView gridView = (GridView) view.findViewById(R.id.navigation_list);

		UpGridViewDlgAdapter gridAdapter = new UpGridViewDlgAdapter(mContext);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				// The grid position goes to ChooseAction unchanged, so the cell order in
				// UpGridViewDlgAdapter and the switch cases are linked only by index.
				ChooseAction(position);
				ab.dismiss();
			}

		});

		// The window attributes are read and edited, then written back with setAttributes after
		// the content view is set, so the centre gravity applies to the shown dialog.
		Window w = ab.getWindow();// 获取窗口对象
		WindowManager.LayoutParams lp = w.getAttributes();// 设置窗口的布局，设置弹出层大小等。
		lp.gravity = Gravity.CENTER;
		// 设置内容，相当于把View对象加入到对话框中。
		ab.setContentView(view);
		ab.setCanceledOnTouchOutside(true);// 点击空白处消失
		w.setAttributes(lp);
		ab.show();
	}

	/**
	 * Index 0 opens the file manager and 1–3 open the picture, audio and video screens. Indexes 4
	 * and 5 only show a Toast, and any other index does nothing.
	 */
	public void ChooseAction(int position) {
		Intent intent;
		switch (position) {
		case 0:// 资料库首页
			intent = new Intent(mContext, MyFileManagerDlgActivity.class);
			startActivity(intent);

			break;
		case 1:// 图片查询
			startActivity(new Intent(mContext, PicFileGridActivity.class));
			break;
		case 2:// 音频查询
			startActivity(new Intent(mContext, AudioListActivity.class));
			break;
		case 3:// 视频查询
			startActivity(new Intent(mContext, VideoFileGridActivity.class));
			break;
		case 4:// 文档查询
			Toast.makeText(mContext, "文档查询功能,尚未开发！", Toast.LENGTH_SHORT).show();
			break;
		case 5:// 新建文件夹
			Toast.makeText(mContext, "新建文件夹功能,尚未开发！", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

}
