/*
 * Lays each child one view-width apart and moves between them by scrolling the group itself. Touch
 * is taken from children once a move drifts more than 10 pixels from the down point, after which
 * finger movement scrolls directly. On release, a drag beyond a quarter of the width snaps one
 * page forward or back, clamped to the children that exist, animated by a Scroller that
 * computeScroll advances each frame.
 */
package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each: a swipe moves one page and tells the page listener;
 * swiping on past the last page tells the page-end listener.
 */
public class GuideScrollLayout extends ViewGroup {

	public interface PageListener {
		void page(int page);
	}

	public interface PageEndListener {
		void scrollEnd();
	}

	private final Scroller mScroller;
	private PageListener mPageListener;
	private PageEndListener mPageEndListener;
	private int mCurPage;
	private float mDownX;
	private float mLastX;

	public GuideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setPageListener(PageListener listener) {
		mPageListener = listener;
	}

	public void setPageEndListener(PageEndListener listener) {
		mPageEndListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Restores the current page's offset after every layout, so a size change keeps the same
		// page in view.
		scrollTo(mCurPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here too, because onTouchEvent never sees the down event when a child
			// consumed it.
			mDownX = mLastX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// Example: with width 480, a release 150 pixels left of the down point on the last
			// page gives dx -150 < -120, so the end listener fires and the clamped snap then stays
			// on that page.
			if (dx < -getWidth() / 4 && mCurPage == getChildCount() - 1 && mPageEndListener != null) {
				mPageEndListener.scrollEnd();
			}
			snapToPage(dx < -getWidth() / 4 ? mCurPage + 1 : dx > getWidth() / 4 ? mCurPage - 1 : mCurPage);
			return true;
		default:
			return true;
		}
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		if (page != mCurPage && mPageListener != null) {
			mCurPage = page;
			mPageListener.page(page);
		}
		mCurPage = page;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
