/*
 * Checks what the list screen shows from the bundled lens data: the number of lenses and their
 * order, and each row's number, title, thumbnail, suit icons and star. It also checks the infinity
 * row for the last lens and the Korean data under the ko qualifier. INDICES is the ordered list of
 * lens indices in the data, which other tests reuse for counts and expected orders.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The list screen that the app opens on. */
public class LensListTest extends AppHost {

	/**
	 * Seven lenses; position i of the number-sorted list holds INDICES[i].
	 */
	static final int[] INDICES = {1, 7, 12, 20, 45, 88, 113};

	static View row(DeckOfLensesActivity activity, int position) {
		ListView list = activity.getListView();
		// getView with no view to reuse builds a fresh row from the adapter, so the row does not
		// need to be on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.textRow)).getText().toString();
	}

	static int image(View row, int id) {
		return ListScreenTest.image((ImageView) row.findViewById(id));
	}

	@Test
	public void startShowsEveryLensOfTheDataFileInIndexOrder() throws Exception {
		DeckOfLensesActivity activity = launch();
		ListView list = activity.getListView();
		assertEquals(INDICES.length, list.getAdapter().getCount());
		for (int i = 0; i < INDICES.length; i++)
			assertEquals(INDICES[i], ((Lens) list.getAdapter().getItem(i)).getIndex());
		assertEquals("The Lens of the Open Door", title(row(activity, 0)));
	}

	@Test
	public void rowsShowNumberTitleThumbnailSuitsAndStar() throws Exception {
		DeckOfLensesActivity activity = launch();
		View second = row(activity, 1);
		assertEquals("7", ((TextView) second.findViewById(R.id.textNumber)).getText().toString());
		assertEquals("The Lens of the Second Visit", title(second));
		assertEquals(activity.getResources().getIdentifier("lens_thumb007", "drawable", activity.getPackageName()),
				image(second, R.id.thumbImage));
		// Lens 7's two suits fill both suit images in order, and its star starts unselected.
		assertEquals(R.drawable.list_suit_player, image(second, R.id.imageSuit1));
		assertEquals(R.drawable.list_suit_experience, image(second, R.id.imageSuit2));
		assertEquals(R.drawable.favorite, image(second, R.id.cellFavButton));

		View first = row(activity, 0);
		// The first lens fills only the first suit image, so the second is GONE.
		assertEquals(View.GONE, first.findViewById(R.id.imageSuit2).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.imageInfinity).getVisibility());

		View last = row(activity, 6);
		// Lens 113 in the last row swaps its number for the infinity image; the number is GONE
		// here but INVISIBLE on the full card.
		assertEquals(View.VISIBLE, last.findViewById(R.id.imageInfinity).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.textNumber).getVisibility());
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanLocaleReadsTheKoreanFile() throws Exception {
		DeckOfLensesActivity activity = launch();
		// Same count of lenses, with titles taken from the Korean data.
		assertEquals(INDICES.length, activity.getListView().getAdapter().getCount());
		assertEquals("열린 문의 렌즈", title(row(activity, 0)));
		assertEquals("끝없는 공책의 렌즈", title(row(activity, 6)));
	}
}
