/*
 * Plays short sound effects from the app's assets through one shared MediaPlayer. A sound id is
 * mapped to an asset file name; the player is then stopped, reset, pointed at that asset, prepared
 * and started, so a new sound cuts off one still playing. Nothing plays while the ringer is in
 * silent or vibrate mode.
 */
package com.minovia.deckoflenses;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundManager {
	
	public final static int SID_NONE = 0;
	public final static int SID_CARD_FLIP = 1;
	public final static int SID_CARD_FOURFLIP = 2;
	public final static int SID_SWIPE_RANDOM = 3;
	public final static int SID_SWIPE_SINGLE = 4;
	public final static int SID_UI_CLICK_MENU = 5;
	public final static int SID_UI_CLICK_TAB = 6;
	public final static int SID_UI_FAVORITE = 7;
	public final static int SID_UI_UNFAVORITE = 8;
	public final static int SID_FILTER_SHUFFLE = 9;
	public final static int SID_ZOOM_IN = 10;
	public final static int SID_ZOOM_OUT = 11;
	
	/**
	 * One more than the highest id, counting SID_NONE.
	 */
	public final static int NUM_SOUNDS = 12;
	
	/**
	 * Static, so every SoundManager instance shares this one player and only one sound plays at a
	 * time.
	 */
	public static final MediaPlayer mp = new MediaPlayer();
	
	public String sidToString(int sid) {
		String s = "";
		// Ids not listed here also map to the empty name.
		switch (sid) {
			case SID_NONE: 
				s = ""; break;
			case SID_CARD_FLIP: 
				s = "card_flip.mp3"; break;
			case SID_CARD_FOURFLIP: 
				s = "card_four_flip_2.mp3"; break;
			case SID_SWIPE_RANDOM: 
				s = "card_swipe_random.mp3"; break;
			case SID_SWIPE_SINGLE: 
				s = "card_swipe_single.mp3"; break;
			case SID_UI_CLICK_MENU: 
				s = "ui_click_menu.mp3"; break;
			case SID_UI_CLICK_TAB: 
				s = "ui_click_tab.mp3"; break;
			case SID_UI_FAVORITE: 
				s = "ui_favorite.mp3"; break;
			case SID_UI_UNFAVORITE: 
				s = "ui_unfavorite.mp3"; break;
			case SID_FILTER_SHUFFLE: 
				s = "ui_filter_shuffle.mp3"; break;
			case SID_ZOOM_IN: 
				s = "ui_zoom_in.mp3"; break;
			case SID_ZOOM_OUT: 
				s = "ui_zoom_out.mp3"; break;
		}
		return s;
	}

	/**
	 * Checks the ringer through the given context, and then PlaySound(id) checks it again through
	 * the main activity's context.
	 */
	public void PlaySound(Context context, int id) {
		// Get the AudioManager
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Is the phone not in silent mode?
		if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT && 
				am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
			PlaySound(id);
		}
	}
	
	public void PlaySound(int id) {
		// Stopping first makes a new sound interrupt the current one rather than overlap it.
		if (mp.isPlaying())
			mp.stop();
		// Get the AudioManager
		AudioManager am = (AudioManager) DeckOfLensesActivity.mainActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		// Is the phone not in silent mode?
		if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT && 
				am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
			
			try {
				AssetFileDescriptor afd = DeckOfLensesActivity.activity.getAssets().openFd(sidToString(id));
				// reset returns the player to its idle state, which setDataSource needs after an
				// earlier sound.
				mp.reset();
				// Offset and length pick out this asset inside the packaged file that the
				// descriptor points into.
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The player has taken its own copy of the descriptor.
				afd.close();
				// prepare is synchronous, so start runs only once loading has finished.
				mp.prepare();
				mp.setVolume(1f, 1f);
			    mp.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
