/*
 * Tests the list screen as a user would use it. It covers favourites, which are kept per lens
 * across restarts and in a file, the favourites and suit filter buttons, and the sort popup and
 * options menu. It also covers the random button and the shake gesture, the highlight on the last
 * opened lens, and the title filter. Helpers read the lens indices the adapter shows now and the
 * visible row views, tap a view and idle, and open the options menu through real key events. Most
 * checks compare the filtered and sorted list with the indices of the seven-lens data.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** What the list screen does, tapped as a user would. */
public class ListScreenTest extends AppHost {

	/**
	 * Reads the adapter's current items, so the result reflects the active filter and sort rather
	 * than the raw data.
	 */
	static List<Integer> shown(Activity activity) {
		ListAdapter adapter = ((DeckOfLensesActivity) activity).getListAdapter();
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++)
			indices.add(((Lens) adapter.getItem(i)).getIndex());
		return indices;
	}

	static void tap(Activity activity, int id) {
		// The click is followed by idle, so any filtering it starts has finished before the test
		// reads the list.
		activity.findViewById(id).performClick();
		idle();
	}

	static View shownRow(DeckOfLensesActivity activity, int position) {
		ListView list = activity.getListView();
		// A ListView's children are only its visible rows, so the position is offset by the first
		// visible one; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int image(ImageView view) {
		// Drawables are compared by the resource id Robolectric records for them.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static void favourite(DeckOfLensesActivity activity, int position) {
		// The star is tapped on the visible row, so the row must be on screen.
		shownRow(activity, position).findViewById(R.id.cellFavButton).performClick();
	}

	@Test
	public void favouriteFromARowIsKeptAcrossRestarts() throws Exception {
		ActivityController<? extends Activity> controller = launchController();
		DeckOfLensesActivity activity = (DeckOfLensesActivity) controller.get();
		favourite(activity, 1);
		// Position 1 is lens 7, and Favorites is indexed by lens index minus one, so this is slot
		// 6.
		assertTrue(LensAdapter.Favorites[6]);
		assertEquals(R.drawable.favorite_s, image((ImageView) shownRow(activity, 1).findViewById(R.id.cellFavButton)));
		// After a full destroy and a fresh launch, the restarted screen's row must show the star
		// again.
		controller.pause().stop().destroy();

		DeckOfLensesActivity restarted = launch();
		assertTrue(LensAdapter.Favorites[6]);
		assertFalse(LensAdapter.Favorites[0]);
		assertEquals(R.drawable.favorite_s, image((ImageView) shownRow(restarted, 1).findViewById(R.id.cellFavButton)));
	}

	@Test
	public void favouritesButtonShowsOnlyFavouritesAndCombinesWithSuits() throws Exception {
		DeckOfLensesActivity activity = launch();
		// Lenses 7 and 12 get stars; the favourites button then shows only them.
		favourite(activity, 1);
		favourite(activity, 2);
		tap(activity, R.id.favoritesButton);
		assertEquals(Arrays.asList(7, 12), shown(activity));
		assertEquals(R.drawable.top_nav_favorites_s, image((ImageView) activity.findViewById(R.id.favoritesButton)));
		// Adding the player suit leaves 7, so both filters apply at once; turning favourites off
		// leaves player alone, which shows 7 and 88.
		tap(activity, R.id.playerButton);
		assertEquals(Arrays.asList(7), shown(activity));
		tap(activity, R.id.favoritesButton);
		assertEquals(Arrays.asList(7, 88), shown(activity));
		assertEquals(R.drawable.top_nav_favorites, image((ImageView) activity.findViewById(R.id.favoritesButton)));
	}

	@Test
	public void suitButtonsToggleTheirSuitAndTint() throws Exception {
		DeckOfLensesActivity activity = launch();
		ImageButton designer = (ImageButton) activity.findViewById(R.id.designerButton);
		// The designer suit alone shows 45 and 113 and tints its button orange; adding experience
		// shows lenses with either suit.
		tap(activity, R.id.designerButton);
		assertEquals(Arrays.asList(45, 113), shown(activity));
		int orange = activity.getResources().getColor(R.color.border_orange);
		assertEquals(new PorterDuffColorFilter(orange, PorterDuff.Mode.SRC_ATOP), designer.getColorFilter());
		tap(activity, R.id.experienceButton);
		assertEquals(Arrays.asList(1, 7, 45, 113), shown(activity));
		// Removing designer leaves 1 and 7 and sets its tint back to grey; removing the last suit
		// shows all seven, as no chosen suit means no suit filter.
		tap(activity, R.id.designerButton);
		assertEquals(Arrays.asList(1, 7), shown(activity));
		assertEquals(new PorterDuffColorFilter(Color.argb(0xff, 0x76, 0x79, 0x85), PorterDuff.Mode.SRC_ATOP),
				designer.getColorFilter());
		tap(activity, R.id.experienceButton);
		assertEquals(LensListTest.INDICES.length, shown(activity).size());
	}

	@Test
	public void sortPopupOrdersTheListAndSetsTheIcon() throws Exception {
		DeckOfLensesActivity activity = launch();
		tap(activity, R.id.sortButton);
		View popup = activity.popupWindowSort.getContentView();
		assertTrue(activity.popupWindowSort.isShowing());

		popup.findViewById(R.id.btnSortAlpha).performClick();
		// Sorting the seven titles alphabetically gives 45, 12, 113, 1, 7, 88, 20, and the popup
		// hides itself after a choice.
		idle();
		assertEquals(Arrays.asList(45, 12, 113, 1, 7, 88, 20), shown(activity));
		ImageView sort = (ImageView) activity.findViewById(R.id.sortButton);
		assertEquals(R.drawable.top_nav_sort_alphabetical, image(sort));
		assertEquals(View.INVISIBLE, popup.getVisibility());

		tap(activity, R.id.sortButton);
		popup.findViewById(R.id.btnSortShuffle).performClick();
		idle();
		List<Integer> shuffled = shown(activity);
		// Shuffle orders lenses by their CardBuilder.RandCards value, looked up by index minus
		// one, so each entry's value must exceed the one before it.
		for (int i = 1; i < shuffled.size(); i++)
			assertTrue(CardBuilder.RandCards[shuffled.get(i - 1) - 1] < CardBuilder.RandCards[shuffled.get(i) - 1]);
		assertEquals(R.drawable.top_nav_sort_shuffle, image(sort));

		tap(activity, R.id.sortButton);
		popup.findViewById(R.id.btnSortNumber).performClick();
		idle();
		// Number order brings back the data order and the numerical icon.
		assertEquals(Arrays.asList(1, 7, 12, 20, 45, 88, 113), shown(activity));
		assertEquals(R.drawable.top_nav_sort_numerical, image(sort));
	}

	static void assertOpensPagerAtShownLens(DeckOfLensesActivity activity) {
		// The pager intent must carry the zero-based card index of the lens at nCurListPosition,
		// and the pager must share the list's adapter, so both screens see the same filtered list.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CardPagerActivity.class.getName(), next.getComponent().getClassName());
		Lens lens = (Lens) activity.getListAdapter().getItem(CardPagerActivity.nCurListPosition);
		assertEquals(lens.getIndex() - 1, next.getIntExtra("cardIndex", -1));
		assertEquals(activity.getListAdapter(), CardPagerActivity.lensAdapter);
	}

	@Test
	public void randomButtonOpensALensOfTheFilteredListAndNothingWhenEmpty() throws Exception {
		DeckOfLensesActivity activity = launch();
		// The game suit leaves 12 and 88, so a random pick must be one of them.
		tap(activity, R.id.gameButton);
		tap(activity, R.id.randomButton);
		assertOpensPagerAtShownLens(activity);
		assertTrue(Arrays.asList(12, 88).contains(CardPagerActivity.lensAdapter.getItem(CardPagerActivity.nCurListPosition).getIndex()));

		// The pager is never built here, so its flag is cleared by hand; with favourites on top of
		// game and nothing starred the list is empty, and random then starts nothing.
		DeckOfLensesActivity.bInCardPagerActivity = false;
		tap(activity, R.id.favoritesButton);
		tap(activity, R.id.randomButton);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The shake detector reads the wall clock, so the pauses are real. */
	static void shake(SensorManager sensors, Sensor accelerometer, long pauseMillis, float... xs) throws Exception {
		for (float x : xs) {
			// Each reading is sent after a real sleep; the timestamp is 0 because the detector
			// reads the wall clock, not the event's time.
			Thread.sleep(pauseMillis);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setTimestamp(0).setValues(new float[] {x, 0, 0}).build());
		}
	}

	@Test
	public void shakeOpensARandomLensWithinItsLimits() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		DeckOfLensesActivity activity = launch();

		// weak changes, and strong ones too far apart, start nothing
		shake(sensors, accelerometer, 0, 5, -4, 5, -4);
		shake(sensors, accelerometer, 210, 12, -12, 12);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Three swings of 24 with no pause between them open the pager at a lens of the shown
		// list.
		shake(sensors, accelerometer, 0, -12, 12, -12);
		assertOpensPagerAtShownLens(activity);
	}

	@Test
	public void openingALensHighlightsItAndIsKeptAcrossRestarts() throws Exception {
		ActivityController<? extends Activity> controller = launchController();
		DeckOfLensesActivity activity = (DeckOfLensesActivity) controller.get();
		ListView list = activity.getListView();
		// Clicking row 2, lens 12, records 12 as lastSelected, opens the pager at that position
		// and paints the row orange.
		list.performItemClick(shownRow(activity, 2), 2, 2);
		idle();
		assertEquals(12, DeckOfLensesActivity.lastSelected);
		assertOpensPagerAtShownLens(activity);
		assertEquals(2, CardPagerActivity.nCurListPosition);
		int orange = activity.getResources().getColor(R.color.text_background_orange);
		assertEquals(orange, ((ColorDrawable) shownRow(activity, 2).getBackground()).getColor());
		controller.pause().stop().destroy();

		// lastSelected is cleared before the relaunch, so reading 12 again shows it is restored on
		// launch; other rows keep the list background.
		DeckOfLensesActivity.lastSelected = -1;
		DeckOfLensesActivity restarted = launch();
		assertEquals(12, DeckOfLensesActivity.lastSelected);
		assertEquals(orange, ((ColorDrawable) shownRow(restarted, 2).getBackground()).getColor());
		assertEquals(restarted.getResources().getColor(R.color.list_background),
				((ColorDrawable) shownRow(restarted, 1).getBackground()).getColor());
	}

	/** Presses the menu key as the system delivers it and returns the menu panel's list. */
	static ListView openMenu(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Down and up go to the decor view as the system sends them, so the activity's menu panel
		// opens in its own window.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The panel is the most recently added window, and its first child is taken as the menu's
		// list.
		return (ListView) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
	}

	static List<String> titles(ListView menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++)
			titles.add(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString());
		return titles;
	}

	static void choose(ListView menu, String title) {
		int position = titles(menu).indexOf(title);
		// The item click uses the visible child at the title's position, which runs that menu
		// item.
		menu.performItemClick(menu.getChildAt(position), position, position);
		idle();
	}

	@Test
	public void optionsMenuSortsAndOffersSuitSelectorRandomAndAbout() throws Exception {
		DeckOfLensesActivity activity = launch();
		ListView menu = openMenu(activity);
		// The first item toggles: after sorting by title it reads Sort by number.
		assertEquals(Arrays.asList("Sort by title", "View by suit", "Random card", "About"), titles(menu));
		choose(menu, "Sort by title");
		assertEquals(Arrays.asList(45, 12, 113, 1, 7, 88, 20), shown(activity));
		assertEquals(R.drawable.top_nav_sort_alphabetical, image((ImageView) activity.findViewById(R.id.sortButton)));
		menu = openMenu(activity);
		assertEquals("Sort by number", titles(menu).get(0));

		choose(menu, "View by suit");
		// Item 4 of the suit dialog sets nSuitSortOption to 4, which maps to the game suit and
		// leaves 12 and 88; a fresh launch shows the same two.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		idle();
		assertEquals(4, DeckOfLensesActivity.nSuitSortOption);
		assertEquals(4, DeckOfLensesActivity.getPrimaryFilterItem(SuitFilters.FILTER_GAME));
		assertEquals(Arrays.asList(12, 88), shown(activity));
		assertEquals(Arrays.asList(12, 88), shown(launch()));

		choose(openMenu(activity), "Random card");
		assertOpensPagerAtShownLens(activity);
		choose(openMenu(activity), "About");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the sort popup, used while the menu is closed, still sets the item the menu offers next
		tap(activity, R.id.sortButton);
		activity.popupWindowSort.getContentView().findViewById(R.id.btnSortNumber).performClick();
		idle();
		assertEquals("Sort by title", titles(openMenu(activity)).get(0));
	}

	@Test
	public void titleFilterKeepsMatchingTitlesUnderTheSuitFilter() throws Exception {
		DeckOfLensesActivity activity = launch();
		LensAdapter adapter = (LensAdapter) activity.getListAdapter();
		// Title filtering runs on a background looper, so idle is needed before reading; case is
		// ignored, as SHARED finds 88.
		adapter.getFilter().filter("SHARED");
		idle();
		assertEquals(Arrays.asList(88), shown(activity));
		tap(activity, R.id.processButton);
		// With the process suit on, the text keeps only 20, so the title filter works inside the
		// suit filter.
		adapter.getFilter().filter("lens of the s");
		idle();
		assertEquals(Arrays.asList(20), shown(activity));
	}

	@Test
	public void suitFilterMatchesAnyChosenSuit() {
		Lens lens = new Lens();
		// A lens with player and game suits passes the all filter, its own suit, and any mask that
		// shares one of its bits; it fails a mask made only of other suits.
		lens.addSuit(Lens.LENS_SUIT_PLAYER);
		lens.addSuit(Lens.LENS_SUIT_GAME);
		assertTrue(lens.checkSuitFilter(SuitFilters.FILTER_ALL));
		assertTrue(lens.checkSuitFilter(SuitFilters.FILTER_GAME));
		assertTrue(lens.checkSuitFilter(SuitFilters.FILTER_DESIGNER | SuitFilters.FILTER_PLAYER));
		assertFalse(lens.checkSuitFilter(SuitFilters.FILTER_DESIGNER | SuitFilters.FILTER_EXPERIENCE | SuitFilters.FILTER_PROCESS));
	}

	@Test
	public void actionClicksLeaveTheSuitFilter() throws Exception {
		DeckOfLensesActivity activity = launch();
		// toggleFilterFlag returns true when it turns a flag on; the player flag stays on through
		// the random click, so the next player click turns it off.
		assertTrue(activity.toggleFilterFlag(DeckOfLensesActivity.MenuClick.MC_PLAYER));
		assertTrue(activity.toggleFilterFlag(DeckOfLensesActivity.MenuClick.MC_RANDOM));
		assertFalse(activity.toggleFilterFlag(DeckOfLensesActivity.MenuClick.MC_PLAYER));
		assertTrue(activity.toggleFilterFlag(DeckOfLensesActivity.MenuClick.MC_GAME));
		// With game on, favourites toggled on and then off leaves the game lenses 12 and 88.
		tap(activity, R.id.favoritesButton);
		tap(activity, R.id.favoritesButton);
		assertEquals(Arrays.asList(12, 88), shown(activity));
	}

	@Test
	public void shortFavouritesFileReadsTheRestAsNotFavourite() throws Exception {
		// Only four bytes are written before launch, so every lens after the fourth has no entry
		// in the file.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorites.dat");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 0, 2, 1});
		}
		launch();
		assertTrue(LensAdapter.Favorites[0]);
		assertFalse(LensAdapter.Favorites[2]);
		assertTrue(LensAdapter.Favorites[3]);
		// Slot 112, far past the file's end, must read as not favourite.
		assertFalse(LensAdapter.Favorites[112]);
	}
}
