/*
 * Decorates a BaseAdapter: count, items, ids and view types pass straight through, and a
 * DataSetObserver on the wrapped adapter re-fires its change and invalidation to this adapter's
 * own observers. getView animates a row only when its position is past the highest one animated so
 * far, so rows reached again by scrolling back appear still. Nothing animates until setAbsListView
 * has given a non-null list.
 */
package com.drabenex.android.listviewanimations.swinginadapters;

import android.animation.Animator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps an adapter and animates each row the first time it appears; everything else is the
 * wrapped adapter's.
 */
public abstract class AnimationAdapter extends BaseAdapter {
	private static final long DURATION = 300;

	private final BaseAdapter mDecorated;
	private AbsListView mListView;
	/**
	 * Starts at -1 so that position 0 counts as new.
	 */
	private int mLastAnimated = -1;

	public AnimationAdapter(BaseAdapter decorated) {
		mDecorated = decorated;
		mDecorated.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setAbsListView(AbsListView listView) {
		mListView = listView;
	}

	protected abstract Animator getAnimator(ViewGroup parent, View view);

	@Override
	public int getCount() {
		return mDecorated.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecorated.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecorated.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return mDecorated.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecorated.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mDecorated.getView(position, convertView, parent);
		// mLastAnimated is never reset, even on data changes, so only positions beyond the highest
		// reached so far animate.
		if (mListView != null && position > mLastAnimated) {
			mLastAnimated = position;
			Animator animator = getAnimator(parent, view);
			animator.setDuration(DURATION);
			animator.start();
		}
		return view;
	}
}
