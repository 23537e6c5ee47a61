/*
 * Shows the lens cards from the application's master list in a ListActivity and lets the user sort
 * them (by number, alphabetically or shuffled), filter them by a suit bitmask, limit them to
 * favorites, and open a random card from a button, the options menu or a shake of the device. The
 * top-bar controls change shared state (filterMode, bFavorites, the master list order), push it
 * into the LensAdapter, and then call filter("") so the visible rows are rebuilt. Other screens
 * get the adapter through static fields, and static guard flags stop a screen from being opened
 * twice. The lifecycle methods register the accelerometer listener and unregister it on pause,
 * load favorites and the last card in onCreate, and save them on pause and stop.
 */
package com.minovia.deckoflenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Locale;

public class DeckOfLensesActivity extends ListActivity implements
		SensorEventListener {

	public static String AppVersion = "ver 2.11 r1";

	/**
	 * onCreate uses BookURLKorean in place of this link when the default locale language is ko.
	 */
	public static String BookURL = "http://www.amazon.com/The-Art-Game-Design-Edition/dp/1466598646/ref=dp_db_title_bk";
	public static String BookURLKorean = "http://www.yes24.com/24/goods/24417978?scode=032&OzSrank=2";
	public static String CardURL = "http://www.amazon.com/The-Art-Game-Design-Lenses/dp/0615218288/ref=pb_bxgy_b_img_y";
	public static String CardURLKorean = "http://www.amazon.com/The-Art-Game-Design-Lenses/dp/0615218288/ref=pb_bxgy_b_img_y";

	public static int NUM_CARDS = 113;

	/**
	 * onCreate points both activity and mainActivity at the current instance, so other classes can
	 * reach this screen through a static reference.
	 */
	public static Activity activity;
	public static SoundManager sfx = new SoundManager();
	public static Activity mainActivity;
	/**
	 * One-based index of the lens last opened from the list, or -1 for none. onCreate restores it
	 * from the adapter's saved active card, and onPause saves it back.
	 */
	public static int lastSelected = -1;
	/**
	 * These are launch guards. Each start method sets its flag before it starts the matching
	 * screen, and it ignores further calls while the flag stays true, so a double tap cannot open
	 * a screen twice.
	 */
	static boolean bInCardActivity = false;
	static boolean bInWebViewer = false;
	static boolean bInHowToUseActivity = false;
	static boolean bInCardPagerActivity = false;
	static boolean bInDivinationActivity = false;
	/**
	 * True while the master list is in card-number order. onCreateOptionsMenu reads it to decide
	 * which sort option to show.
	 */
	static boolean bIsIndexSorted = true;
	static boolean bSortMenuDisplayed = false;
	static boolean bCardListSelected = true;
	/**
	 * Position picked in the suit selector dialog, or -1 until one is picked. Because it is
	 * static, it outlives a recreated activity.
	 */
	static int nSuitSortOption = -1;

	/**
	 * Menu item ids, shared by onCreateOptionsMenu and onOptionsItemSelected.
	 */
	protected static final int OPTION_SORT_INDEX = 1;
	protected static final int OPTION_SORT_ALPHA = 2;
	protected static final int OPTION_FILTER_BY_SUIT = 3;
	protected static final int OPTION_RAND_CARD = 4;
	protected static final int OPTION_ABOUT = 5;

	private SimpleSideDrawer mNav;
	private AlertDialog mSuitSelectorAlert;
	private Dialog aboutDialog;
	/**
	 * The options menu as last built. onPanelClosed sets it to null, so the methods that change
	 * the sort options check for null first.
	 */
	private Menu mOptionsMenu;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Shake tracking state for onSensorChanged. A first-change time of zero means no shake is in
	 * progress.
	 */
	private long mFirstDirectionChangeTime = 0;
	private int mDirectionChangeCount = 0;
	private long mLastDirectionChangeTime;
	/**
	 * These readings are stored only at a counted direction change, not at every sensor event.
	 */
	private float lastX = 0, lastY = 0, lastZ = 0;
	
    /**
     * Thresholds for onSensorChanged. The force is a change in the summed accelerometer axes, and
     * the pause and total duration are milliseconds of wall-clock time.
     */
    private static final int MIN_FORCE = 10;
    private static final int MIN_DIRECTION_CHANGE = 3;
    private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;
    private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;


	/**
	 * Maps a position in the suit selector list to the SuitFilters flag the adapter uses. Position
	 * 0 means all suits, and a position that no case sets leaves the result at 0.
	 */
	public static int getSuitFilterForItem(int item) {
		int result = 0;

		switch (item) {
		case 0:
			result = SuitFilters.FILTER_ALL;
			break;
		case 1:
			result = SuitFilters.FILTER_EXPERIENCE;
			break;
		case 2:
			result = SuitFilters.FILTER_PLAYER;
			break;
		case 3:

			break;
		case 4:
			result = SuitFilters.FILTER_GAME;
			break;
		case 5:
			result = SuitFilters.FILTER_PROCESS;
			break;
		case 6:
			result = SuitFilters.FILTER_DESIGNER;
			break;
		}
		return result;
	}
	
	/**
	 * Does the reverse of getSuitFilterForItem: it returns the list position of the first flag
	 * found, checking in the order all, experience, player, game, process, designer. With no match
	 * it returns 0.
	 */
	public static int getPrimaryFilterItem(int filter) {
		int result = 0;
		
		if ((SuitFilters.FILTER_ALL & filter) != 0) result = 0;
		else if ((SuitFilters.FILTER_EXPERIENCE & filter) != 0) result = 1;
		else if ((SuitFilters.FILTER_PLAYER & filter) != 0) result = 2;
		else if ((SuitFilters.FILTER_GAME & filter) != 0) result = 4;
		else if ((SuitFilters.FILTER_PROCESS & filter) != 0) result = 5;
		else if ((SuitFilters.FILTER_DESIGNER & filter) != 0) result = 6;
		
		return result;
	}

	
	/**
	 * Identifies which top-bar button a MenuClickListener serves. The last five values are the
	 * suit filter buttons.
	 */
	public enum MenuClick {
		MC_MORE,
		MC_RANDOM,
		MC_SORT,
		MC_FAVORITES,
		MC_DESIGNER,
		MC_PLAYER,
		MC_EXPERIENCE,
		MC_PROCESS,
		MC_GAME,
	}
	
	/**
	 * Returns the suit bit for a suit button and 0 for any other button.
	 */
	public int getFilterFlag(MenuClick mc) {
		int res = 0;
		switch ( mc ) {
		case MC_DESIGNER: res = SuitFilters.FILTER_DESIGNER; break;
		case MC_PLAYER: res = SuitFilters.FILTER_PLAYER; break;
		case MC_EXPERIENCE: res = SuitFilters.FILTER_EXPERIENCE; break;
		case MC_PROCESS: res = SuitFilters.FILTER_PROCESS; break;
		case MC_GAME: res = SuitFilters.FILTER_GAME; break;
		}
		
		return res;
	}
	
	/**
	 * Looks the suit button up in the current layout on every call, and returns null for modes
	 * that are not suits.
	 */
	public ImageButton getButtonFromMC(MenuClick mc) {
		ImageButton res = null;
		
		switch ( mc ) {
		case MC_DESIGNER: res = (ImageButton)findViewById(R.id.designerButton); break;
		case MC_PLAYER: res = (ImageButton)findViewById(R.id.playerButton); break;
		case MC_EXPERIENCE: res = (ImageButton)findViewById(R.id.experienceButton); break;
		case MC_PROCESS: res = (ImageButton)findViewById(R.id.processButton); break;
		case MC_GAME: res = (ImageButton)findViewById(R.id.gameButton); break;
		}
		
		return res;
		
	}
	
	/**
	 * Bitmask of the active suits, static and so shared by every instance. toggleFilterFlag edits
	 * it, and SetupFilters and ToggleFavorites push it into the adapter.
	 */
	private static int filterMode = SuitFilters.FILTER_ALL;
	
	public void setFilterMode(int newFilter) {
		filterMode = newFilter;
	}
	
	/**
	 * Flips one suit bit and reports whether it is now on. For example, with the player bit set, a
	 * player click clears it and returns false, and a second click sets it again and returns true.
	 */
	public boolean toggleFilterFlag(MenuClick mc) {
		boolean bResult = false;
		int flag = getFilterFlag(mc);
		
		if ( (filterMode & flag) != 0 ) {
			filterMode &= ~flag;
			bResult = false;
		}
		else  {
			filterMode |= flag;
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * One listener per top-bar button, bound to its MenuClick. Each click fades the button with
	 * animAlpha, plays a sound and hides the sort popup before doing its own action.
	 */
	class MenuClickListener implements View.OnClickListener {

		private MenuClick mode = null;
		
		MenuClickListener(MenuClick _mode) {
			mode = _mode;
			
		}

		@Override
		public void onClick(View v) {
			// onCreate loads animAlpha before it attaches any listener, so the animation is always
			// set by the time a click arrives.
			v.startAnimation(animAlpha);

			ImageButton btn;
			
			switch ( mode ) {
		 	case MC_MORE:
		 		DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
				closePopups();				
				mNav.toggleLeftDrawer();
	 			break;
	 			
		 	case MC_RANDOM:
				DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_SWIPE_RANDOM);
				closePopups();				
				randCard();
		 		break;
		 		
		 	case MC_SORT:
				DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
				closePopups();				
				showSortMenu();
		 		break;
		 		
		 	case MC_FAVORITES:
				DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_TAB);
				closePopups();				
				ToggleFavorites();
		 		break;
		 	
		 	case MC_DESIGNER:
		 	case MC_PLAYER:
		 	case MC_EXPERIENCE:
		 	case MC_PROCESS:
		 	case MC_GAME:
		 		
				DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_TAB);
				btn = getButtonFromMC(mode);
				// The tint follows the new state of the bit: orange when the suit has just been
				// filtered in, grey when it has just been removed.
				if ( toggleFilterFlag(mode) == true )
					btn.setColorFilter(getResources().getColor(R.color.border_orange));
				else
					btn.setColorFilter(Color.argb(0xff, 0x76, 0x79, 0x85));
				closePopups();
				// Re-runs the adapter filter so the list shows the new mask at once.
				SetupFilters();
				break;
			}
		}
		
	}
	
	/**
	 * Flips the favorites-only view and swaps the button icon to match. It then hands both the
	 * favorites flag and the current suit mask to the adapter before filtering with an empty
	 * constraint, so the visible list is rebuilt from those settings alone.
	 */
	public void ToggleFavorites() {
		bFavorites = !bFavorites;
		
		// toggle the favorites button
		if ( bFavorites ) {
			btnFavorites.setImageResource(R.drawable.top_nav_favorites_s);
		}
		else {
			btnFavorites.setImageResource(R.drawable.top_nav_favorites);
		}
		
		((LensAdapter) getListAdapter()).setFavorites(bFavorites);
		((LensAdapter) getListAdapter()).setLensSuitFilter(filterMode);
		((LensAdapter) getListAdapter()).getFilter().filter("");
	}
	
	/**
	 * Pushes filterMode into the adapter and filters again. The empty constraint leaves the
	 * adapter's own settings to decide which rows show.
	 */
	public void SetupFilters() {
		((LensAdapter) getListAdapter()).setLensSuitFilter(filterMode);
		((LensAdapter) getListAdapter()).getFilter().filter("");
	}

	private boolean bFavorites = false;
	/**
	 * All of these are looked up in onCreate after setContentView, and the listeners and sort
	 * methods use them from then on.
	 */
	ImageButton btnMore, btnRandom, btnSort, btnFavorites;
	ImageButton btnDesigner, btnPlayer, btnExperience, btnProcess, btnGame;
	Animation animAlpha;
	/**
	 * Created by the first showSortMenu call and then kept. Showing and hiding it switch its
	 * content view's visibility rather than dismissing the window.
	 */
	PopupWindow popupWindowSort = null;

	/**
	 * Each of the three Sort methods swaps the sort button icon to show the chosen order, then
	 * reorders the master list.
	 */
	public void SortNumber() {
		((ImageButton)findViewById(R.id.sortButton)).setImageResource(R.drawable.top_nav_sort_numerical);
		sort123();
	}
	
	public void SortAlpha() {
		((ImageButton)findViewById(R.id.sortButton)).setImageResource(R.drawable.top_nav_sort_alphabetical);
		sortABC();
	}	

	public void SortShuffle() {
		((ImageButton)findViewById(R.id.sortButton)).setImageResource(R.drawable.top_nav_sort_shuffle);
		sortShuffle();
	}	
	
	/**
	 * Hides the sort popup without dismissing it, and clears bSortMenuDisplayed so the next sort
	 * click shows it again. It does nothing before the popup exists.
	 */
	public void closePopups() {
		if ( popupWindowSort != null ) {
			popupWindowSort.getContentView().setVisibility(View.INVISIBLE);
			bSortMenuDisplayed = false;
		}
	}
	
	/**
	 * Shows the sort popup just below the sort button unless it is already displayed. Each choice
	 * in the popup plays a sound, applies its order and hides the popup again.
	 */
	public void showSortMenu() {
	    if ( !bSortMenuDisplayed )
	    {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    	View popupView = layoutInflater.inflate(R.layout.sort_popup, null);
	    	
			if ( popupWindowSort == null ) {
				popupWindowSort = new PopupWindow(
						popupView,
						LayoutParams.WRAP_CONTENT,
	                    LayoutParams.WRAP_CONTENT);
			} else {
				popupWindowSort.getContentView().setVisibility(View.VISIBLE);
			}

			ImageButton btnSortNumber = (ImageButton)popupView.findViewById(R.id.btnSortNumber);
			ImageButton btnSortAlpha = (ImageButton)popupView.findViewById(R.id.btnSortAlpha);
			ImageButton btnSortShuffle = (ImageButton)popupView.findViewById(R.id.btnSortShuffle);
			bSortMenuDisplayed = true;
			
			btnSortNumber.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View view){
					DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_FILTER_SHUFFLE);
					SortNumber();
		    		popupWindowSort.getContentView().setVisibility(View.INVISIBLE);
		    		bSortMenuDisplayed = false;
				}
			});
			
			btnSortAlpha.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View view){
					DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_FILTER_SHUFFLE);
					SortAlpha();
		    		popupWindowSort.getContentView().setVisibility(View.INVISIBLE);
		    		bSortMenuDisplayed = false;
				}
			});
			
			btnSortShuffle.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View view){
					DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_FILTER_SHUFFLE);
					SortShuffle();
		    		popupWindowSort.getContentView().setVisibility(View.INVISIBLE);
		    		bSortMenuDisplayed = false;
				}
			});
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int ViewWidth = displaymetrics.widthPixels;
			int ViewHeight = displaymetrics.heightPixels;
			
			// measure(0, 0) passes unspecified measure specs, so the width measured below is the
			// view's natural width.
			btnSort.measure(0, 0);
			Rect rectBtnSort = new Rect();
			btnSort.getGlobalVisibleRect(rectBtnSort);//window on screen
			int BtnSortWidth = rectBtnSort.right - rectBtnSort.left;
			
			popupView.measure(0, 0);
			int PopupViewWidth = popupView.getMeasuredWidth();
			
			// The x value centres the popup on the button. With the button spanning 600 to 700 and
			// a 300 px popup, x = 600 + 50 - 150 = 500. The y value is the button's bottom edge,
			// so the popup hangs just below it.
			popupWindowSort.showAtLocation(btnSort, 
					Gravity.NO_GRAVITY, 
					rectBtnSort.left + BtnSortWidth / 2 - PopupViewWidth / 2,//show to the Center of parent button
					rectBtnSort.bottom);	

	    }
	}
	
    /**
     * Registers this activity for accelerometer events at the UI rate. It is called from both
     * onCreate and onResume, and onPause removes the registration.
     */
    private void InitializeSensorManager() {
		boolean accelSupported;

		// register for accelerometer updates
		accelSupported = mSensorManager.registerListener(this,
				mAccelerometer, SensorManager.SENSOR_DELAY_UI);

		// registerListener returns false when it could not register. Unregistering then leaves no
		// partial registration behind.
		if (!accelSupported) {
			// no accelerometer on this device
			mSensorManager.unregisterListener(this);
		}    	
    }

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it, instead of showing the page
	 * inside this screen.
	 */
	public void startWebViewerActivity(String strURL) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(strURL));
		startActivity(browserIntent);
	}

	/**
	 * The adapter and the list position reach CardActivity through its static fields; only the
	 * card index travels in the intent, as the cardIndex extra. Once set, the guard flag blocks
	 * any further launch until something sets it back to false.
	 */
	public void startCardActivity(int nIndex, int nListPosition) {
		if (!bInCardActivity) {
			bInCardActivity = true;

			Intent i = new Intent(getApplication(), CardActivity.class);
			CardActivity.lensAdapter = (LensAdapter) getListAdapter();
			CardActivity.nCurListPosition = nListPosition;
			i.putExtra("cardIndex", nIndex);
			closePopups();
			startActivity(i);
		}
	}

	/**
	 * Follows the same pattern as startCardActivity for the paging card screen, which list taps,
	 * the random button and shakes all open.
	 */
	public void startCardPagerActivity(int nIndex, int nListPosition) {
		if (!bInCardPagerActivity) {
			bInCardPagerActivity = true;

			Intent i = new Intent(getApplication(), CardPagerActivity.class);
			CardPagerActivity.lensAdapter = (LensAdapter) getListAdapter();
			CardPagerActivity.nCurListPosition = nListPosition;
			i.putExtra("cardIndex", nIndex);
			closePopups();
			startActivity(i);
		}
	}
	
	public void startHowToUseActivity() {
		if ( !bInHowToUseActivity ) {
			bInHowToUseActivity = true;
			Intent i = new Intent(getApplication(), HowToUseActivity.class);
			closePopups();
			startActivity(i);
		}
	}

	/**
	 * Divination receives the current adapter, so it works from the same filtered and sorted list
	 * shown here.
	 */
	public void startDivinationActivity() {
		if ( !bInDivinationActivity ) {
			bInDivinationActivity = true;
			Intent i = new Intent(getApplication(), DivinationActivity.class);
			DivinationActivity.lensAdapter = (LensAdapter) getListAdapter();
			closePopups();
			startActivity(i);
		}
	}
	

	/**
	 * Shows only the option that switches to the other order: while in number order, only the
	 * alphabetical option is visible.
	 */
	public void DisplaySortABCOptions() {
		if (mOptionsMenu != null) {
			mOptionsMenu.findItem(OPTION_SORT_INDEX).setVisible(false);
			mOptionsMenu.findItem(OPTION_SORT_ALPHA).setVisible(true);
		}
	}

	public void DisplaySort123Options() {
		if (mOptionsMenu != null) {
			mOptionsMenu.findItem(OPTION_SORT_INDEX).setVisible(true);
			mOptionsMenu.findItem(OPTION_SORT_ALPHA).setVisible(false);
		}
	}

	/**
	 * Sets one drawer button's background and text colour. It marks a button either as selected
	 * (an _s drawable with black text) or as plain.
	 */
	public void ResetButton(int resID, int resBackground, int color) {
		Button btn = (Button) findViewById(resID);

		btn.setBackgroundResource(resBackground);
		btn.setTextColor(color);
	}

	public void ResetMenuButtons() {
		ResetMenuButtons(bCardListSelected);
	}

	/**
	 * Stores which of the card list and divination tabs is current, highlights that tab, and
	 * returns every link button to its plain look, undoing highlights left by earlier clicks.
	 */
	public void ResetMenuButtons(boolean _bCardListSelected) {
		bCardListSelected = _bCardListSelected;
		
		if ( bCardListSelected ) {
			ResetButton(R.id.btnCardList, R.drawable.menu_cardlist_s, Color.BLACK);
			ResetButton(R.id.btnDivination, R.drawable.menu_divination, Color.WHITE);
		}
		else {
			ResetButton(R.id.btnCardList, R.drawable.menu_cardlist, Color.WHITE);
			ResetButton(R.id.btnDivination, R.drawable.menu_divination_s, Color.BLACK);
		}
		
		ResetButton(R.id.btnHowToUse, R.drawable.menu_instructions,
				Color.WHITE);
		ResetButton(R.id.btnGetBook, R.drawable.menu_book, Color.WHITE);
		ResetButton(R.id.btnGetCards, R.drawable.menu_cards, Color.WHITE);
		ResetButton(R.id.btnJesseSchell, R.drawable.menu_jesseschell,
				Color.WHITE);
		ResetButton(R.id.btnMinoVia, R.drawable.menu_minovia,
				Color.WHITE);
		ResetButton(R.id.btnGiveFeedback, R.drawable.menu_feedback, Color.WHITE);
	}

	/**
	 * Wires a drawer button to open strURL, and returns false only when the layout has no such
	 * button. The button stays highlighted after a click until ResetMenuButtons runs, which
	 * onResume does when the user returns.
	 */
	public boolean setupWebButton(int resID, final String strURL,
			final int resBackground, final int resSelectedBackground) {
		boolean bResult = true;
		Button btn = (Button) findViewById(resID);
		if (btn == null)
			return false;

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;

				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_CLICK_MENU);
				btn.setBackgroundResource(resSelectedBackground);
				btn.setTextColor(Color.BLACK);
				startWebViewerActivity(strURL);
			}
		});

		return bResult;
	}

	/**
	 * Restarts this screen with the same intent that started it, calling finish before starting
	 * the new instance.
	 */
	public void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The application's master lens list must be built before the adapter created further down
    	// wraps it.
    	DeckOfLensesApplication app = (DeckOfLensesApplication)getApplication();
    	app.SetupCardList();
    	    	
        mainActivity = this;
        
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);

        activity = this;

        super.onCreate(savedInstanceState);

        // create the main xml view
        setContentView(R.layout.card_list);
        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The about dialog and the suit selector are built once here and reused; onDestroy
        // dismisses both.
        aboutDialog = new Dialog(this);
        aboutDialog.setContentView(R.layout.about);
        aboutDialog.setTitle(R.string.option_about);

        // The chosen position is kept in nSuitSortOption, which onCreate restores below.
        mSuitSelectorAlert = new AlertDialog.Builder(this)
        		.setTitle(R.string.option_select_type_text)
        		.setItems(R.array.option_type_selections, new DialogInterface.OnClickListener() {
        			// Applies the picked suit at once: getSuitFilterForItem turns the position
        			// into a flag, and the adapter filters again.
        			public void onClick(DialogInterface dialog, int item) {
        				nSuitSortOption = item;
        				LensAdapter lensAdapter = (LensAdapter) getListAdapter();
        				lensAdapter.setLensSuitFilter(getSuitFilterForItem(item));
        				lensAdapter.getFilter().filter("");
        			}
        		}).create();

        // set up the navigation drawer options
        mNav = new SimpleSideDrawer(this);
        // The drawer buttons looked up below through findViewById come from this layout, so it
        // must be set first.
        mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple);

        ((TextView) mNav.getLeftBehindView().findViewById(R.id.lblVersion)).setText(AppVersion);

        String CurBookURL, CurCardURL;

        // For a Korean default locale, the book link switches to its Korean page; the card link is
        // the same either way.
        if (Locale.getDefault().getLanguage().equals("ko")) {
        	CurBookURL = BookURLKorean;
        	CurCardURL = CardURL;
        } else {
        	CurBookURL = BookURL;
        	CurCardURL = CardURL;
        }

        setupWebButton(R.id.btnGetBook, CurBookURL,
        		R.drawable.menu_book, R.drawable.menu_book_s);
        
        setupWebButton(R.id.btnGetCards, CurCardURL,
				R.drawable.menu_cards, R.drawable.menu_cards_s);
		
        setupWebButton(R.id.btnJesseSchell, "http://www.designer.example",
				R.drawable.menu_jesseschell, R.drawable.menu_jesseschell_s);

		setupWebButton(R.id.btnMinoVia, "http://www.studio.example",
				R.drawable.menu_minovia, R.drawable.menu_minovia_s);

		findViewById(R.id.btnGiveFeedback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ResetButton(R.id.btnGiveFeedback,
								R.drawable.menu_feedback_s, Color.BLACK);
						DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
						// The feedback button builds an email draft with a subject from resources
						// and a body holding device details, recent log lines and a prompt, then
						// lets the user pick a mail app.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto","support@studio.example", null));
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.DeckOfLensesSupport));
		
								// If formatting the device details fails, this placeholder text is
								// sent instead.
								String strInfo = "[Device info unknown]";
								try {
									strInfo = String.format("Manufacturer: %s\nModel: %s\nOS: %s - %d\nApp Version: %s",
										Build.MANUFACTURER, Build.MODEL,
										Build.VERSION.CODENAME, Build.VERSION.SDK_INT, AppVersion
										);
								} catch(Exception e) {
								}
								
								StringBuilder log = new StringBuilder();
						           try {
						               // logcat -t 30 prints the most recent 30 log lines and
						               // exits, so the read loop ends when its output closes. If
						               // the command cannot run, the log section stays empty.
						               Process process = Runtime.getRuntime().exec("logcat -t 30");
						               BufferedReader bufferedReader = new BufferedReader(
						               new InputStreamReader(process.getInputStream()));

						           String line = "";
						           while ((line = bufferedReader.readLine()) != null) {
						               log.append(line).append('\n');
						           }
						           bufferedReader.close();
						           process.destroy();
						       } catch (IOException e) {}
						       // The body is laid out as device info, then the log between divider
						       // lines, then the help prompt.
						       emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n------ Console Log ------\n%s\n---------------------------\n%s\n", strInfo, log.toString(),
						    		   getApplicationContext().getString(R.string.HowCanWeHelpYou)
										));
						       startActivity(Intent.createChooser(emailIntent, "Send email..."));							
					}
				});

		findViewById(R.id.btnHowToUse).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
						ResetButton(R.id.btnHowToUse,
								R.drawable.menu_instructions_s, Color.BLACK);
						startHowToUseActivity();
					}
				});
		// The card list is this screen already, so the tap only marks it as selected and closes
		// the drawer.
		findViewById(R.id.btnCardList).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
								
						ResetMenuButtons(true);
						DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
						mNav.toggleLeftDrawer();
					}
				});

		findViewById(R.id.btnDivination).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ResetMenuButtons(false);
						DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
						startDivinationActivity();
					}
				});
		
		
        // The adapter wraps the application's master list, and the sort methods reorder that list
        // in place.
        LensAdapter adapter = new LensAdapter(this, R.layout.lens_row, ((DeckOfLensesApplication) getApplication()).masterLensList);
        setListAdapter(adapter);

        // Favorites and the active card are loaded once the adapter exists. A read failure is
        // ignored, which leaves no favorites loaded and the card at -1.
        try {
        	adapter.loadFavorites();
        } catch ( IOException e ) {
        	// ignore
        }
        
        int card = -1;
        try {
            card = adapter.loadActiveCard();
        } catch ( IOException e ) {
        	// ignore
        }
        
        // The saved card is one-based, as stored from lastSelected, so card 12 scrolls to list
        // position 11. This matches list positions when the list is in card-number order.
        if (card != -1) {
        	lastSelected = card;
        	this.setSelection(card-1);
            ((LensAdapter) getListAdapter()).notifyDataSetChanged();  // this will force a reload of views
        }
        
	      // Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// InitializeSensorManager undoes the registration when registerListener reports failure.
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		InitializeSensorManager();
		// Starts shake tracking from a clean state.
		resetShakeParameters();

		
        // restore the suit filter
    	if (nSuitSortOption != -1) {
    		// Reapplies a suit picked earlier in the selector, since nSuitSortOption outlives a
    		// recreated activity.
    		LensAdapter lensAdapter = (LensAdapter) getListAdapter();
   			lensAdapter.setLensSuitFilter(getSuitFilterForItem(nSuitSortOption));
    		lensAdapter.getFilter().filter("");
    	}
		
        // The top-bar buttons are looked up and wired last, each with its own MenuClickListener.
        btnMore = (ImageButton)findViewById(R.id.moreButton);		
		btnMore.setOnClickListener(
				new MenuClickListener(MenuClick.MC_MORE));

        btnRandom = (ImageButton)findViewById(R.id.randomButton);		
		btnRandom.setOnClickListener(
				new MenuClickListener(MenuClick.MC_RANDOM));

        btnSort = (ImageButton)findViewById(R.id.sortButton);		
		btnSort.setOnClickListener(
				new MenuClickListener(MenuClick.MC_SORT));

        btnFavorites = (ImageButton)findViewById(R.id.favoritesButton);		
		btnFavorites.setOnClickListener(
				new MenuClickListener(MenuClick.MC_FAVORITES));

		btnDesigner = (ImageButton)findViewById(R.id.designerButton);
		btnDesigner.setOnClickListener(new MenuClickListener(MenuClick.MC_DESIGNER));
		btnPlayer = (ImageButton)findViewById(R.id.playerButton);
		btnPlayer.setOnClickListener(new MenuClickListener(MenuClick.MC_PLAYER));
		btnExperience = (ImageButton)findViewById(R.id.experienceButton);
		btnExperience.setOnClickListener(new MenuClickListener(MenuClick.MC_EXPERIENCE));
		btnProcess = (ImageButton)findViewById(R.id.processButton);
		btnProcess.setOnClickListener(new MenuClickListener(MenuClick.MC_PROCESS));
		btnGame = (ImageButton)findViewById(R.id.gameButton);		
		btnGame.setOnClickListener(new MenuClickListener(MenuClick.MC_GAME));
		
		
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // The row comes from the filtered, sorted list, so its position and its lens index differ,
        // and getIndex is one-based. For example, tapping row 0 when it shows lens 7 gives nIndex
        // 6 and lastSelected 7, and opens the pager with (6, 0).
        Lens lensCard = (Lens)l.getItemAtPosition(position);
        int nIndex = lensCard.getIndex() - 1;

        lastSelected = nIndex + 1;
        ((LensAdapter) getListAdapter()).notifyDataSetChanged();  // this will force a reload of views

        DeckOfLensesActivity.sfx.PlaySound(getApplicationContext(), SoundManager.SID_UI_CLICK_MENU);
        startCardPagerActivity(nIndex, position);

    }

	/**
	 * Sorts the shared master list in place, then filters again so the displayed subset picks up
	 * the new order, and shows the menu option for the other order.
	 */
	public void sort123() {
		bIsIndexSorted = true;
		Collections.sort(((DeckOfLensesApplication) getApplication()).masterLensList,
				Lens.indexComparator);
        ((LensAdapter) getListAdapter()).getFilter().filter(""); // resorting the index order for the filtered (displayed) items

		DisplaySortABCOptions();
	}

	public void sortABC() {
		bIsIndexSorted = false;
		Collections.sort(((DeckOfLensesApplication) getApplication()).masterLensList,
			Lens.alphabeticalComparator);
		((LensAdapter) getListAdapter()).getFilter().filter("");

		DisplaySort123Options();
	}
	
	/**
	 * CardBuilder.InitCards runs before the list is sorted with randomComparator.
	 */
	public void sortShuffle() {
		bIsIndexSorted = false;
		CardBuilder.InitCards();
		Collections.sort(((DeckOfLensesApplication) getApplication()).masterLensList,
			Lens.randomComparator);
		((LensAdapter) getListAdapter()).getFilter().filter("");
		DisplaySort123Options();
	}

	public void filterBySuit() {
		mSuitSelectorAlert.show();
	}

	/**
	 * Picks a uniform position among the rows currently shown, so filters and favorites limit the
	 * choice. For example, with five rows shown, nextInt(5) gives 0 to 4, and that row's card
	 * opens in the pager.
	 */
	public void randCard() {
		LensAdapter lensAdapter = (LensAdapter) getListAdapter();
		int nSize = lensAdapter.getCount();
		// nothing to pick from when the filtered list is empty
		if (nSize <= 0)
			return;
		int position = CardActivity.sRandGen.nextInt(nSize);
		Lens lensCard = lensAdapter.getItem(position);
		startCardPagerActivity(lensCard.getIndex() - 1, position);
	}

	public void about() {
		aboutDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		mOptionsMenu = menu;
		menu.add(0, OPTION_SORT_INDEX, 0, R.string.option_sort_index);
		menu.add(0, OPTION_SORT_ALPHA, 0, R.string.option_sort_card);
		menu.add(1, OPTION_FILTER_BY_SUIT, 0, R.string.option_view_suit_card);
		menu.add(2, OPTION_RAND_CARD, 0, R.string.option_random_card);
		menu.add(3, OPTION_ABOUT, 0, R.string.option_about);
		if (bIsIndexSorted)
			DisplaySortABCOptions();
		else
			DisplaySort123Options();
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_SORT_INDEX:
			SortNumber();
			return true;
		case OPTION_SORT_ALPHA:
			SortAlpha();
			return true;
		case OPTION_FILTER_BY_SUIT:
			filterBySuit();
			return true;
		case OPTION_RAND_CARD:
			randCard();
			return true;
		case OPTION_ABOUT:
			about();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The platform opens a closed options panel again only once its menu is rebuilt, so the menu
	 * is recreated through onCreateOptionsMenu after each close. Until then the emptied menu is
	 * not kept, so the sort calls leave it alone.
	 */
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
		mOptionsMenu = null;
		invalidateOptionsMenu();
	}
	
	@Override
	protected void onResume() {
		// Re-registers the shake listener removed in onPause, marks the card list tab as selected,
		// and redraws the rows from the adapter's current state.
		super.onResume();
		InitializeSensorManager();
		ResetMenuButtons(true);
		((LensAdapter) getListAdapter()).notifyDataSetChanged();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The listener is unregistered first so no shake events arrive while paused. The two saves
		// run in separate try blocks, so a failure saving favorites still lets the active card be
		// saved.
		mSensorManager.unregisterListener(this);
		
		// save the favorites
		try {
			LensAdapter la = (LensAdapter) getListAdapter();
			if ( la != null ) la.saveFavorites();
		} catch ( IOException e ) {
			// ignore
		}
		
		// save the current active card
		try {
			LensAdapter la = (LensAdapter) getListAdapter();
			if ( la != null ) la.saveActiveCard(lastSelected);
		} catch ( IOException e ) {
			// ignore
		}		
		
	}
	
	@Override
	protected void onStop() {

		// Favorites are saved again before super.onStop, and a write error is ignored.
		try {
			LensAdapter la = (LensAdapter) getListAdapter();
			if ( la != null ) la.saveFavorites();
		} catch ( IOException e ) {
			// ignore
		}
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// dialogs still showing would outlive this activity's window
		aboutDialog.dismiss();
		mSuitSelectorAlert.dismiss();
		super.onDestroy();
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// not needed
	}
	
	/**
	 * Zeroing the last readings means the next event's force is measured against zero rather than
	 * against the previous reading.
	 */
	private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }	
	
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The force is the absolute change of the summed axes since the last counted change, so a
		// change on one axis can be offset by an opposite change on another.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float force = Math.abs(x + y + z - lastX - lastY - lastZ);

		// Events at or below MIN_FORCE are ignored and leave the tracking state untouched.
		if (force > MIN_FORCE) {
			
			long now = System.currentTimeMillis();

			// record the first time
			if (mFirstDirectionChangeTime == 0) {
	            // The first strong change starts the clock. Because the last-change time equals
	            // now, it passes the pause test below and counts as change 1.
	            mFirstDirectionChangeTime = now;
	            mLastDirectionChangeTime = now;
			}					
			
			// was the last direction change recent enough?
			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			// For example, strong changes at 0, 150 and 300 ms each come within 200 ms of the
			// previous one, so the count reaches 3 over a span of 300 ms, which is under 400, and
			// a random card opens. A gap of 250 ms would instead reset the tracking.
			if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
				
				// yes - another direction change detected, so keep tabs
				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

                lastX = x;
                lastY = y;
                lastZ = z;				
				
				// did a sizeable shake just finish?
				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE)
				{
					// did it happen quickly enough?
					long totalDuration = now - mFirstDirectionChangeTime;
					// When the count is reached but the span is 400 ms or more, nothing is reset
					// here. Later changes keep the same first time and keep failing this test
					// until a pause of at least 200 ms starts tracking over.
					if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
						if (aboutDialog != null)
							aboutDialog.hide();
						// The about dialog is hidden before the random card opens, and tracking
						// then restarts, so the next card needs a new full shake.
						randCard();
						resetShakeParameters();

					} // end adequate duration test

				}
			} else {
				// pause too long between directional changes, so start over
				resetShakeParameters();
			}
		}

	}
    
}
