/*
 * Records the row under the finger on down and decides only on up; down and move return false, so
 * the list still scrolls and taps. A release counts as a sideways drag when it began on a row,
 * moved horizontally at least a third of the list width and at least the touch slop, moved
 * vertically at most half that much, and startDrag agrees; the row then goes to onDragRight or
 * onDragLeft as a one-element array.
 */
package com.drabenex.android.remoteClient.gui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Tells a list's screen when a row is swiped sideways by more than a third of the list's width;
 * taps and vertical scrolls go on to the list as usual.
 */
public class ListViewDragListener implements View.OnTouchListener {

	public interface OnDragCallbacks {
		boolean startDrag(int position);

		void onDragLeft(ListView listView, int[] reverseSortedPositions);

		void onDragRight(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final OnDragCallbacks mCallbacks;
	private float mDownX;
	private float mDownY;
	private int mPosition = ListView.INVALID_POSITION;

	public ListViewDragListener(ListView listView, OnDragCallbacks callbacks) {
		mListView = listView;
		mCallbacks = callbacks;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
			return false;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			int position = mPosition;
			// Cleared before the checks so a stale row never carries into the next gesture.
			mPosition = ListView.INVALID_POSITION;
			if (position == ListView.INVALID_POSITION || Math.abs(dx) < Math.max(mListView.getWidth() / 3,
					ViewConfiguration.get(mListView.getContext()).getScaledTouchSlop()) || Math.abs(dy) > Math.abs(dx) / 2
					|| !mCallbacks.startDrag(position)) {
				return false;
			}
			if (dx > 0) {
				mCallbacks.onDragRight(mListView, new int[] {position});
			} else {
				mCallbacks.onDragLeft(mListView, new int[] {position});
			}
			return true;
		default:
			return false;
		}
	}
}
