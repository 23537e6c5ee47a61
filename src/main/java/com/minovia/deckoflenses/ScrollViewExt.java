/*
 * Adds nothing to ScrollView; it only gives layouts a separate type to inflate through the
 * two-argument constructor.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that ScrollViewListener names.
 */
public class ScrollViewExt extends ScrollView {

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
