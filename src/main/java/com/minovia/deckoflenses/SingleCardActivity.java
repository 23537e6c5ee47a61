/*
 * Shows one lens card full screen, taking the lens from the static lens field, which must be set
 * before the activity starts. The card layout is inflated into the card area and filled in by
 * CardBuilder.Build. Tapping the card, pressing the back button or pressing the back key clears
 * DivinationActivity.bInSingleCardActivity and closes the screen.
 */
package com.minovia.deckoflenses;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SingleCardActivity extends Activity {
	
	private View cardView;
	public static Lens lens;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.singlecard);

		LinearLayout layout = (LinearLayout) findViewById(R.id.cardArea);
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		final Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(animAlpha);
				// The back button and a tap on the card both play the zoom-out sound; the back key
				// does not.
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_ZOOM_OUT);
				DivinationActivity.bInSingleCardActivity = false;
				finish();
			}
		});
		 
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the parent cardArea rather than the card layout,
		// so later lookups search the whole card area.
		cardView = vi.inflate(R.layout.card_full, layout,true); 
		CardBuilder.Build(this, cardView, lens, 1.0f, false);

		ViewGroup relativeLayout = (ViewGroup)cardView.findViewById(R.id.relativeLayout1);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeckOfLensesActivity.sfx.PlaySound(SoundManager.SID_ZOOM_OUT);
				DivinationActivity.bInSingleCardActivity = false;
				finish();
			}
		});  
		
		// Makes the hardware volume keys adjust the music stream while the card is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}
	
	@Override
	public void onBackPressed() {
        DivinationActivity.bInSingleCardActivity = false;
		finish();
	}
}
