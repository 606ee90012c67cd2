/*
 * Supplies the per-row animator as a translationY tween from half the list's height to 0, so each
 * newly reached row slides up; in an 800 px list it starts 400 px low.
 */
package com.drabenex.android.listviewanimations.swinginadapters.prepared;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabenex.android.listviewanimations.swinginadapters.AnimationAdapter;

/** Rows swing in from below. */
public class SwingBottomInAnimationAdapter extends AnimationAdapter {

	public SwingBottomInAnimationAdapter(BaseAdapter decorated) {
		super(decorated);
	}

	@Override
	protected Animator getAnimator(ViewGroup parent, View view) {
		return ObjectAnimator.ofFloat(view, "translationY", parent.getHeight() / 2f, 0);
	}
}
