/*
 * Checks under Robolectric that each UI action gives the shared SoundManager.mp player its own
 * sound asset and starts it, and that silent or vibrate ringer modes leave the player stopped.
 * assertPlaying opens the expected asset's descriptor and compares its start offset with the data
 * source that the shadow player recorded. This works only because the test first installs a
 * descriptor transform that names each source by its offset.
 */
package com.minovia.deckoflenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

/** Each action plays its sound asset; silent and vibrate modes play none. */
public class SoundTest extends AppHost {

	static void assertPlaying(Activity activity, String asset) throws Exception {
		try (AssetFileDescriptor afd = activity.getAssets().openFd(asset)) {
			assertEquals(DataSource.toDataSource("asset at " + afd.getStartOffset()),
					shadowOf(SoundManager.mp).getDataSource());
		}
		assertTrue(SoundManager.mp.isPlaying());
	}

	@Test
	public void actionsPlayTheirSoundsUnlessSilent() throws Exception {
		// Assets share the package file, so the offset tells which one the player was given.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		DeckOfLensesActivity activity = launch();
		activity.findViewById(R.id.moreButton).performClick();
		assertPlaying(activity, "ui_click_menu.mp3");
		activity.findViewById(R.id.designerButton).performClick();
		assertPlaying(activity, "ui_click_tab.mp3");
		ListScreenTest.favourite(activity, 0);
		assertPlaying(activity, "ui_favorite.mp3");
		// Favouriting row 0 a second time toggles it back, which is why the unfavourite sound is
		// expected here.
		ListScreenTest.favourite(activity, 0);
		assertPlaying(activity, "ui_unfavorite.mp3");

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
			// The menu click in normal mode starts the player first, so the checks below fail if
			// the silent or vibrate action leaves it playing.
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			activity.findViewById(R.id.moreButton).performClick();
			audio.setRingerMode(mode);
			ListScreenTest.favourite(activity, 0);
			assertFalse(SoundManager.mp.isPlaying());
			activity.findViewById(R.id.moreButton).performClick();
			assertFalse(SoundManager.mp.isPlaying());
		}
	}
}
