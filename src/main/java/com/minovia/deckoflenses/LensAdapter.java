/*
 * Backs the lens list. It keeps the full list of lenses and a filtered view of it, and every count
 * and item comes from the filtered view. A Filter narrows the full list by a case-insensitive
 * title substring, by the suit mask set through setLensSuitFilter and, in favorites mode, by the
 * static Favorites flags; publishing the result swaps in the new view and refreshes the list.
 * Favorites are stored one byte per card in favorites.dat, and card.dat holds a single byte for
 * the active card.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class LensAdapter extends ArrayAdapter<Lens> {
	private final Context context;
	private final int resource;
	/**
	 * Starts as the same list object as allItems and is replaced wholesale by each filter result.
	 */
	public ArrayList<Lens> filteredItems;
	/**
	 * A SuitFilters bit mask; 0 (FILTER_ALL) disables suit filtering.
	 */
	private int mLensFilter = 0;
	private boolean bFavorites = false;
	
	/**
	 * Shared by every adapter instance and by FavClickListener; card number n uses slot n - 1, so
	 * card 1 is at index 0.
	 */
	public static boolean[] Favorites;
	
	private LensTitleAndSuitFilter mLensTitleAndSuitFilter;

	public ArrayList<Lens> allItems;

	public LensAdapter(Context context, int resource, ArrayList<Lens> objects) {
		super(context, 0, objects);
		this.context = context;
		this.resource = resource;
		this.allItems = objects;
		this.filteredItems = allItems;
		
	    // Each construction replaces the array with all false, so loadFavorites must run after the
	    // adapter is built to restore saved flags.
	    Favorites = new boolean[DeckOfLensesActivity.NUM_CARDS];
	    for (int i = 0; i < DeckOfLensesActivity.NUM_CARDS; i++){
	    	Favorites[i] = false;
	    }
	}
	
	public void saveFavorites() throws IOException 
	{
		// Writes NUM_CARDS bytes in card order, 1 for a favorite and 0 otherwise. Errors reach the
		// caller, and the stream is still closed in finally when a write fails.
		File file = new File(context.getFilesDir(), "favorites.dat");
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			for (int i=0; i<DeckOfLensesActivity.NUM_CARDS; i++) {
				if (Favorites[i])
					out.write(1);
				else
					out.write(0);
			}
		} 
		finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	public int loadActiveCard() throws IOException 
	{
		// Stays -1 when the file is missing or unreadable; an empty file also yields -1, because
		// read() signals end of stream that way.
		int val = -1;
		File file = new File(context.getFilesDir(), "card.dat");
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			// Only the first byte is read, so the result is 0 to 255, or -1.
			val = buf.read();
			buf.close();
		} 
		catch (FileNotFoundException e) {} 
		catch (IOException e) {}
		
		return val;
	}
	
	public void saveActiveCard(int val) throws IOException 
	{
		File file = new File(context.getFilesDir(), "card.dat");
		try {
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(file));
			// OutputStream.write keeps only the low eight bits, so 300 is stored as 44 and values
			// above 255 do not come back unchanged.
			buf.write(val);
			buf.close();
		} catch (IOException e) {}
	}
	
	
	public void loadFavorites() throws IOException {
		File file = new File(context.getFilesDir(), "favorites.dat");
		try {
			// Reads one byte per card; a byte of 1 marks a favorite, and anything else clears the
			// flag, including the -1 returned past the end of a file shorter than NUM_CARDS.
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			for (int i=0; i<DeckOfLensesActivity.NUM_CARDS; i++) {
				int val = buf.read();
				if (val == 1)
					Favorites[i] = true;
				else
					Favorites[i] = false;
			}
			buf.close();
		} 
		catch (FileNotFoundException e) {} 
		catch (IOException e) {}
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}
	
	@Override
	public Filter getFilter() {
		// Created on first use and then reused, so later filter calls share one instance.
		if (mLensTitleAndSuitFilter == null)
			mLensTitleAndSuitFilter = new LensTitleAndSuitFilter();
		
		return mLensTitleAndSuitFilter;		
	}

	public void assignSuitImage(ImageView v, int suit) {
		// Suit ids other than the five listed leave the image unchanged.
		switch(suit) {
			case Lens.LENS_SUIT_DESIGNER:
				v.setImageResource(R.drawable.list_suit_designer); 
				break;
			case Lens.LENS_SUIT_EXPERIENCE:
				v.setImageResource(R.drawable.list_suit_experience);
				break;
			case Lens.LENS_SUIT_GAME:
				v.setImageResource(R.drawable.list_suit_game);
				break;
			case Lens.LENS_SUIT_PLAYER:
				v.setImageResource(R.drawable.list_suit_player);
				break;
			case Lens.LENS_SUIT_PROCESS:
				v.setImageResource(R.drawable.list_suit_process);
				break;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Row views are recycled, and a reused view keeps its earlier images and visibility, so
		// each of those is set again below.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);
		}

		TextView textView = (TextView) v.findViewById(R.id.textRow);
		TextView textViewNumber = (TextView) v.findViewById(R.id.textNumber);
		ImageView imageView = (ImageView) v.findViewById(R.id.thumbImage);
		ImageButton imageButton = (ImageButton) v.findViewById(R.id.cellFavButton);
		ImageView imgSuit1 = (ImageView)v.findViewById(R.id.imageSuit1);
		ImageView imgSuit2 = (ImageView)v.findViewById(R.id.imageSuit2);
		LinearLayout suitLayout = (LinearLayout) v.findViewById(R.id.suitLayout);
		ImageView imgInfinity = (ImageView) v.findViewById(R.id.imageInfinity);

		textView.setText("none at " + position);
		
		Lens l = getItem(position);
		imageView.setImageResource(l.getImageThumbID());
		
		// The last selected card is drawn on orange. Every other row gets the normal list colour,
		// which also clears the highlight from a recycled row.
		if (DeckOfLensesActivity.lastSelected == l.getIndex()) {
			v.setBackgroundColor(DeckOfLensesActivity.activity.getResources().getColor(R.color.text_background_orange));
		} else { 
			v.setBackgroundColor(DeckOfLensesActivity.activity.getResources().getColor(R.color.list_background));
		}

		if (l != null) {
			final int card = l.getIndex();
			textViewNumber.setText( Integer.toString(card) );
			textView.setText( l.getTitle() );
			// The listener gets the zero-based favorites index, card - 1.
			imageButton.setOnClickListener(new FavClickListener(card-1));

			if (Favorites[card-1]) {
				imageButton.setImageResource(R.drawable.favorite_s);
			} else {
				imageButton.setImageResource(R.drawable.favorite);
			}
			ArrayList<Integer> suits = l.getSuits();
			// A single suit shows one icon with 20 pixels of top padding. Otherwise the first two
			// suits are shown, with 5 pixels.
			if (suits.size() == 1) {
				imgSuit1.setVisibility(View.VISIBLE);
				imgSuit2.setVisibility(View.GONE);
				suitLayout.setPadding(0, 20, 5, 0);
				assignSuitImage(imgSuit1, suits.get(0));
			} else {
				imgSuit1.setVisibility(View.VISIBLE);
				imgSuit2.setVisibility(View.VISIBLE);
				suitLayout.setPadding(0, 5, 5, 0);
				assignSuitImage(imgSuit1, suits.get(0));
				assignSuitImage(imgSuit2, suits.get(1));
			}
			
			// Card 113 shows the infinity image in place of its number.
			if (card == 113) {
				imgInfinity.setVisibility(View.VISIBLE);
				textViewNumber.setVisibility(View.GONE);
			} else { 
				imgInfinity.setVisibility(View.GONE);
				textViewNumber.setVisibility(View.VISIBLE);
			}

		}

		return v;
	}
	
	@Override
	public Lens getItem(int position) {
		return filteredItems.get(position);
	}
	
	class FavClickListener implements View.OnClickListener 
	{
		private int cardIdx;
		
		FavClickListener(int _cardIdx) {
			this.cardIdx = _cardIdx;
		}
		 
		public void onClick(View v) 
		{
			ImageButton imageButton = (ImageButton) v.findViewById(R.id.cellFavButton);
			// Toggles only the in-memory flag, so saveFavorites must be called to keep it. The
			// list is not refiltered, so in favorites mode an unfavorited card stays visible until
			// the next filter run.
			Favorites[cardIdx] = !Favorites[cardIdx];
			if (Favorites[cardIdx]) {
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_FAVORITE);
				imageButton.setImageResource(R.drawable.favorite_s);
			} else { 
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_UI_UNFAVORITE);
				imageButton.setImageResource(R.drawable.favorite);
			}

		}
	}
	
	/**
	 * Changing the mask does not refilter; it applies when the filter next runs.
	 */
	public int getLensSuitFilter() { return mLensFilter; }
	public void setLensSuitFilter(int lensSuit) { mLensFilter = lensSuit; }
	
	public void setFavorites(boolean bMode)
	{
		this.bFavorites = bMode;
	}
	
	class LensTitleAndSuitFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

            // We implement here the filter logic
            int i = 0;
            int card;
            ArrayList<Lens> filteredLenses = new ArrayList<Lens>();
            
            if (constraint == null || constraint.toString().length() == 0) {

                // No text filter: keep every lens matching the suit and favorites filters
            	for (i = 0; i < allItems.size(); i++) {
            		if (allItems.get(i).checkSuitFilter(mLensFilter)) {
            			if (bFavorites) {
            				card = allItems.get(i).getIndex();
            				if (Favorites[card-1])
                				filteredLenses.add(allItems.get(i));
            			} else {
            				filteredLenses.add(allItems.get(i));
            			}
            		}
            	}
            	results.values = filteredLenses;
                results.count = filteredLenses.size();
            	
            }
            else {
	            for (i = 0; i < allItems.size(); i++) {
	                String title = allItems.get(i).getTitle();
	                // Case-insensitive substring match, so "pla" matches titles containing "Play"
	                // or "Display".
	                if (title.toLowerCase().contains(constraint.toString().toLowerCase())) {
	                	if (allItems.get(i).checkSuitFilter(mLensFilter)) {
	            			if (bFavorites) {
	            				card = allItems.get(i).getIndex();
	            				// In favorites mode a lens is kept only if the flag at index card
	            				// - 1 is set.
	            				if (Favorites[card-1])
	                				filteredLenses.add(allItems.get(i));
	            			} else {
	            				filteredLenses.add(allItems.get(i));
	            			}
	                	}
	                }
	            }
	            results.values = filteredLenses;
	            results.count = filteredLenses.size();
            }

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; it replaces the list the adapter reads and then redraws the
            // rows.
            filteredItems = (ArrayList<Lens>) results.values;
            notifyDataSetChanged();
		}
		
	}
	
}
