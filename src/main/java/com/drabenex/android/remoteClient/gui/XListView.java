package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row at position 0 and a "load more" footer: pulling down at the top (or
 * tapping the header) asks the listener to refresh, pulling up at the end (or tapping the footer)
 * asks it to load more, while pull-load is enabled. stopRefresh/stopLoadMore end a request.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView mHeader;
	private final TextView mFooter;
	private IXListViewListener mListener;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = row(context, "↓");
		mFooter = row(context, "…");
		// The header takes position 0, so positions in item clicks are one higher than adapter
		// positions.
		addHeaderView(mHeader);
		addFooterView(mFooter);
		// Hidden until setPullLoadEnable(true).
		mFooter.setVisibility(View.GONE);
		mHeader.setOnClickListener(v -> refresh());
		mFooter.setOnClickListener(v -> loadMore());
	}

	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(android.view.Gravity.CENTER);
		row.setPadding(0, 16, 0, 16);
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	private void refresh() {
		// Blocks further onRefresh calls until stopRefresh; without that call no refresh is asked
		// again.
		if (!mRefreshing && mListener != null) {
			mRefreshing = true;
			mListener.onRefresh();
		}
	}

	private void loadMore() {
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getFirstVisiblePosition() == 0 && ev.getY() - mDownY > getHeight() / 8) {
			refresh();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getLastVisiblePosition() == getCount() - 1 && mDownY - ev.getY() > getHeight() / 8) {
			loadMore();
		}
		// Always passed on, so the list still scrolls and clicks.
		return super.onTouchEvent(ev);
	}
}
