/*
 * Deals four cards at random, without repeats, from the static lensAdapter's items and hides each
 * behind an ImageButton. Tapping a button flips that one card, and the new-set button flips all
 * shown cards back, then deals again. Each animation is a Runnable that re-posts itself to a
 * Handler with no delay. On every pass it measures the time since the shared startTime and steps
 * through its own stage counter. bFlipInProgress lets only one animation run at a time and blocks
 * the card and new-set clicks until it ends.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Random;

public class DivinationActivity extends FragmentActivity {
	private class Rect {
		public float x;
		public float y;
		public float width;
		public float height; 
	}
	private Rect frameStart = new Rect();
	private Rect frameEnd = new Rect();
	private static final Random sRandGen = new Random();
	/**
	 * Must be set before this activity is created, because onCreate deals cards from its allItems
	 * at once.
	 */
	public static LensAdapter lensAdapter;
	/**
	 * Sizes the four parallel arrays below; slot i of btnCards, frames, cards and lenses is the
	 * same on-screen card, wired in onCreate as top-left, top-right, bottom-left, bottom-right.
	 */
	public static final int NUM_DIVCARDS = 4;
	private ImageButton[] btnCards;
	private FrameLayout[] frames;
	private View[] cards;
	private Lens[] lenses;
	private View viewBackground;
	/**
	 * Shared by all animations; each start, and each stage that begins a new timed phase, resets
	 * it. The runnables divide elapsed time by 250 ms, so after 125 ms dt is 0.5 and a shrinking
	 * view sits at half width.
	 */
	private long startTime;
	private long deltaTime;
	private Handler flipHandler = new Handler();
	/**
	 * Set to null by its runnable when the animation ends; newCardSet makes a new one before
	 * posting again, since the runnable posts through this field.
	 */
	private Handler flipResetHandler = new Handler();
	private Handler zoomHandler = new Handler();
	private View flipButton;
	private View flipCard;
	private FrameLayout flipFrame;
	/**
	 * Holds card indices into allItems; a slot set to -1 has already been dealt.
	 */
	private int[] cardDeck;
	private boolean bFlipInProgress = false;
	private boolean bZoomIn = false;
	private Runnable updateZoomThread = new Runnable() {
		private int stage = 0;
		@Override
		public synchronized void run() {
			deltaTime = SystemClock.uptimeMillis() - startTime;
			
			// a quarter second per stage
			float dt = (float) (deltaTime / 250.0);
			switch (stage) //animation stage
			{
			case 0:
				flipFrame.bringToFront();
				flipCard.bringToFront();
				stage++;
				break;
			case 1:
				if (dt <= 1) {
					
					float sx = fInterp(0.5f, 3.0f, dt, 1.0f);
					float sy = sx;
					
					flipFrame.setScaleX(sx);
					flipFrame.setScaleY(sy);
					flipCard.setScaleX(sx);
					flipCard.setScaleY(sy);
					float cx = flipCard.getWidth() / 2.0f;
					float cy = flipCard.getHeight() / 2.0f;
					flipFrame.setX(fInterp(frameStart.x,frameEnd.x - cx, dt, 1.0f));
					flipFrame.setY(fInterp(frameStart.y,frameEnd.y - cy, dt, 1.0f));
				} else {
					stage++;
				}
				break;
			case 2:
				flipFrame.setScaleX(3);
				flipFrame.setScaleY(3);
				float cx = flipCard.getWidth() / 2.0f;
				float cy = flipCard.getHeight() / 2.0f;
				flipFrame.setX(frameEnd.x - cx);
				flipFrame.setY(frameEnd.y - cy);
				stage = 0;
				bFlipInProgress = false;
				zoomHandler = null;
				return;//zoom handler has fullfilled its responsibilities

			default:
				break;
			}
			zoomHandler.postDelayed(this,0);
	       }
			
	};
	
	/**
	 * Stage 0 narrows every card to zero width over 250 ms. Stage 1 hides the cards that are
	 * showing and puts their buttons back at zero width. Stage 2 widens those buttons over 250 ms.
	 * Stage 3 snaps all buttons to full width, clears the busy flag and deals a new set. If no
	 * card was face up, stage 1 does not reset the clock, so dt is already above 1 and stage 2
	 * ends on its first pass.
	 */
	private Runnable updateFlipResetThread = new Runnable() {
		private int stage = 0;
		@Override
		public synchronized void run() {
			deltaTime = SystemClock.uptimeMillis() - startTime;
			
			// a quarter second per stage
			float dt = (float) (deltaTime / 250.0);
			switch (stage) //animation stage
			{
			case 0:
				if (dt <= 1) {
					
					for(int i = 0; i < NUM_DIVCARDS; i++)   {
						cards[i].setScaleX(1.0f - dt);
					}
				} else {
					stage++;
				}
				break;
			case 1:
				for(int i = 0; i < NUM_DIVCARDS; i++)   {
					if (btnCards[i].getVisibility() != View.VISIBLE){
						cards[i].setScaleX(0.0f);
						cards[i].setVisibility(View.INVISIBLE);
						btnCards[i].setScaleX(0.0f);
						btnCards[i].setVisibility(View.VISIBLE);
						startTime = SystemClock.uptimeMillis();
					}
				}
				stage++;
				break;
			case 2:
				if (dt <= 1) {
					
					for(int i = 0; i < NUM_DIVCARDS; i++)   {
						// Buttons never flipped are still at scale 1 and are left alone, so only
						// the ones just restored grow.
						if (btnCards[i].getScaleX() != 1.0f)
							btnCards[i].setScaleX(dt);
					}
				} else {
					stage++;
				}
				break;
			case 3:
				for(int i = 0; i < NUM_DIVCARDS; i++)   {
					btnCards[i].setScaleX(1.0f);
				}
				bFlipInProgress = false;
				flipResetHandler = null;
				stage = 0;
				InitNewCards();
				return;//flip handler has fullfilled its responsibilities
				
			default:
				break;
			}
			// Posting with zero delay queues the next pass at once, so the animation advances once
			// per trip through the message loop until a stage returns without posting.
			flipResetHandler.postDelayed(this,0);
	       }
			
	};

	/**
	 * Flips one card in four stages. The button named by flipButton shrinks to zero width over 250
	 * ms, and then it is hidden while flipCard is shown at zero width. The clock restarts,
	 * flipCard grows to full width over another 250 ms, and finally it is snapped to scale 1 and
	 * the busy flag is cleared. The stage counter goes back to 0 at the end, so the same runnable
	 * can be posted again for the next flip.
	 */
	private Runnable updateFlipThread = new Runnable() {
		private int stage = 0;
		@Override
		public synchronized void run() {
			deltaTime = SystemClock.uptimeMillis() - startTime;
			
			// a quarter second per stage
			float dt = (float) (deltaTime / 250.0);
			switch (stage) //animation stage
			{
			case 0:
				if (dt <= 1) {
					
					flipButton.setScaleX(1.0f - dt);
				} else {
					stage++;
				}
				break;
			case 1:
				
				flipButton.setScaleX(0);
				flipButton.setVisibility(View.INVISIBLE);
				flipCard.setScaleX(0);
				flipCard.setVisibility(View.VISIBLE);
				startTime = SystemClock.uptimeMillis();
				stage++;
				break;
			case 2:
				
				if (dt <= 1) {
					
					flipCard.setScaleX(dt);
				} else {
					stage++;
				}
				break;
			case 3:
				
				flipCard.setScaleX(1);
				bFlipInProgress = false;
				flipHandler = null;
				stage = 0;
				return;//flip handler has fullfilled its responsibilities
				
			default:
				break;
			}
			flipHandler.postDelayed(this,0);
	       }
			
	};
	/**
	 * Static, so it holds across instances; once true, further calls do nothing, and nothing in
	 * this class sets it back to false.
	 */
	public static boolean bInSingleCardActivity = false;
	public void startSingleCardActivity(Lens lens){
		if (bInSingleCardActivity == false){
			bInSingleCardActivity = true;
			Intent i;
			i = new Intent(this.getApplication(), SingleCardActivity.class);
			// The lens is handed over through a static field on SingleCardActivity, set before the
			// activity is started.
			SingleCardActivity.lens = lens;
			startActivity(i);
		}
	}
	/**
	 * The array is made only on the first call, sized to allItems then; each later call refills it
	 * with 0 to n-1, so every card is back in the deck for a new deal.
	 */
	private void InitDeck(){
		int nCards = lensAdapter.allItems.size();
		if (cardDeck == null)
			cardDeck = new int[nCards];
		for (int i = 0; i < nCards; i++){
			cardDeck[i] = i;
		}
	}
	/**
	 * Picks a random slot; if it is taken, it scans forward to the end and then wraps from 0 up to
	 * the picked slot. For example, with five cards and slots 2 and 3 taken, a pick of 2 checks 3,
	 * then returns 4 and marks slot 4 with -1. It returns -1 only when every slot is taken.
	 * allItems must not be empty, since Random.nextInt rejects a bound of 0.
	 */
	private int TakeCard(){
		int i = 0;
		int nCards = lensAdapter.allItems.size();
		int card = sRandGen.nextInt(nCards);
		if (cardDeck[card] == -1){
			//find free card
			i = card + 1;
			while (i < nCards){
				if (cardDeck[i] != -1)
				{
					int ret = cardDeck[i];
					cardDeck[i] = -1;
					return ret;//return card id in deck
				}
				i++;
			}
			i = 0;
			while (i < card){
				if (cardDeck[i] != -1)
				{
					int ret = cardDeck[i];
					cardDeck[i] = -1;
					return ret;//return card id in deck
				}
				i++;
			}
			return -1;
		}
		else //we can just use this one
		{
			int ret = cardDeck[card];
			cardDeck[card] = -1;
			return ret;//return card id in deck
		}
	
	}
	/**
	 * Walks every descendant and sets each TextView found, including subclasses such as Button, to
	 * 20 times fScale in the default unit, so 0.5 gives 10. It returns true only when v itself is
	 * a group.
	 */
	private boolean groupTextScaleX(View v, float fScale){
		boolean bIsGroup = false;
	       //Here checking if it is a type of ViewGroup, if yes then it will go in it.
	       if(ViewGroup.class.isAssignableFrom(v.getClass())) {
	              ViewGroup viewgroup = (ViewGroup)v;
	              int count = viewgroup.getChildCount();
	              
	              for(int i = 0;i < count;i++) {
	                     View subView = viewgroup.getChildAt(i);
	                     //if the view on which it reached is viewgroup call the same method recursively
	                     groupTextScaleX(subView,fScale); //Recursive call
	                     //if it is a textview scale its font size
	                     if (TextView.class.isAssignableFrom(subView.getClass()))
	     	                 {
	                     TextView tv = (TextView)subView;
	                     tv.setTextSize(20 * fScale);
	     	                 }
	                     
	              }
	              bIsGroup = true;
	       }

	       return bIsGroup;
	}
	private boolean groupScaleX(View v, float fScale){
	       //Here checking if it is a type of ViewGroup, if yes then it will go in it.
	       if(ViewGroup.class.isAssignableFrom(v.getClass())) {
	              ViewGroup viewgroup = (ViewGroup)v;
	              int count = viewgroup.getChildCount();
	              
	              for(int i = 0;i < count;i++) {
	                     View subView = viewgroup.getChildAt(i);
	                     //if the view on which it reached is viewgroup call the same method recursively
	                     groupScaleX(subView,fScale); //Recursive call
                          subView.setScaleX(fScale);
	                     
	              }
	              
	       }
	       return true;
	}
	/**
	 * groupScale hands each child to groupScaleInternal, which goes down through every group.
	 * Only a non-group view gets its X and Y scale set, and groups are never scaled themselves.
	 */
	private boolean groupScaleInternal(View v, float fScale){
	       //Here checking if it is a type of ViewGroup, if yes then it will go in it.
	       if(ViewGroup.class.isAssignableFrom(v.getClass())) {
	              ViewGroup viewgroup = (ViewGroup)v;
	              int count = viewgroup.getChildCount();
	              
	              for(int i = 0;i < count;i++) {
	                     View subView = viewgroup.getChildAt(i);
	                     //if the view on which it reached is viewgroup call the same method recursively
	                    	 groupScaleInternal(subView,fScale); //Recursive call
	                     
	              }

	       } else {  //else no more, just scale
	               v.setScaleX(fScale);
	               v.setScaleY(fScale);
	       }

	       return true;
	}
	/**
	 * Unlike groupScaleInternal, a non-group v passed here is left unscaled, and it always returns
	 * true.
	 */
	private boolean groupScale(View v, float fScale){
	       //Here checking if it is a type of ViewGroup, if yes then it will go in it.
	       if(ViewGroup.class.isAssignableFrom(v.getClass())) {
	              ViewGroup viewgroup = (ViewGroup)v;
	              int count = viewgroup.getChildCount();
	              
	              for(int i = 0;i < count;i++) {
	                     View subView = viewgroup.getChildAt(i);
	                     //if the view on which it reached is viewgroup call the same method recursively
	                     groupScaleInternal(subView,fScale); //Recursive call
	                     
	              }

	       }
	       return true;
	}
	private void setCoordsFromView(Rect c, View v){
		c.x = v.getX();
		c.y = v.getY();
		c.width = v.getWidth();
		c.height = v.getHeight();
	}
	/**
	 * A click starts a flip only when no animation is running. It makes a new handler if the last
	 * flip set it to null, and it records this button, card and frame as the targets
	 * updateFlipThread animates.
	 */
	private void setupButton(final ImageButton b, final View c, final FrameLayout f)
	{
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (bFlipInProgress == false){
					DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_CARD_FLIP);
			        startTime = SystemClock.uptimeMillis();
			        flipButton = b;
			        flipCard = c;
			        flipFrame = f;
			        bFlipInProgress = true;
			        if (flipHandler == null)
			        {
			        	flipHandler = new Handler();
			        }
			        flipHandler.postDelayed(updateFlipThread, 0);
				}
			}			
		});
	}
	/**
	 * Depth-first search of v's descendants; v itself is not compared, so a view never counts as
	 * its own subview.
	 */
	private boolean ViewHasSubview(View v, View vFind)
	{
        if(ViewGroup.class.isAssignableFrom(v.getClass())) {
            ViewGroup viewgroup = (ViewGroup)v;
            int count = viewgroup.getChildCount();
            
            for(int i = 0;i < count;i++) {
                   View subView = viewgroup.getChildAt(i);
                   //if the view on which it reached is viewgroup call the same method recursively
                   if (subView == vFind || ViewHasSubview(subView, vFind)) //Recursive call
                   {

                	   return true;
                   }
                   
            }
            return false;
     }
        return false;
	}
	/**
	 * Returns the slot whose frame contains v, or -1; passing a frame itself gives -1 because
	 * ViewHasSubview skips the root.
	 */
	private int GetIndexFromFrameView(View v){
		int viewID = -1;
		for (int i = 0; i < NUM_DIVCARDS; i++){
			if (ViewHasSubview(frames[i],v))
			{
				viewID = i;
				break;
			}
		}	
		return viewID;
	}
	/**
	 * Blocked while an animation runs; it records the slot's views as the flip targets and opens
	 * the single-card screen for that slot's lens.
	 */
	public void onClickFrame(View v)
	{
		if (bFlipInProgress == false){
			int cardIdx = GetIndexFromFrameView(v);
			if (cardIdx != -1)
			{
				flipButton = btnCards[cardIdx];//button over the card
				flipCard = cards[cardIdx];
				flipFrame = frames[cardIdx];
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_ZOOM_IN);
				startSingleCardActivity(lenses[cardIdx]);
			}
		}
	}
	private float fInterp(float fStart, float fEnd, float fTime, float fDuration)
	{
		return fStart + (fEnd - fStart) * (fTime / fDuration);
	}
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.divination);
        viewBackground = findViewById(R.id.divinationBackground);
        final Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        final ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animAlpha);
    			DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_CLICK_MENU);
    			// Clears the flag the main activity keeps for this screen before finishing, the
    			// same as onBackPressed below.
    			DeckOfLensesActivity.bInDivinationActivity = false;
    			DivinationActivity.this.finish();
            }
        });
        final ImageButton btnNewSet = (ImageButton) findViewById(R.id.btnNewSet);
        btnNewSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animAlpha);
    			newCardSet();
            }
        });
        btnCards = new ImageButton[NUM_DIVCARDS];
        frames = new FrameLayout[NUM_DIVCARDS];
        cards = new View[NUM_DIVCARDS];
        lenses = new Lens[NUM_DIVCARDS];
        btnCards[0] = (ImageButton) findViewById(R.id.btnCardTL);
        btnCards[1] = (ImageButton) findViewById(R.id.btnCardTR);
        btnCards[2] = (ImageButton) findViewById(R.id.btnCardBL);
        btnCards[3] = (ImageButton) findViewById(R.id.btnCardBR);
        frames[0] = (FrameLayout) findViewById(R.id.frameTL);
        frames[1] = (FrameLayout) findViewById(R.id.frameTR);
        frames[2] = (FrameLayout) findViewById(R.id.frameBL);
        frames[3] = (FrameLayout) findViewById(R.id.frameBR);
        startTime = SystemClock.uptimeMillis();
        // Must follow the array setup above, because dealing reads btnCards and frames.
        InitNewCards();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    private synchronized void InitNewCards(){
    	final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InitDeck();
        for (int i = 0; i < NUM_DIVCARDS; i++)
        {
        	frames[i].removeAllViews();

            // With attachToRoot true, inflate returns the root, so cards[i] holds frames[i]
            // itself; the later visibility and scale changes on cards[i] act on the whole frame.
            cards[i] = inflater.inflate(R.layout.card_full_divination,
            		frames[i], true);
            cards[i].setVisibility(View.INVISIBLE);
            int cardID = TakeCard();
            if (cardID == -1)
            {
            	// Only when the deck runs out, which happens if allItems holds fewer than four
            	// cards; slots after this one are not dealt.
            	break;
            }
            lenses[i] = lensAdapter.allItems.get(cardID);
            
            if (lenses[i] != null){
	            CardBuilder.Build(this, cards[i], lenses[i], 0.5f, true);
	            // Runs after CardBuilder.Build, so these text sizes and the halved scroll-view
	            // contents are what the card shows.
	            groupTextScaleX(cards[i], 0.5f);
	            groupScale(cards[i].findViewById(R.id.scrollView1), 0.5f);
	            CardBuilder.resetText(cards[i], lenses[i]);
	            btnCards[i].setVisibility(View.VISIBLE);
	            // Called on every deal; setOnClickListener replaces the earlier listener, so the
	            // button is bound to this deal's views.
	            setupButton(btnCards[i], cards[i], frames[i]);
            }else{
            	cards[i].setVisibility(View.INVISIBLE);
            	btnCards[i].setVisibility(View.INVISIBLE);
            }
    	}
    }
	/**
	 * Does nothing while an animation runs; otherwise it starts updateFlipResetThread, which ends
	 * by dealing a fresh set.
	 */
	public synchronized void newCardSet()
	{
		if (bFlipInProgress == false){
	        DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_CARD_FOURFLIP);
			if (flipResetHandler == null)
			{
				flipResetHandler = new Handler();
			}
			    
			bFlipInProgress = true;
			startTime = SystemClock.uptimeMillis();
			flipResetHandler.postDelayed(updateFlipResetThread, 0);
		}
	}
   @Override
	public void onBackPressed() {
	   DeckOfLensesActivity.bInDivinationActivity = false;
	   finish();
   }

}
