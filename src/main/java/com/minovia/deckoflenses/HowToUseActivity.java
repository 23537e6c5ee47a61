/*
 * Hosts the swipeable four-page how-to guide and clears DeckOfLensesActivity.bInHowToUseActivity
 * whenever the user leaves, by the exit button or by the back key. A ViewPager is fed by a pager
 * adapter that builds a HowToFragment for each position from a fixed list of layouts. A page
 * listener plays a swipe sound when a drag starts.
 */
package com.minovia.deckoflenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

public class HowToUseActivity extends FragmentActivity {

	/**
	 * Must equal the length of the layouts array in getItem, because a larger value would index
	 * past its end.
	 */
	public static final int NUM_PAGES = 4;
	
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.howto);
		
		Button btnBack = (Button)findViewById(R.id.btnExit);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exit button plays the click sound; onBackPressed leaves silently.
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_CLICK_MENU);
				DeckOfLensesActivity.bInHowToUseActivity = false;
				finish();
			}
		});

		viewPager = (ViewPager)findViewById(R.id.pager);
		pagerAdapter = new ScreenSliderPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Reacting only to the start of a drag plays the sound once per swipe rather than
				// on every scroll step.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_SWIPE_SINGLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {}
		});
		
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

	}
	
	@Override
	public void onBackPressed() {
        DeckOfLensesActivity.bInHowToUseActivity = false;
		finish();
	}
	
	private class ScreenSliderPagerAdapter extends SmartFragmentStatePagerAdapter {

		public ScreenSliderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 maps to howto1 and position 3 to howto4.
			int layouts[] = {R.layout.howto1, R.layout.howto2, R.layout.howto3, R.layout.howto4};
			return HowToFragment.newInstance(layouts[position]);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
		
	}

}
