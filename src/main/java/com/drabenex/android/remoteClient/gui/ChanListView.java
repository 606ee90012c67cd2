/*
 * Lets the user reorder list rows by dragging. A press on a row copies it into a floating
 * ImageView added through WindowManager, actionMove slides that image and tracks the row under the
 * finger, and actionUp passes the old and new positions to ChanMgrAdapter.update and then
 * refreshes. Dragging starts only after setIfListener(true) and only when the adapter is not
 * empty. The owner must forward move and up events to actionMove and actionUp, because the
 * intercept handler returns false on a press.
 */
package com.drabenex.android.remoteClient.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabenex.android.remoteClient.adapter.ChanMgrAdapter;

/**
 * 实现自定义通道列表的排序功能
 */
public class ChanListView extends ListView {
	private static final int step = 1;
	/** 用于拖动的元素 */
	private WindowManager windowManager = null;
	/**
	 * Layout of the floating image; its y is the dragged row's top in screen coordinates and is
	 * rewritten on each move.
	 */
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * Non-null only between startDrag and stopDrag; actionMove and actionUp do nothing while it is
	 * null.
	 */
	private ImageView dragImageView = null;
	/** 拖拽元素的初始位置 */
	private int dragPosition = 0;
	/** 拖拽元素相对于元素头部的y坐标 */
	private int dragPoint = 0;
	/** 拖拽元素距离屏幕顶部的偏移量 */
	private int dragOffset = 0;
	// 拖动的时候，开始向上滚动的边界
	private int upScrollBounce = 0;
	// 拖动的时候，开始向下滚动的边界
	private int downScrollBounce = 0;

	private int current_Step = 0;
	// 记录移动后的位置
	private int temChangId = 0;

	/** 标识当前是否允许拖动排序 */
	private boolean ifListener = false;

	public ChanListView(Context context) {
		super(context);
	}

	public ChanListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChanListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 拖动起始位置
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// 触摸拖动事件
			dragPosition = temChangId = pointToPosition(x, y);
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			ViewGroup itemView = (ViewGroup) getChildAt(dragPosition
					- getFirstVisiblePosition());
			// These two offsets let the image follow the finger. A touch at y=120 on a row whose
			// top is 100 gives dragPoint 20, and rawY 320 gives dragOffset 200, so the image is
			// placed at 120-20+200=300 on screen, over the row.
			dragPoint = y - itemView.getTop();
			dragOffset = (int) (ev.getRawY() - y);
			if(this.ifListener && this.getAdapter().getCount() > 0){
				upScrollBounce = getHeight() / 3;
				downScrollBounce = getHeight() * 2 / 3;
				// The cache must be enabled before getDrawingCache returns the row's pixels, and
				// copying the bitmap keeps the image apart from the row view.
				itemView.setDrawingCacheEnabled(true);
				// 获取可拖拽的ImageView
				Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
				startDrag(bm, y);
			}
			
			// Returning false leaves the press to the children; the rest of the drag arrives
			// through actionMove and actionUp.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setIfListener(boolean ifListener){
		this.ifListener = ifListener;
	}
	
	public boolean getIfListener(){
		return ifListener;
	}
	
	public void actionUp(ChanMgrAdapter adapter ,MotionEvent ev){
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			int y = (int) ev.getY();
			// stopDrag must run before onDrop: it applies the move to the adapter and removes the
			// overlay, and only then does onDrop trigger the redraw.
			stopDrag(adapter, y);
			onDrop(adapter);
		}
	}
	
	public void actionMove(MotionEvent ev){
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			int moveY = (int) ev.getY();
			onDrag(moveY);
		}
	}
	
	// 准备拖动，初始化拖动项的图像
	private void startDrag(Bitmap bm, int y) {
		Log.d("DragListView", "DragListView  startDrag");
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = y - dragPoint + dragOffset;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		windowParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	// 拖动的时候执行
	private void onDrag(int y) {
		Log.d("DragListView", "DragListView  onDrag");
		int drag_top = y - dragPoint;
		// The image stops following once the row's top would go above the list's top edge. The
		// half-transparent alpha is applied from the first move on.
		if (dragImageView != null && drag_top >= 0) {
			windowParams.alpha = 0.5f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		// Only the vertical position matters, so x is 0. A point between rows keeps the last valid
		// row.
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
	}

	// 停止拖动的时候
	private void stopDrag(ChanMgrAdapter adapter, int y) {
		Log.d("DragListView", "DragListView  stopDrag");
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			onChange(adapter,y);
			doScroller(y);
		}
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 更新拖动项到拖动到的地方
	 * 
	 * @param y
	 */
	private void doScroller(int y) {
		if (y < upScrollBounce) {
			// For a 900 px tall list the edges are 300 and 600. y=250 gives (300-250)/10+1=6, and
			// y=700 gives -(101)/10=-10 by integer division.
			current_Step = (upScrollBounce - y) / 10 + 1;
		} else if (y > downScrollBounce) {
			current_Step = -(y - downScrollBounce + 1) / 10;
		} else {
			current_Step = 0;
		}
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		if (view != null) {
			setSelectionFromTop(dragPosition, view.getTop() + current_Step);
		}
	}

	/**
	 * 更换数据源的位置
	 * 
	 * @param y
	 */
	private void onChange(ChanMgrAdapter adapter, int y) {
		// update receives the row's old and new positions only when they differ and the new one is
		// a real adapter index. temChangId then records the position that was applied.
		if (dragPosition < adapter.getCount() && dragPosition != temChangId) {
			Log.d("DragListView", "DragListView  onChange1");
			adapter.update(temChangId, dragPosition);
			temChangId = dragPosition;
		}
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			Log.d("DragListView", "DragListView  onChange2");
			dragPosition = tempPosition;
		}
		// A release above the first visible row or below the last one maps to the first or last
		// adapter position.
		if (y < getChildAt(0).getTop()) {

			Log.d("DragListView", "DragListView  onChange3");
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {

			Log.d("DragListView", "DragListView  onChange4");
			dragPosition = getAdapter().getCount() - 1;
		}
	}
	// 停止拖动时 更新数据源
	private void onDrop(ChanMgrAdapter adapter) {
		Log.d("DragListView", "DragListView  onDrop");
		if(dragPosition < adapter.getCount()){
			adapter.notifyDataSetChanged();
		}
		 
		
	}
}
