/*
 * Shared Robolectric base for the app's tests. Before every test it puts back the static flags
 * that the activities keep between screens. Its helpers launch the activity that the manifest
 * marks as launcher and follow each started intent into a new, fully set-up activity. Every launch
 * and follow ends by draining the loopers, so tests check state only after posted work has run. A
 * test may follow an activity only after that activity has started one, because reading the next
 * started intent removes it.
 */
package com.minovia.deckoflenses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Android host's part, for the start and the tests: each run is a fresh app process, the
 * media player gets a media info provider (each sound lasts 120 ms), and the app
 * opens at the launcher activity that the manifest names. Activities that the app starts are
 * followed through their started intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	@Before
	public void freshProcess() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120, 0));
		// Statics outlive activities and stay alive between tests in one JVM, so each is set back
		// to a start value here; a missed one would carry one test's screen state into the next.
		DeckOfLensesActivity.lastSelected = -1;
		DeckOfLensesActivity.bInCardActivity = false;
		DeckOfLensesActivity.bInHowToUseActivity = false;
		DeckOfLensesActivity.bInCardPagerActivity = false;
		DeckOfLensesActivity.bInDivinationActivity = false;
		DeckOfLensesActivity.bSortMenuDisplayed = false;
		DeckOfLensesActivity.bCardListSelected = true;
		DeckOfLensesActivity.nSuitSortOption = -1;
		// The filter mode is reset through its setter on a bare instance that is never attached or
		// started.
		new DeckOfLensesActivity().setFilterMode(SuitFilters.FILTER_ALL);
		DivinationActivity.bInSingleCardActivity = false;
		CardPagerActivity.lastRandomTime = 0;
	}

	/** Starts the app as Android's launcher does and returns its controller. */
	protected ActivityController<? extends Activity> launchController() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test starts whatever activity
		// the manifest names instead of naming a class itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start, post-create, resume and visible; the
		// class is loaded by reflection from the intent's component.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		idle();
		return controller;
	}

	protected DeckOfLensesActivity launch() throws Exception {
		return (DeckOfLensesActivity) launchController().get();
	}

	/** Creates, starts and resumes the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> followController(Activity from) throws Exception {
		// Takes the next intent recorded for from and removes it from Robolectric's record, so
		// reading it twice for one start gets null and fails on getComponent.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The cast is unchecked; if the caller's T does not match the started class, a
		// ClassCastException comes at the caller's assignment.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		idle();
		return controller;
	}

	protected <T extends Activity> T follow(Activity from) throws Exception {
		return this.<T>followController(from).get();
	}

	/** Lets background loopers (the list's filter) finish, then runs what they posted. */
	protected static void idle() {
		// Background loopers run first because their work posts results to the main looper, which
		// runs last so those results land before the test goes on.
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper())
				shadowOf(looper).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
