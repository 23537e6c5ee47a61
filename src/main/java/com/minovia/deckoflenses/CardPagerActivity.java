/*
 * Shows the filtered lens list as swipeable full-card pages, one CardFragment per position,
 * starting at the static nCurListPosition. The static lensAdapter must be set before launch
 * because both the page count and the fragments read from it. Dragging a page plays a swipe sound,
 * and a random button jumps to a random page at most once every 750 ms. Both the on-screen back
 * button and system back clear DeckOfLensesActivity.bInCardPagerActivity before finishing.
 */
package com.minovia.deckoflenses;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import java.util.Random;

public class CardPagerActivity extends FragmentActivity {
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	public static int nCurListPosition;
	public static LensAdapter lensAdapter;
	
	  /**
	   * Static, so the throttle on random jumps carries over to later instances of the activity.
	   */
	  public static long lastRandomTime = 0;
	  public static final Random sRandGen = new Random();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cardpager);
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		ScreenSliderPagerAdapter sspa = new ScreenSliderPagerAdapter(
				getSupportFragmentManager());
		sspa.galleryAdapter = new GalleryAdapter(this, lensAdapter.filteredItems);
		this.pagerAdapter = sspa; 
		
		this.viewPager.setAdapter(this.pagerAdapter);
		
		this.viewPager.setCurrentItem(nCurListPosition);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Event fired when the scroll state changes.
			@Override
			public void onPageScrollStateChanged(int state) {
				// Only the start of a user drag plays the sound; settling and idle states are
				// silent.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_SWIPE_SINGLE);
				}

			}

			// Event fired while the current page is scrolling.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Event fired when a new page has been selected.
			@Override
			public void onPageSelected(int position) {
			}
		
			
		});
		
		final Animation animAlpha;
	    animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
	    
	    final ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animAlpha);
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_CLICK_MENU);
				DeckOfLensesActivity.bInCardPagerActivity = false;
				finish();	
			}
		});
	    
	    final ImageButton btnRandom = (ImageButton) findViewById(R.id.btnRandom);
	    btnRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animAlpha);
				randomCard();
			}
		});
	    

       setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
    public void onBackPressed()
	{
		DeckOfLensesActivity.bInCardPagerActivity = false;
		finish();
	}
	

	private class ScreenSliderPagerAdapter 
	extends SmartFragmentStatePagerAdapter {
		public GalleryAdapter galleryAdapter;
		
		public ScreenSliderPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each call makes a new fragment that carries only its position; CardFragment looks up
			// the card data itself later.
			return CardFragment.newInstance(position, galleryAdapter);
		}
		@Override
		public int getCount() {
			return galleryAdapter.getCount();
		}

	}
	
	public void randomCard() {
		// Taps within 750 ms of the last accepted jump are ignored: after a jump at 10000 ms, a
		// tap at 10500 does nothing and one at 10751 jumps.
		if (SystemClock.uptimeMillis() > lastRandomTime + 750) {
			int nItems = lensAdapter.getCount();
			// nextInt picks 0 to nItems-1 and rejects a count of zero.
			viewPager.setCurrentItem(sRandGen.nextInt(nItems));
			DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_SWIPE_RANDOM);
			lastRandomTime = SystemClock.uptimeMillis();
		}	 
	}

}
