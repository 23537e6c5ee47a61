/*
 * Abstract pager adapter base that only passes the fragment manager on; subclasses supply the page
 * count and the fragment for each position.
 */
package com.minovia.deckoflenses;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the app's fragment pagers; each page's state is kept by FragmentStatePagerAdapter.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public SmartFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
