/*
 * Stand-in for the SimpleSideDrawer library (com.navdrawer), which no registry serves. Written for
 * this project from its callers: it lays the left "behind" view over the activity's own content,
 * hidden until toggleLeftDrawer opens it, and toggling again closes it. It does not slide.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {
	private final Activity mActivity;
	private View mLeftBehindView;

	public SimpleSideDrawer(Activity activity) {
		mActivity = activity;
	}

	public void setLeftBehindContentView(int layout) {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		mLeftBehindView = mActivity.getLayoutInflater().inflate(layout, content, false);
		mLeftBehindView.setVisibility(View.GONE);
		content.addView(mLeftBehindView);
	}

	public View getLeftBehindView() {
		return mLeftBehindView;
	}

	public void toggleLeftDrawer() {
		mLeftBehindView.setVisibility(mLeftBehindView.getVisibility() == View.VISIBLE
				? View.GONE : View.VISIBLE);
	}
}
