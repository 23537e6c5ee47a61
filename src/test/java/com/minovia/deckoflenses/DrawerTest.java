/*
 * Checks the list screen's side drawer: the more button and its version label, and how its link
 * buttons change background and text colour when pressed and go back on resume. It also checks the
 * browser links the drawer opens, the feedback email, and the four-page how-to screen with its own
 * links. URLs are read from the view intents that the activity starts, so each check uses up one
 * started intent.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The side drawer, its links, feedback and the how-to screen. */
public class DrawerTest extends AppHost {

	/**
	 * Backgrounds are compared by the resource id a drawable was created from, so the selected and
	 * plain states differ by id.
	 */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static String openedUrl(Activity activity, int button) {
		return openedUrl(activity.getWindow().getDecorView(), activity, button);
	}

	/** Taps the button on {@code page} and returns the URL that {@code list} opened with it. */
	static String openedUrl(View page, Activity list, int button) {
		page.findViewById(button).performClick();
		// The intent is always read from list's record, even when page belongs to another screen;
		// the how-to test relies on that returning the intent the page's button started.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void moreButtonOpensAndClosesTheDrawerAndResumeResetsItsButtons() throws Exception {
		ActivityController<? extends Activity> controller = launchController();
		Activity activity = controller.get();
		View version = activity.findViewById(R.id.lblVersion);
		// The label shows AppVersion and is hidden until more opens the drawer; the card-list
		// button closes it, and two presses of more open it and close it again.
		assertEquals(DeckOfLensesActivity.AppVersion, ((TextView) version).getText().toString());
		assertTrue(!version.isShown());
		ListScreenTest.tap(activity, R.id.moreButton);
		assertTrue(version.isShown());
		ListScreenTest.tap(activity, R.id.btnCardList);
		assertTrue(!version.isShown());
		ListScreenTest.tap(activity, R.id.moreButton);
		ListScreenTest.tap(activity, R.id.moreButton);
		assertTrue(!version.isShown());

		Button book = (Button) activity.findViewById(R.id.btnGetBook);
		book.performClick();
		// A pressed link switches to its selected background and black text; pause then resume
		// brings back the plain background and white text, while the card-list button keeps its
		// selected background.
		assertEquals(R.drawable.menu_book_s, background(book));
		assertEquals(Color.BLACK, book.getCurrentTextColor());
		controller.pause().resume();
		assertEquals(R.drawable.menu_book, background(book));
		assertEquals(Color.WHITE, book.getCurrentTextColor());
		assertEquals(R.drawable.menu_cardlist_s, background(activity.findViewById(R.id.btnCardList)));
	}

	@Test
	public void drawerLinksOpenTheBrowser() throws Exception {
		Activity activity = launch();
		// Each link starts a view intent with its URL; the last link also keeps its selected
		// background after the press.
		assertEquals(DeckOfLensesActivity.BookURL, openedUrl(activity, R.id.btnGetBook));
		assertEquals(DeckOfLensesActivity.CardURL, openedUrl(activity, R.id.btnGetCards));
		assertEquals("http://www.designer.example", openedUrl(activity, R.id.btnJesseSchell));
		assertEquals("http://www.studio.example", openedUrl(activity, R.id.btnMinoVia));
		assertEquals(R.drawable.menu_minovia_s, background(activity.findViewById(R.id.btnMinoVia)));
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanLocaleOpensTheKoreanBook() throws Exception {
		Activity activity = launch();
		// Under the ko qualifier, both the drawer's book button and the one on the fourth how-to
		// page use the Korean book URL.
		assertEquals(DeckOfLensesActivity.BookURLKorean, openedUrl(activity, R.id.btnGetBook));
		HowToUseActivity howTo = openHowTo(activity);
		ViewPager pager = CardPagerTest.pager(howTo);
		// Jumping straight to page 3, then idling, lets the pager make that page's view.
		pager.setCurrentItem(3);
		idle();
		assertEquals(DeckOfLensesActivity.BookURLKorean, openedUrl(CardPagerTest.currentCard(pager), activity, R.id.btnGetBook));
	}

	@Test
	public void feedbackOffersAnEmailToSupport() throws Exception {
		Activity activity = launch();
		activity.findViewById(R.id.btnGiveFeedback).performClick();
		// Feedback starts a chooser that wraps a SENDTO mail with the support address, a subject
		// and a body that holds the app version and ends with the closing question.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("support@studio.example", email.getData().getSchemeSpecificPart());
		assertEquals("Deck of Lenses support", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("App Version: " + DeckOfLensesActivity.AppVersion));
		assertTrue(body.endsWith("How can we help you?\n"));
	}

	HowToUseActivity openHowTo(Activity list) throws Exception {
		list.findViewById(R.id.btnHowToUse).performClick();
		return follow(list);
	}

	@Test
	public void howToShowsFourPagesWithLinksAndCloses() throws Exception {
		Activity list = launch();
		HowToUseActivity activity = openHowTo(list);
		ViewPager pager = CardPagerTest.pager(activity);
		// Four pages, each checked and then swiped; image resources are found by name, and the
		// swipe on the last page leaves it showing, so its book and card links are read from it.
		assertEquals(4, pager.getAdapter().getCount());
		String[] images = {"howto1", "howto2", "howto3", "howto4nb"};
		for (int page = 0; page < 4; page++) {
			assertEquals(page, pager.getCurrentItem());
			View view = CardPagerTest.currentCard(pager);
			assertEquals(list.getResources().getIdentifier(images[page], "drawable", list.getPackageName()), ListScreenTest.image((ImageView) view.findViewById(R.id.image)));
			CardPagerTest.swipeLeft(pager);
		}
		View last = CardPagerTest.currentCard(pager);
		assertEquals(DeckOfLensesActivity.BookURL, openedUrl(last, list, R.id.btnGetBook));
		assertEquals(DeckOfLensesActivity.CardURL, openedUrl(last, list, R.id.btnGetCards));

		// Exit and the back key both finish the screen, and it can be opened again after each.
		activity.findViewById(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());
		HowToUseActivity again = openHowTo(list);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		openHowTo(list);
	}
}
