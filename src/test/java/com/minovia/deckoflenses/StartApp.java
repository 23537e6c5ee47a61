/*
 * Runs as a JUnit test under Robolectric's native graphics so that the launched activity can be
 * drawn to a real bitmap. It walks the list adapter and prints the number or infinity mark, the
 * text and the visible suits of each row, then writes the window's decor view as a PNG.
 */
package com.minovia.deckoflenses;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README), not one of the tests: opens the launcher activity, prints each
 * row that the list shows and saves the screen as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		Activity activity = launchController().get();
		System.out.println("Started " + activity.getClass().getName());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows the ListView never
			// laid out on screen are printed too.
			View row = list.getAdapter().getView(i, null, list);
			boolean infinity = row.findViewById(R.id.imageInfinity).getVisibility() == View.VISIBLE;
			String suits = "";
			for (int id : new int[] {R.id.imageSuit1, R.id.imageSuit2}) {
				ImageView suit = (ImageView) row.findViewById(id);
				// Hidden suit views are skipped, so a row with one suit prints one name, taken
				// from the resource entry name without its "list_suit_" prefix.
				if (suit.getVisibility() == View.VISIBLE)
					suits += " " + activity.getResources().getResourceEntryName(
							ListScreenTest.image(suit)).replace("list_suit_", "");
			}
			System.out.println("  " + (infinity ? "[infinity]" : ((TextView) row.findViewById(R.id.textNumber)).getText())
					+ "  " + ((TextView) row.findViewById(R.id.textRow)).getText() + "  (suits:" + suits + ")");
		}
		View screen = activity.getWindow().getDecorView();
		// A decor view with zero width or height makes createBitmap throw, so the activity must
		// already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and a missing target folder
		// makes FileOutputStream throw FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screen.png");
	}
}
