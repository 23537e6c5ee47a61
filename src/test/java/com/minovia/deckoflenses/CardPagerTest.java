/*
 * Checks the pager of full cards that a tap on a list row opens. It must start at the tapped
 * position, fill the card's text, image, suits and questions, swipe to the next lens, and show the
 * infinity image on the last lens. It must also pass a favourite back to the list, close by either
 * back control, and limit how often its random button acts. The helpers here are reused by other
 * tests to find a pager, the view of its current page and a view's text, and to fake a swipe.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** The card pager opened from a row, and the full card. */
public class CardPagerTest extends AppHost {

	static CardPagerActivity openFromRow(AppHost test, DeckOfLensesActivity list, int position) throws Exception {
		// The click goes through the list's item-click path with the visible row view, so the row
		// must be on screen; idle lets the list finish its work before the intent is read.
		list.getListView().performItemClick(ListScreenTest.shownRow(list, position), position, position);
		idle();
		return test.follow(list);
	}

	static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	static View currentCard(ViewPager pager) {
		// A state pager adapter returns the fragment it already made for a position instead of a
		// new one, so this is the view on screen.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	static void swipeLeft(View view) {
		// Five touches 20 ms apart move from x 300 to 20 along the middle of the view, a 280 px
		// drag to the left; the first is down, the last up, the rest moves.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float[] xs = {300, 250, 150, 60, 20};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		idle();
	}

	@Test
	public void pagerShowsTheFullCardOfTheOpenedLensAndSwipesToTheNext() throws Exception {
		CardPagerActivity activity = openFromRow(this, launch(), 1);
		ViewPager pager = pager(activity);
		// The pager holds every lens of the seven-lens data and opens at the tapped row's
		// position.
		assertEquals(LensListTest.INDICES.length, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View card = currentCard(pager);
		assertEquals("7", text(card, R.id.cardIndex));
		assertEquals("The Lens of the Second Visit", text(card, R.id.cardTitle));
		assertTrue(text(card, R.id.descText).startsWith("A game that is played once"));
		assertEquals("Illustrated by Tomas Reyes", text(card, R.id.cardArtist));
		// The full image resource is found by name from the zero-padded index, lens_full007 for
		// index 7, and compared by resource id.
		assertEquals(activity.getResources().getIdentifier("lens_full007", "drawable", activity.getPackageName()),
				ListScreenTest.image((ImageView) card.findViewById(R.id.cardImage)));
		ViewGroup suits = (ViewGroup) card.findViewById(R.id.cardSuitLayout);
		// Lens 7 has two suits, player then experience, each as its own image child in that order.
		assertEquals(2, suits.getChildCount());
		assertEquals(R.drawable.suit_player, ListScreenTest.image((ImageView) suits.getChildAt(0)));
		assertEquals(R.drawable.suit_experience, ListScreenTest.image((ImageView) suits.getChildAt(1)));
		ViewGroup questions = (ViewGroup) card.findViewById(R.id.questLayout);
		// Three children: the first holds the question text and the third is an image view.
		assertEquals(3, questions.getChildCount());
		assertEquals("What is new for a player who comes back?", text(questions.getChildAt(0), R.id.message_view));
		assertTrue(questions.getChildAt(2) instanceof ImageView);

		// One left swipe moves from position 1 to 2, the lens with index 12.
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("12", text(currentCard(pager), R.id.cardIndex));
	}

	@Test
	public void lastCardShowsTheInfinityImage() throws Exception {
		DeckOfLensesActivity list = launch();
		// Selecting the last row scrolls it into view so that shownRow can find its child view.
		list.getListView().setSelection(6);
		idle();
		View card = currentCard(pager(openFromRow(this, list, 6)));
		// Index 113, the last lens, shows the infinity image and hides its number with INVISIBLE,
		// which keeps the number's space.
		assertEquals(View.VISIBLE, card.findViewById(R.id.imgInfinity).getVisibility());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.cardIndex).getVisibility());
	}

	@Test
	public void favouriteOnTheFullCardShowsOnTheList() throws Exception {
		ActivityController<? extends Activity> listController = launchController();
		DeckOfLensesActivity list = (DeckOfLensesActivity) listController.get();
		CardPagerActivity activity = openFromRow(this, list, 1);
		// The list is paused while the pager changes the favourite and resumed afterwards, so the
		// list's resume path must redraw the row with the new star.
		listController.pause();
		ImageView favourite = (ImageView) currentCard(pager(activity)).findViewById(R.id.btnFavorite);
		assertEquals(R.drawable.favorite, ListScreenTest.image(favourite));
		favourite.performClick();
		assertEquals(R.drawable.favorite_s, ListScreenTest.image(favourite));
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
		listController.resume();
		idle();
		assertEquals(R.drawable.favorite_s,
				ListScreenTest.image((ImageView) ListScreenTest.shownRow(list, 1).findViewById(R.id.cellFavButton)));
	}

	@Test
	public void backClosesThePagerAndLetsItOpenAgain() throws Exception {
		DeckOfLensesActivity list = launch();
		CardPagerActivity activity = openFromRow(this, list, 0);
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
		// A second open after back must work and start at the new row, so closing leaves nothing
		// that blocks the next open.
		CardPagerActivity again = openFromRow(this, list, 2);
		assertEquals(2, pager(again).getCurrentItem());
		again.onBackPressed();
		assertTrue(again.isFinishing());
		// The third open comes after a back-key close.
		assertNotNull(openFromRow(this, list, 3));
	}

	@Test
	public void randomButtonJumpsAtMostOncePer750ms() throws Exception {
		CardPagerActivity activity = openFromRow(this, launch(), 0);
		ViewPager pager = pager(activity);
		// The clock moves on a second first, so the first press comes more than 750 ms after
		// lastRandomTime, which the setup resets to 0.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		CardPagerActivity.sRandGen.setSeed(3);
		// A fresh Random with the same seed and bound predicts the pager's pick.
		int first = new Random(3).nextInt(LensListTest.INDICES.length);
		activity.findViewById(R.id.btnRandom).performClick();
		assertEquals(first, pager.getCurrentItem());

		// Finds a seed whose first pick differs from the first result, so that a second jump can
		// be seen.
		int seed = 0;
		while (new Random(seed).nextInt(LensListTest.INDICES.length) == first)
			seed++;
		CardPagerActivity.sRandGen.setSeed(seed);
		// At 700 ms after the first press the click is ignored and the pager stays put; at 800 ms
		// it jumps to the new seed's pick.
		ShadowSystemClock.advanceBy(Duration.ofMillis(700));
		activity.findViewById(R.id.btnRandom).performClick();
		assertEquals(first, pager.getCurrentItem());
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		activity.findViewById(R.id.btnRandom).performClick();
		assertFalse(first == pager.getCurrentItem());
	}
}
