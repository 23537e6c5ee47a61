/*
 * Builds one page of the card pager. The fragment keeps only its list position, and when its view
 * is created it looks up that lens in CardPagerActivity.lensAdapter.filteredItems and fills a
 * card_full layout with it. The filling follows the same steps as CardBuilder.Build, except that
 * suit icons are always added to the suit layout and there is no image resizing or scroll limit.
 * The favourite button is handled by CardBuilder.SetupFavButton.
 */
package com.minovia.deckoflenses;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CardFragment extends Fragment {
	public int nPosition;
	
	
	public static CardFragment newInstance(int position, GalleryAdapter ga)
	{
		CardFragment frag = new CardFragment();
		// The position travels in the arguments bundle, which the fragment manager restores when
		// it recreates the fragment, so no constructor argument is needed.
		Bundle bundle = new Bundle();
		bundle.putInt("position",  position);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the fragment falls back to the first card.
		if (bundle != null)
			nPosition = bundle.getInt("position", 0);
		else
			nPosition = 0;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
	
		View view;
        // Inflated without a parent; the returned view is attached by the fragment framework.
        view = inflater.inflate(R.layout.card_full, null, true);

		
		final TextView index = (TextView) view.findViewById(R.id.cardIndex);
		final LinearLayout suitLayout = (LinearLayout) view
				.findViewById(R.id.cardSuitLayout);
		TextView title = (TextView) view.findViewById(R.id.cardTitle);
		TextView desc = (TextView) view.findViewById(R.id.descText);
		final LinearLayout questionLayout = (LinearLayout) view
				.findViewById(R.id.questLayout);
		
		ImageView iv = (ImageView) view.findViewById(R.id.cardImage);
		
		TextView illust = (TextView) view
				.findViewById(R.id.cardArtist);
		ImageView imgInfinity = (ImageView) view
				.findViewById(R.id.imgInfinity);
		
		// Depends on the static lensAdapter having been set before the pager started.
		final Lens lens = CardPagerActivity.lensAdapter.filteredItems.get(this.nPosition);
		ImageButton btnFavorite = (ImageButton) view.findViewById(R.id.btnFavorite);
		if (btnFavorite != null) {
			CardBuilder.SetupFavButton(btnFavorite, lens);
		}
		int cardNum = lens.getIndex();
		// Card 113 shows the infinity image instead of its number.
		if (cardNum == 113) {
			index.setVisibility(View.INVISIBLE);
			imgInfinity.setVisibility(View.VISIBLE);
		}
		else {
			index.setVisibility(View.VISIBLE);
			imgInfinity.setVisibility(View.INVISIBLE);
		}

		
		iv.setImageResource(lens.getImageFullID());
		ArrayList<Integer> lensSuits = lens.getSuits();
		// Each suit with a known value becomes a new ImageView in the suit layout; other values
		// add nothing.
		suitLayout.removeAllViews();
		for (int i = 0; i < lensSuits.size(); i++) {
			ImageView suitImage = new ImageView(container.getContext());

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
		index.setText(Integer.toString(lens.getIndex()));
		title.setText(lens.getTitle());
		desc.setText(lens.getDescription());		

		// The artist credit joins the localized prefix and the artist name with a single space.
		illust.setText(container.getContext().getString(R.string.IllustratedBy) + " " + lens.getArtist());
		
		ArrayList<String> lensQuestions = lens.getQuestions();

		questionLayout.removeAllViews();
		for (int i = 0; i < lensQuestions.size(); i++) {
			LinearLayout bullet = (LinearLayout) inflater.inflate(R.layout.question_list_item,null, true);
			final TextView bulletText = (TextView) bullet.findViewById(R.id.message_view);
			bulletText.setText(lensQuestions.get(i));
			bulletText.setTypeface(Typeface.SERIF, Typeface.ITALIC);

			questionLayout.addView(bullet);
		}

		// Attached last, so the footer follows the question bullets.
		inflater.inflate(R.layout.card_footer, questionLayout, true);
	
		return view;
	
		
	}

}
