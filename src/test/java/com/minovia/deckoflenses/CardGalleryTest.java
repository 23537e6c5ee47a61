/*
 * Drives the card gallery screen opened from the list. It checks the lens the gallery starts on,
 * the options menu's next, previous, random and about items, and the back key, and then whether
 * the gallery claims a touch move depending on its direction. Screens are opened by calling the
 * list's startCardActivity directly and following the intent that it starts.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The card gallery. */
public class CardGalleryTest extends AppHost {

	CardActivity open(DeckOfLensesActivity list, int position) throws Exception {
		Lens lens = (Lens) list.getListAdapter().getItem(position);
		// startCardActivity takes the zero-based card index and the list position; position 2
		// holds index 12, so this passes 11 and 2.
		list.startCardActivity(lens.getIndex() - 1, position);
		return follow(list);
	}

	static String shown(Gallery gallery) {
		return CardPagerTest.text(gallery.getSelectedView(), R.id.cardIndex);
	}

	static void choose(CardActivity activity, int item) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The item is found by id in Robolectric's recorded options menu and run as if tapped,
		// then the loopers are drained.
		menu.performIdentifierAction(menu.findItem(item).getItemId(), 0);
		idle();
	}

	@Test
	public void galleryOpensAtTheLensAndItsMenuMoves() throws Exception {
		DeckOfLensesActivity list = launch();
		CardActivity activity = open(list, 2);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery1);
		assertTrue(gallery instanceof CardGallery);
		assertEquals("12", shown(gallery));

		choose(activity, CardActivity.OPTION_NEXT_CARD);
		// From index 12 the next item lands on 20, the next entry of the seven-lens data.
		assertEquals("20", shown(gallery));
		for (int i = 0; i < 5; i++)
			choose(activity, CardActivity.OPTION_PREV_CARD);
		assertEquals(0, gallery.getSelectedItemPosition());
		gallery.setSelection(6);
		// Position 6 is the last of the seven lenses; next leaves it there rather than wrapping to
		// the first.
		choose(activity, CardActivity.OPTION_NEXT_CARD);
		assertEquals(6, gallery.getSelectedItemPosition());

		// Seeding the shared generator makes the pick known: the assertion needs the menu to make
		// one nextInt draw bounded by the lens count.
		CardActivity.sRandGen.setSeed(5);
		choose(activity, CardActivity.OPTION_RAND_CARD);
		assertEquals(new Random(5).nextInt(LensListTest.INDICES.length), gallery.getSelectedItemPosition());

		choose(activity, CardActivity.OPTION_ABOUT);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About", shadowOf(about).getTitle().toString());

		// After back finishes this screen, a new one opened at position 5 must show 88, so no
		// selection is carried over from the closed gallery.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("88", shown((Gallery) open(list, 5).findViewById(R.id.gallery1)));
	}

	static boolean claims(CardGallery gallery, int action, float x, float y) {
		// The event is built with time 0 and sent straight to onInterceptTouchEvent, so only the
		// gallery's own claim decision is tested.
		return gallery.onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void galleryClaimsHorizontalDragsAndLeavesVerticalOnes() throws Exception {
		CardGallery gallery = (CardGallery) open(launch(), 0).findViewById(R.id.gallery1);
		// The down only records the start point; a move of 40 across and 20 down is mostly
		// horizontal and is claimed, a later move 200 down is still claimed, and the up is not.
		assertFalse(claims(gallery, MotionEvent.ACTION_DOWN, 100, 100));
		assertTrue(claims(gallery, MotionEvent.ACTION_MOVE, 140, 120));
		assertTrue(claims(gallery, MotionEvent.ACTION_MOVE, 140, 300));
		assertFalse(claims(gallery, MotionEvent.ACTION_UP, 140, 300));

		// A new down starts over: a move of 20 across and 40 down is vertical and left alone, and
		// a later mostly horizontal move is still not claimed.
		assertFalse(claims(gallery, MotionEvent.ACTION_DOWN, 100, 100));
		assertFalse(claims(gallery, MotionEvent.ACTION_MOVE, 120, 140));
		assertFalse(claims(gallery, MotionEvent.ACTION_MOVE, 300, 140));
	}
}
