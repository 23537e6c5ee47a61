/*
 * Keeps a vertical scroll view from passing a set offset: after every scroll change, a top beyond
 * the stored limit is scrolled back to that limit.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that stops scrolling at the offset given to setMaxHeight.
 */
public class CardScrollView extends ScrollView {
	/**
	 * Starts at the largest int, so scrolling is unlimited until setMaxHeight is called.
	 */
	private int mMaxHeight = Integer.MAX_VALUE;

	public CardScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A limit below zero leaves the card at its top.
		if (t > mMaxHeight)
			scrollTo(l, Math.max(mMaxHeight, 0));
	}
}
