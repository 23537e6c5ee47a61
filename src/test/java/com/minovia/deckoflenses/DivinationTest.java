/*
 * Tests the divination screen. It deals four lenses face down into four slots, flips one on a tap,
 * opens a flipped card in the single-card screen, deals a new set and copes with a deck of fewer
 * than four. The two slot arrays pair each card frame with its back button by index. animate steps
 * the main looper's clock so that flip animations finish before anything is checked.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Divination and the single-card screen. */
public class DivinationTest extends AppHost {

	/**
	 * Slots run top-left, top-right, bottom-left, bottom-right; FRAMES[i] and BACKS[i] are the
	 * same slot.
	 */
	static final int[] FRAMES = {R.id.frameTL, R.id.frameTR, R.id.frameBL, R.id.frameBR};
	static final int[] BACKS = {R.id.btnCardTL, R.id.btnCardTR, R.id.btnCardBL, R.id.btnCardBR};

	/** Runs the screen's frame-by-frame animations, 16 ms a step, until nothing is scheduled. */
	static void animate() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each step moves the clock 16 ms and runs one task; the loop stops once the next
		// scheduled time reads zero, and the 1000-step cap ends an animation that keeps
		// rescheduling itself after 16 s of clock.
		for (int step = 0; step < 1000 && !main.getNextScheduledTaskTime().isZero(); step++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			main.runOneTask();
		}
	}

	DivinationActivity open(Activity list) throws Exception {
		list.findViewById(R.id.btnDivination).performClick();
		return follow(list);
	}

	static String dealt(Activity activity, int slot) {
		// A slot's title is read from its frame even while the card is face down, because the deal
		// fills the frame before it is shown.
		return CardPagerTest.text(activity.findViewById(FRAMES[slot]), R.id.cardTitle);
	}

	static Set<String> dealtSet(Activity activity) {
		Set<String> titles = new HashSet<String>();
		for (int slot = 0; slot < FRAMES.length; slot++)
			titles.add(dealt(activity, slot));
		return titles;
	}

	static Set<String> titles(Activity list) {
		Set<String> titles = new HashSet<String>();
		for (Lens lens : ((DeckOfLensesApplication) list.getApplication()).masterLensList)
			titles.add(lens.getTitle());
		return titles;
	}

	@Test
	public void dealsFourLensesThatFlipOpenAndDealsAgain() throws Exception {
		Activity list = launch();
		DivinationActivity activity = open(list);
		Set<String> first = dealtSet(activity);
		// Four distinct titles, all found in the master list, show that one deal never repeats a
		// lens.
		assertEquals(4, first.size());
		assertTrue(titles(list).containsAll(first));
		// the scroll view's contents, a layout's leaves, are dealt at half size
		assertEquals(0.5f, activity.findViewById(FRAMES[0]).findViewById(R.id.cardImage).getScaleY(), 0f);
		for (int slot = 0; slot < FRAMES.length; slot++) {
			// Before any flip, each back is visible and each frame invisible.
			assertEquals(View.VISIBLE, activity.findViewById(BACKS[slot]).getVisibility());
			assertEquals(View.INVISIBLE, activity.findViewById(FRAMES[slot]).getVisibility());
		}

		activity.findViewById(R.id.btnCardTR).performClick();
		// A tap on the top-right back starts a flip; after the animation the back is hidden and
		// the frame is shown at full horizontal scale.
		animate();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnCardTR).getVisibility());
		View card = activity.findViewById(R.id.frameTR);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(1f, card.getScaleX(), 0f);

		((ViewGroup) card).getChildAt(0).performClick();
		// The tap on the flipped frame's first child started the single-card screen, which must
		// show slot 1's lens.
		SingleCardActivity single = follow(activity);
		assertEquals(dealt(activity, 1), CardPagerTest.text(single.findViewById(R.id.cardArea), R.id.cardTitle));

		// New set turns every card face down again and deals four distinct lenses into the same
		// frame views.
		activity.findViewById(R.id.btnNewSet).performClick();
		animate();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCardTR).getVisibility());
		assertEquals(View.INVISIBLE, card.getVisibility());
		assertEquals(4, dealtSet(activity).size());

		// The back button and the back key both finish the screen, and it opens again after each.
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
		DivinationActivity again = open(list);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		open(list);
	}

	@Test
	public void singleCardClosesByButtonCardTapAndBackKey() throws Exception {
		DivinationActivity activity = open(launch());
		// Slot i is closed by closers[i]: the back button, a tap on the card area, and 0, which
		// stands for the back key.
		int[] closers = {R.id.btnBack, R.id.relativeLayout1, 0};
		for (int slot = 0; slot < closers.length; slot++) {
			activity.findViewById(BACKS[slot]).performClick();
			animate();
			((ViewGroup) activity.findViewById(FRAMES[slot])).getChildAt(0).performClick();
			SingleCardActivity single = follow(activity);
			assertEquals(dealt(activity, slot), CardPagerTest.text(single.findViewById(R.id.cardArea), R.id.cardTitle));
			if (closers[slot] == 0)
				single.onBackPressed();
			else
				single.findViewById(closers[slot]).performClick();
			assertTrue(single.isFinishing());
		}
	}

	@Test
	public void aDeckSmallerThanFourDealsEachLensOnceThenStops() throws Exception {
		Activity list = launch();
		List<Lens> lenses = ((DeckOfLensesApplication) list.getApplication()).masterLensList;
		// Cutting the shared master list in place to three lenses leaves the fourth slot with
		// nothing to deal.
		lenses.subList(3, lenses.size()).clear();
		DivinationActivity activity = open(list);
		Set<String> dealt = new HashSet<String>();
		for (int slot = 0; slot < 3; slot++)
			dealt.add(dealt(activity, slot));
		assertEquals(titles(list), dealt);
		// The fourth slot's title stays empty and a tap on its back does not show its frame, so an
		// undealt slot never flips open.
		assertEquals("", dealt(activity, 3));
		activity.findViewById(R.id.btnCardBR).performClick();
		animate();
		assertFalse(activity.findViewById(R.id.frameBR).getVisibility() == View.VISIBLE);
	}
}
