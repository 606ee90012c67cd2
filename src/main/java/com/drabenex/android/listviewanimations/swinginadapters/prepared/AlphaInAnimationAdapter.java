/*
 * Supplies AnimationAdapter's per-row animator as a 0-to-1 alpha tween on the row view, so each
 * newly reached row fades from transparent to opaque.
 */
package com.drabenex.android.listviewanimations.swinginadapters.prepared;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabenex.android.listviewanimations.swinginadapters.AnimationAdapter;

/** Rows fade in. */
public class AlphaInAnimationAdapter extends AnimationAdapter {

	public AlphaInAnimationAdapter(BaseAdapter decorated) {
		super(decorated);
	}

	@Override
	protected Animator getAnimator(ViewGroup parent, View view) {
		return ObjectAnimator.ofFloat(view, "alpha", 0, 1);
	}
}
