/*
 * Shows one page of the how-to guide by inflating whichever layout id was given to newInstance.
 * The id travels through the fragment's arguments bundle, so onCreate can read it back after the
 * system recreates the fragment, and onCreateView then inflates it. Only the howto4 page adds
 * behaviour: two buttons that open the book or card link in the web viewer, picking the Korean
 * link when the device language is Korean.
 */
package com.minovia.deckoflenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.Locale;

public class HowToFragment extends Fragment {

	public int resID = R.layout.howto1;
	
	public static HowToFragment newInstance(int resID) {
		HowToFragment fragment = new HowToFragment();
		
		Bundle args = new Bundle();
		args.putInt("resID", resID);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to howto1 when the arguments carry no "resID" key.
		resID = getArguments().getInt("resID", R.layout.howto1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(resID, container, false);
		
		if (resID == R.layout.howto4) {
			ImageButton btnGetBook = (ImageButton)view.findViewById(R.id.btnGetBook);
			ImageButton btnGetCards = (ImageButton)view.findViewById(R.id.btnGetCards);		
			
			// Both click handlers use this reference, which is taken once when the view is built.
			final DeckOfLensesActivity mainActivity = (DeckOfLensesActivity)DeckOfLensesActivity.activity;
			btnGetBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The locale is read at click time, so a language change while the page is
					// open is followed.
					if (Locale.getDefault().getLanguage().equals("ko"))
						mainActivity.startWebViewerActivity(DeckOfLensesActivity.BookURLKorean);
					else
						mainActivity.startWebViewerActivity(DeckOfLensesActivity.BookURL);
				}
			});			
			btnGetCards.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Locale.getDefault().getLanguage().equals("ko"))
						mainActivity.startWebViewerActivity(DeckOfLensesActivity.CardURLKorean);
					else
						mainActivity.startWebViewerActivity(DeckOfLensesActivity.CardURL);
				}
			});
		}
		
		return view;
	}

}
