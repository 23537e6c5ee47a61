/*
 * Supplies the cards of a gallery view from one static list of lenses that every instance shares.
 * Each new adapter replaces that list, and sLensList gives other code the list of the adapter
 * built last. getView inflates a new full-card layout for each position and fills it from that
 * Lens: its index, suit icons, title, description, artist line, question bullets and image.
 * getItem and getItemId both return the position rather than a Lens.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Static and shared: the constructor assigns the caller's list by reference, so changes the
     * caller makes later show up in every adapter.
     */
    private static ArrayList<Lens> lensList = new ArrayList<Lens>();
    public static Boolean fullView = false;
    int mGalleryItemBackground;
    private Context mContext;

   /**
    * Returns the shared list, putting a new empty one in place if it was set to null.
    */
   public static ArrayList<Lens> sLensList()
   {
	   if (lensList == null)
		   lensList = new ArrayList<Lens>();
	   return lensList;
   }
   public GalleryAdapter(Context c, ArrayList<Lens> lenses) {
	   lensList = lenses;
      mContext = c;
  }

  // inherited abstract methods - must define
  public int getCount() {
     return lensList.size();
  }

  /**
   * Returns the position boxed as an Integer, not the Lens; callers index the list themselves.
   */
  public Object getItem(int position) {
     return position;
  }

  public long getItemId(int position) {
     return position;
  }

      /**
       * convertView is not reused, so every call inflates a new card.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
              LayoutInflater inflater = (LayoutInflater) mContext
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              // Inflated with no parent, so the layout params suited to a Gallery are set by hand
              // below.
              LinearLayout layout = (LinearLayout) inflater.inflate(
                              R.layout.card_full, null, true);
              layout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                              ViewGroup.LayoutParams.MATCH_PARENT));

              TextView index = (TextView)layout.findViewById(R.id.cardIndex);
              LinearLayout suitLayout = (LinearLayout)layout.findViewById(R.id.cardSuitLayout);
              TextView title = (TextView)layout.findViewById(R.id.cardTitle);
              TextView desc = (TextView)layout.findViewById(R.id.descText);
              LinearLayout questionLayout = (LinearLayout)layout.findViewById(R.id.questLayout);
              ImageView iv = (ImageView)layout.findViewById(R.id.cardImage);
              TextView illust = (TextView)layout.findViewById(R.id.cardArtist);
              
              final Lens lens = lensList.get(position);
              ImageButton btnFavorite = (ImageButton)layout.findViewById(R.id.btnFavorite);
              // The favourite button is optional in the layout and is set up only when present.
              if (btnFavorite != null)
              {
            	  CardBuilder.SetupFavButton(btnFavorite, lens);
              }
              
              ArrayList<Integer> lensSuits = lens.getSuits();
              suitLayout.removeAllViews();
      		for (int i = 0; i < lensSuits.size(); i++)
    				{
    					ImageView suitImage = new ImageView(mContext);
    					// A suit value other than these five adds no icon; the ImageView made for
    					// it is dropped.
    					switch (lensSuits.get(i))
    					{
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
              
              index.setText(Integer.toString(lens.getIndex()));
              index.bringToFront();
              title.setText(lens.getTitle());
              desc.setText(lens.getDescription());
              // The localized prefix, one space, then the artist name.
              illust.setText(mContext.getString(R.string.IllustratedBy) + " " + lens.getArtist());
              ArrayList<String> lensQuestions = lens.getQuestions();
   
              questionLayout.removeAllViews();
  			for (int i = 0; i < lensQuestions.size(); i++)
  			{
  				// Each question becomes its own inflated bullet row, shown in serif italic in list
  				// order.
  				LinearLayout bullet = (LinearLayout) inflater.inflate(
  						R.layout.question_list_item, null, true);
  				TextView bulletText = (TextView)bullet.findViewById(R.id.message_view);
  				bulletText.setText(lensQuestions.get(i));
  				bulletText.setTypeface(Typeface.SERIF, Typeface.ITALIC);
  				
  				questionLayout.addView(bullet);
  			}
  			
  			// Uses the resource id the Lens holds for the full-size image.
  			iv.setImageResource(lens.getImageFullID());

    return layout;
  }
}
