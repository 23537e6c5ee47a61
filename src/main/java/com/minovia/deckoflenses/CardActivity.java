/*
 * Shows the filtered lens list as a horizontal Gallery of cards and lets the options menu step to
 * the previous, next or a random card, or open an about dialog. onCreate reads the static
 * lensAdapter and nCurListPosition, so both must be set before the activity starts. Each
 * navigation method writes the chosen index back to nCurListPosition, so the value stays available
 * after the activity closes. Back clears DeckOfLensesActivity.bInCardActivity before finishing.
 */
package com.minovia.deckoflenses;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Gallery;

import java.util.Random;

public class CardActivity extends Activity {	
	private Gallery gallery; 
	private Dialog aboutDialog;
    /**
     * Index of the card to show; onCreate reads it as the starting selection and each navigation
     * method overwrites it.
     */
    public static int nCurListPosition;
    public static LensAdapter lensAdapter;
    public static final Random sRandGen = new Random();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_gallery);
	 
		gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setCallbackDuringFling(false);
		gallery.setAdapter(new GalleryAdapter(this, lensAdapter.filteredItems));
		gallery.setFadingEdgeLength(0);
		gallery.setSelection(nCurListPosition);
		
	   aboutDialog = new Dialog(this);
	   aboutDialog.setContentView(R.layout.about);
	   aboutDialog.setTitle(R.string.option_about);
	   
       // Makes the hardware volume keys adjust the media stream while this screen is in front.
       setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
    // Options menu item ids
    protected static final int OPTION_PREV_CARD = Menu.FIRST;
    protected static final int OPTION_NEXT_CARD = Menu.FIRST + 1;
    protected static final int OPTION_RAND_CARD = Menu.FIRST + 2;
    protected static final int OPTION_ABOUT = Menu.FIRST + 3;
	
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        boolean result = super.onCreateOptionsMenu(menu);
	        // The item ids added here are the ones the switch in onOptionsItemSelected dispatches
	        // on.
	        menu.add(0, OPTION_PREV_CARD, 0, R.string.option_prev_card);
	        menu.add(1, OPTION_NEXT_CARD, 0,R.string.option_next_card);
	        menu.add(2, OPTION_RAND_CARD, 0,R.string.option_random_card);
	        menu.add(3, OPTION_ABOUT, 0, R.string.option_about);
	   	 
	   	 return result;
	    }
	   
	   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {  
	       boolean result = super.onOptionsItemSelected(item);
	       switch (item.getItemId()) {
	           case OPTION_PREV_CARD:
	           	prevCard();
	               break;
	           case OPTION_NEXT_CARD:
	           	nextCard();
	               break;
	           case OPTION_RAND_CARD:
	           	randCard();
	               break;
	           case OPTION_ABOUT:
	           	about();
	           	break;
	       }
	       return result;
	   }
	   

	   
	   public void prevCard() {
		   // Starts from the gallery's live selection rather than the stored index, so a swipe
		   // since the last menu use is counted; stepping back from 0 stays at 0.
		   nCurListPosition = gallery.getSelectedItemPosition();
		   nCurListPosition--;
		   if (nCurListPosition < 0) nCurListPosition = 0;
		   gallery.setSelection(nCurListPosition);
	   }
	   
	   public void nextCard() {
		   nCurListPosition = gallery.getSelectedItemPosition();
		   nCurListPosition++;
		   int nMax = lensAdapter.getCount();
		   if (nCurListPosition >= nMax) nCurListPosition = nMax - 1;
		   gallery.setSelection(nCurListPosition);
	   }
	   
	   public void randCard() {
		   int nSize = lensAdapter.getCount();
		   // nextInt gives 0 to nSize-1 and rejects a bound of zero, so this needs a non-empty
		   // list.
		   nCurListPosition = sRandGen.nextInt(nSize);
		   gallery.setSelection(nCurListPosition);
	   }
	   
	   public void about() {
	   aboutDialog.show();
	   }
	   
	   
	
	@Override
    public void onBackPressed()
	{
		DeckOfLensesActivity.bInCardActivity = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		// a dialog still showing would outlive its activity's window
		aboutDialog.dismiss();
		super.onDestroy();
	}
	

}
