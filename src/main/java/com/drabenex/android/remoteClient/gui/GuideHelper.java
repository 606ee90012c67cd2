/*
 * Lays a paged, first-run guide over the activity's window, with one indicator dot per page. The
 * constructor builds the overlay, adds it to the decor view and fills the pages. openGuide shows
 * the overlay only when the stored guide version differs from GUIDE_VERSION_CODE; otherwise it
 * goes straight to MainActivity. Tapping the cancel button or scrolling past the last page closes
 * the guide. Closing saves the version, animates the overlay away and starts MainActivity.
 */
package com.drabenex.android.remoteClient.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenex.android.remoteClient.activity.MainActivity;
import com.drabenex.android.remoteClient.util.BitmapOptimiz;
import com.drabenex.android.smartRC.R;

public class GuideHelper implements GuideScrollLayout.PageListener {

	private static final String TAG = "GuideHelper";
	private static final String GUIDE_VERSION_NAME = "guide_version_name";
	/**
	 * Stored in preferences after the guide closes; a stored value that differs from this one
	 * makes openGuide show the guide again.
	 */
	private static final int GUIDE_VERSION_CODE = 1;

	private Activity mContext = null;
	private ViewGroup mRootLayout = null;
	private GuideScrollLayout mScrollLayout = null;

	private int[] mGuideResIds = { R.drawable.guide_help_one,
			R.drawable.guide_help_two, R.drawable.guide_help_three,
			R.drawable.guide_help_four };

	private LinearLayout points_layout;
	private SharedPreferences preferences;

	public GuideHelper(Context context) {

		mContext = (Activity) context;
		// The same string names both the preferences file and the key inside it.
		preferences = mContext.getSharedPreferences(GUIDE_VERSION_NAME, 0);
		createGuideLayout();
		initGuideView();
	}

	private void createGuideLayout() {

		Rect rect = new Rect();
		Window win = mContext.getWindow();
		ViewGroup rootView = (ViewGroup) win.getDecorView();

		mRootLayout = (ViewGroup) mContext.getLayoutInflater().inflate(
				R.layout.guide_helper, null);

		mScrollLayout = (GuideScrollLayout) mRootLayout
				.findViewById(R.id.scroll_layout);
		mScrollLayout.setPageListener(this);

		// The top of the visible display frame is taken as the status bar height, and the padding
		// keeps the guide content below that bar.
		rootView.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		mRootLayout.setPadding(0, statusBarHeight, 0, 0);

		// Attached to the decor view so the overlay covers the whole activity content.
		rootView.addView(mRootLayout);

		points_layout = (LinearLayout) mRootLayout
				.findViewById(R.id.points_layout);

		// Adds one dot per guide image, with only the first highlighted, so dot indices line up
		// with the page numbers that page() receives.
		for (int i = 0; i < mGuideResIds.length; i++) {
			ImageView child = new ImageView(mContext);
			if (i == 0)
				child.setImageResource(R.drawable.icon_focus);
			else
				child.setImageResource(R.drawable.icon_gray);

			points_layout.addView(child);
			// The params are read after addView because LinearLayout gives the child default
			// LinearLayout.LayoutParams when it is added.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) child
					.getLayoutParams();
			p.leftMargin = 10;
			child.setLayoutParams(p);
		}
	}

	/**
	 * init View
	 */
	public void initGuideView() {

		// The pages appear in the same order as mGuideResIds, matching the dot order.
		for (int resId : mGuideResIds) {
			mScrollLayout.addView(makeGuideView(resId));
		}

		ImageButton top_right_btn = (ImageButton) mRootLayout
				.findViewById(R.id.guide_cancel_btn);
		top_right_btn.setOnClickListener(mOnClickListener);

		mScrollLayout.setPageEndListener(mPageEndListener);

	}

	public View makeGuideView(int resId) {

		ImageView guideView = new ImageView(mContext);
		guideView.setImageDrawable(BitmapOptimiz.getDrawable(mContext, resId));
		return guideView;
	}

	public void openGuide() {
		if (guideCheck()) {
			mRootLayout.setVisibility(View.VISIBLE);
		} else {
			mContext.startActivity(new Intent(mContext, MainActivity.class));
		}
	}

	public void closeGuide() {

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.2f);
		alphaAnim.setDuration(500);

		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(100);

		// The set's 500 ms duration is pushed down to its children, so the scale runs for 500 ms
		// as well, not 100.
		AnimationSet AnimSet = new AnimationSet(false);
		AnimSet.setDuration(500);
		AnimSet.addAnimation(scaleAnim);
		AnimSet.addAnimation(alphaAnim);
		AnimSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRootLayout.clearAnimation();
				// The overlay is hidden only once the animation has finished.
				mRootLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		// The version is saved before the animation. MainActivity starts at once rather than after
		// the animation ends.
		saveGuideVersion();
		mRootLayout.startAnimation(AnimSet);
		mContext.startActivity(new Intent(mContext, MainActivity.class));
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closeGuide();
		}

	};

	private GuideScrollLayout.PageEndListener mPageEndListener = new GuideScrollLayout.PageEndListener() {

		@Override
		public void scrollEnd() {
			closeGuide();
		}

	};

	private void saveGuideVersion() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(GUIDE_VERSION_NAME, GUIDE_VERSION_CODE);
		edit.commit();
	}

	private boolean guideCheck() {
		// The default of 0 means a missing key counts as not yet seen, so the guide is shown.
		int guideVersion = preferences.getInt(GUIDE_VERSION_NAME, 0);
		Log.d(TAG, "GuideHelper.guideVersion:" + guideVersion);
		return guideVersion != GUIDE_VERSION_CODE;
	}

	@Override
	public void page(int page) {

		Log.d(TAG, "GuideHelper.page:" + page);

		// Highlights the dot whose index equals page; a page outside 0 to child count minus 1
		// leaves every dot gray.
		for (int i = 0; i < points_layout.getChildCount(); i++) {
			ImageView iv = (ImageView) points_layout.getChildAt(i);
			if (page == i)
				iv.setImageResource(R.drawable.icon_focus);
			else
				iv.setImageResource(R.drawable.icon_gray);
		}

	}

}
