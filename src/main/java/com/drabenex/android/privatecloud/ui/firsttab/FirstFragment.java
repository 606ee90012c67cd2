/*
 * Shows the first tab's category page inside the activity's main_fragment container. Labels are
 * loaded in onCreate and the rows are wired in onCreateView; tapping one of the first five rows
 * replaces this fragment with a CloudFragment built from that row's label and an index from 0 to
 * 4, while the last row goes through ChooseAction.
 */
package com.drabenex.android.privatecloud.ui.firsttab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.ui.activity.MyFileManagerDlgActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.PicFileGridActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.audio.AudioListActivity;
import com.drabenex.android.privatecloud.ui.activity.findfile.video.VideoFileGridActivity;
import com.drabenex.android.smartRC.R;

public class FirstFragment extends Fragment {

	Context mContext;
	String all = "";
	String pic = "";
	String mus = "";
	String vid = "";
	String doc = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity supplies the context; labels are read here because onCreateView needs
		// them already set when the rows are wired.
		mContext = getActivity();
		all = mContext.getResources().getString(R.string.f_all);
		pic = mContext.getResources().getString(R.string.f_picture);
		mus = mContext.getResources().getString(R.string.f_music);
		vid = mContext.getResources().getString(R.string.f_video);
		doc = mContext.getResources().getString(R.string.f_doc);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View page = inflater.inflate(R.layout.cloud_first_frag_page, container, false);

		initViews(page);
		return page;
	}

	private void initViews(View page) {
		TextView title = (TextView) page.findViewById(R.id.title);
		title.setText(getActivity().getResources().getString(R.string.tab1));
		Button button = (Button) page.findViewById(R.id.button1);
		button.setVisibility(View.GONE);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Row indices passed to addFragment run 0 all, 1 pictures, 2 music, 3 video, 4 documents,
		// and go to CloudFragment with the matching label.
		RelativeLayout rly1 = (RelativeLayout) page.findViewById(R.id.rly1);
		rly1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(all,0);
			}
		});
		RelativeLayout rly2 = (RelativeLayout) page.findViewById(R.id.rly2);
		rly2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(pic,1);
			}
		});
		RelativeLayout rly3 = (RelativeLayout) page.findViewById(R.id.rly3);
		rly3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(mus,2);
			}
		});
		RelativeLayout rly4 = (RelativeLayout) page.findViewById(R.id.rly4);
		rly4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(vid,3);
			}
		});
		RelativeLayout rly5 = (RelativeLayout) page.findViewById(R.id.rly5);
		rly5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(doc,4);
			}
		});
		RelativeLayout rly6 = (RelativeLayout) page.findViewById(R.id.rly6);
		rly6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseAction(5);
			}
		});
	}

	/**
	 * Same mapping as the activity's ChooseAction for 0 to 3; 4 shows a short toast instead of
	 * starting a screen, and any other value does nothing.
	 */
	public void ChooseAction(int position) {
		switch (position) {
		case 0:
			Intent intent = new Intent(mContext, MyFileManagerDlgActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(mContext, PicFileGridActivity.class);
			startActivity(intent2);
			break;

		case 2:
			Intent intent3 = new Intent(mContext, AudioListActivity.class);
			startActivity(intent3);
			break;

		case 3:
			Intent intent5 = new Intent(mContext, VideoFileGridActivity.class);
			startActivity(intent5);
			break;
		case 4:
			Toast.makeText(mContext, "文档查询功能,尚未开发！", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Uses the manager that holds this fragment and the same container id, so the CloudFragment
	 * replaces this page rather than nesting inside it.
	 */
	public void addFragment(String mTitle,int actionType) {
		Fragment newFragment = CloudFragment.newinstance(mTitle,actionType);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.main_fragment, newFragment, "ColudFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}

}
