/*
 * Stand-in for 47deg's SwipeListView in the fork the app uses, which also sorts by dragging
 * (not served): DragSortListView (served) whose rows are not swiped but show all their
 * controls; a tap on a row reaches the listener as a click on its front view. Drag-sorting is on
 * only while setDragSort(true).
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;

public class SwipeListView extends DragSortListView {
	private SwipeListViewListener listener;
	private float offsetLeft;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDragEnabled(false);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onClickFrontView(position - getHeaderViewsCount());
				}
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setDragSort(boolean dragSort) {
		setDragEnabled(dragSort);
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/**
	 * This is empty because rows never open here, while the real list closes open rows.
	 */
	public void closeOpenedItems() {
	}
}
