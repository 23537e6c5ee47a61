/*
 * Static helpers that fill a card view from a Lens, and a favourite toggle backed by the shared
 * LensAdapter.Favorites array. The filled parts are the index or infinity mark, the artwork, suit
 * icons, title, description, artist credit, question bullets and a footer. Build works on views
 * that may be reused, so it resets visibilities and clears child layouts before adding content.
 * With bLimitScroll it waits until layout has run to compute a max height for the card's
 * CardScrollView. InitCards separately fills RandCards with a shuffled card order.
 */
package com.minovia.deckoflenses;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class CardBuilder {
	/**
	 * Holds a permutation of 0 to NUM_CARDS-1 once InitCards has run; null before that.
	 */
	public static int[] RandCards = null;
	
	public static void InitCards() {
		if (RandCards == null) RandCards = new int[DeckOfLensesActivity.NUM_CARDS];
		for (int i = 0; i < DeckOfLensesActivity.NUM_CARDS; i++) {
			RandCards[i] = i;
		}

		// Randomly swap all cards
		for (int i = 0; i < DeckOfLensesActivity.NUM_CARDS; i++) {
			// Each pass swaps two independently chosen slots, which may be the same; swaps only
			// move values, so the array stays a permutation of 0 to NUM_CARDS-1.
			int swpSrc = random.nextInt(DeckOfLensesActivity.NUM_CARDS);
			int swpDest = random.nextInt(DeckOfLensesActivity.NUM_CARDS);
			int temp = RandCards[swpDest];
			RandCards[swpDest] = RandCards[swpSrc];
			RandCards[swpSrc] = temp;
		}
	}
	
	public static void resetText(View convertView,  Lens lens) {
		TextView desc = (TextView) convertView
				.findViewById(R.id.descText);
		
		ViewGroup.LayoutParams paramsDesc = desc.getLayoutParams();
		
		desc.setText(lens.getDescription());
		// Changes the width field of the view's existing LayoutParams object in place, to 1000
		// pixels.
		paramsDesc.width = 1000;
		
	}
	// Helper Method to build each card
	public static void Build(Activity activity, View convertView, Lens lens)
	{
		// Full-size card with scroll limiting: a factor of 1.0 leaves the image height untouched.
		Build(activity, convertView, lens, 1.0f, true);
	}
	
	public static int GetLensSuitResource(Integer val) {
		// Unknown suit values fall through and return -1; the switch unboxes val, so a null would
		// throw.
		int nResID = -1;
		switch (val) {
		case Lens.LENS_SUIT_EXPERIENCE: nResID = R.drawable.list_suit_experience; break;
		case Lens.LENS_SUIT_PLAYER: nResID = R.drawable.list_suit_player; break;
		case Lens.LENS_SUIT_GAME: nResID = R.drawable.list_suit_game; break;
		case Lens.LENS_SUIT_PROCESS: nResID = R.drawable.list_suit_process; break;
		case Lens.LENS_SUIT_DESIGNER: nResID = R.drawable.list_suit_designer; break;		
		}
		return nResID;
	}

	public static void SetupFavButton(ImageButton btn, Lens lens) {
		ListActivity listActivity = (ListActivity) DeckOfLensesActivity.activity;
		LensAdapter lensAdapter = (LensAdapter) listActivity.getListAdapter();
		// Lens indices start at 1 while Favorites is 0-based, so card 1 maps to Favorites[0].
		final int cardID = lens.getIndex()-1;
	
		if (LensAdapter.Favorites[cardID]) {
			btn.setImageResource(R.drawable.favorite_s);
		} else {
            btn.setImageResource(R.drawable.favorite);
		}
		   View.OnClickListener 
        onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton) v;
				// This toggles the shared Favorites entry and then updates the icon and sound to
				// match.
				LensAdapter.Favorites[cardID] = !LensAdapter.Favorites[cardID];
				if (LensAdapter.Favorites[cardID]) {
					DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_FAVORITE);
					btn.setImageResource(R.drawable.favorite_s);					
				}
				  else {
					DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_UNFAVORITE);
					btn.setImageResource(R.drawable.favorite);
				}
				
			}
        	
        };
	   // This replaces any earlier listener on the button, so a reused button toggles only the
	   // card last bound to it.
	   btn.setOnClickListener(onClick);
	}
	
	private static Random random = new Random();

	// Helper Method to build each card
		public static void Build(Activity activity, final View viewContainer, Lens lens, float fResizeFactor, boolean bLimitScroll)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			ImageButton btnFavorite = (ImageButton) viewContainer.findViewById(R.id.btnFavorite);
			if (btnFavorite != null) {
				SetupFavButton(btnFavorite, lens);
			}
			
			final TextView index = (TextView) viewContainer
					.findViewById(R.id.cardIndex);
			final LinearLayout suitLayout = (LinearLayout) viewContainer
					.findViewById(R.id.cardSuitLayout);
			final ImageView imgSuit1 = (ImageView) viewContainer.findViewById(R.id.imgSuit1);
			final ImageView imgSuit2 = (ImageView) viewContainer.findViewById(R.id.imgSuit2);
			// Both fixed suit slots are reset because the view may be recycled: hiding the second
			// slot keeps a one-suit card from showing a previous card's second suit.
			if (imgSuit1 != null && imgSuit2 != null) {
				imgSuit1.setVisibility(View.VISIBLE);
				imgSuit2.setVisibility(View.INVISIBLE);
			}
			TextView title = (TextView) viewContainer
					.findViewById(R.id.cardTitle);
			final TextView desc = (TextView) viewContainer
					.findViewById(R.id.descText);
			final LinearLayout questionLayout = (LinearLayout) viewContainer
					.findViewById(R.id.questLayout);			
			final ImageView iv = (ImageView) viewContainer
					.findViewById(R.id.cardImage);
			TextView illust = (TextView) viewContainer
					.findViewById(R.id.cardArtist);
			ImageView imgInfinity = (ImageView) viewContainer
					.findViewById(R.id.imgInfinity);

			int cardNum = lens.getIndex();
			// Card 113 shows the infinity image in place of its number; every other card shows the
			// number.
			if (cardNum == 113) {
				index.setVisibility(View.INVISIBLE);
				imgInfinity.setVisibility(View.VISIBLE);
			}
			else {
				index.setVisibility(View.VISIBLE);
				imgInfinity.setVisibility(View.INVISIBLE);
			}
			
			final int imgID = lens.getImageFullID();
			iv.setImageResource(imgID);
			
			// Get the actual image dimensions
		    BitmapFactory.Options dimensions = new BitmapFactory.Options();
		    dimensions.inJustDecodeBounds = true;
		    // With inJustDecodeBounds set, decodeResource only fills in the size fields and
		    // returns no bitmap, so the height is read without loading the pixels.
		    BitmapFactory.decodeResource(activity.getResources(), imgID, dimensions);
		     int height = dimensions.outHeight;
		     
		     if (fResizeFactor != 1.0f) {
		    	 ViewGroup.LayoutParams params = iv.getLayoutParams();
		         // The layout height is the decoded height times the factor, so a 400-pixel image
		         // with a factor of 0.5 gets a 200-pixel slot.
		         params.height = (int)((float) height * fResizeFactor);
		     }
			
			
			ArrayList<Integer> lensSuits = lens.getSuits();
			
			// Cleared in both suit modes so suit icons from a previous binding do not pile up.
			suitLayout.removeAllViews();
			
			if (imgSuit1 != null && imgSuit2 != null) {
				boolean bSuit1Set = false;
				for (int i = 0; i < lensSuits.size(); i++) {
					// The first suit goes in slot 1 and every later suit is written to slot 2, so
					// with three suits slot 2 ends up showing the third.
					if (!bSuit1Set) {
						imgSuit1.setImageResource(GetLensSuitResource(lensSuits.get(i)));
						bSuit1Set = true;
					}
					else {
						imgSuit2.setImageResource(GetLensSuitResource(lensSuits.get(i)));
						imgSuit2.setVisibility(View.VISIBLE);
					}
 				}
			}
			else {
				for (int i = 0; i < lensSuits.size(); i++) {
					ImageView suitImage = new ImageView(viewContainer.getContext());
	
					// Suit values with no matching case add no icon.
					switch (lensSuits.get(i)) {
					case Lens.LENS_SUIT_EXPERIENCE:
						suitImage.setImageResource(R.drawable.suit_experience);
						suitLayout.addView(suitImage);
						break;
					case Lens.LENS_SUIT_PLAYER:
						suitImage.setImageResource(R.drawable.suit_player);
						suitLayout.addView(suitImage);
						break;
					case Lens.LENS_SUIT_GAME:
						suitImage.setImageResource(R.drawable.suit_game);
						suitLayout.addView(suitImage);
						break;
					case Lens.LENS_SUIT_PROCESS:
						suitImage.setImageResource(R.drawable.suit_process);
						suitLayout.addView(suitImage);
						break;
					case Lens.LENS_SUIT_DESIGNER:
						suitImage.setImageResource(R.drawable.suit_designer);
						suitLayout.addView(suitImage);
						break;
					}
				}
			}
			index.setText(Integer.toString(lens.getIndex()));
			title.setText(lens.getTitle());
			desc.setText(lens.getDescription());

			
			illust.setText(activity.getBaseContext().getString(R.string.IllustratedBy) + " " + lens.getArtist());
			
			illust.setTypeface(illust.getTypeface(), Typeface.ITALIC);
			
			ArrayList<String> lensQuestions = lens.getQuestions();
			questionLayout.removeAllViews();
			for (int i = 0; i < lensQuestions.size(); i++) {
				// With a null root the attach flag has no effect, so each bullet is added to
				// questionLayout explicitly below.
				LinearLayout bullet = (LinearLayout) inflater.inflate(R.layout.question_list_item,null, true);
				final TextView bulletText = (TextView) bullet.findViewById(R.id.message_view);
				bulletText.setText(lensQuestions.get(i));
				bulletText.setTypeface(Typeface.SERIF, Typeface.ITALIC);
								
				questionLayout.addView(bullet);
			}
			
			// Attached after the bullets so the footer is questionLayout's last child; the earlier
			// removeAllViews also dropped any previous footer.
			inflater.inflate(R.layout.card_footer, questionLayout, true);
		
			// Scroll Code
			if (bLimitScroll) {
				final float startY = desc.getY();
				final CardScrollView scrollview = (CardScrollView) viewContainer.findViewById(R.id.scrollView1);
				// Heights are unknown until layout runs, so the maximum is computed in a global
				// layout listener that removes itself after one run.
				ViewTreeObserver vto = questionLayout.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
				{

				    @SuppressWarnings("deprecation")
					@Override
				    public void onGlobalLayout() 
				    {
				        ViewTreeObserver vto = questionLayout.getViewTreeObserver();
				
				        float bottomSpace = viewContainer.getHeight() * 2.0f;

				          
				        // The scroll view is capped at the bottom of questionLayout minus twice
				        // the container's height: a layout at y 300 with height 1500 inside a
				        // 600-pixel container gives 1800 - 1200 = 600.
				        scrollview.setMaxHeight((int)(questionLayout.getY() + questionLayout.getHeight() - bottomSpace));
				              
				        // Older platforms lack removeOnGlobalLayoutListener
				        try {
				          // Unregistering keeps the cap from being recomputed on every later
				          // layout pass.
				          vto.removeOnGlobalLayoutListener(this);
				        } catch (NoSuchMethodError e) {                    
				          vto.removeGlobalOnLayoutListener(this); 
				        }				        
				    } 
				});	
			}
			
		}
	
}
