/*
 * Builds the app-wide list of lens cards once at start-up by walking an XML resource with a pull
 * parser, and picks the Korean resource when the device language is Korean. Each lens start tag
 * appends a new Lens, and each text event goes through a setter on that newest Lens, chosen by the
 * most recent other tag name. The list is then sorted with the comparator Lens provides, and a
 * static flag in DeckOfLensesActivity records that order.
 */
package com.minovia.deckoflenses;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeckOfLensesApplication extends Application {

	public ArrayList<Lens> masterLensList;
	SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;    
	    
	public void SetupCardList(){
		masterLensList = new ArrayList<Lens>();

		XmlResourceParser xpp;
		
		// Only the language part of the default locale is checked, so Korean in any region gets
		// the Korean deck.
		if (Locale.getDefault().getLanguage().equals("ko"))
		{
			xpp = this.getResources().getXml(R.xml.lenses_korean);
		}
		else
		{
			xpp = this.getResources().getXml(R.xml.lenses);
		}
    	// nLenses counts lens elements seen so far, so nLenses-1 is the index of the lens being
    	// filled.
    	// strTag keeps the name of the last non-lens start tag, and text events go to that field.
    	int nLenses = 0;
    	String strTag;
    	try {
    		strTag = "";
			while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
				if(xpp.getEventType()==XmlPullParser.START_TAG) {
					if(xpp.getName().equals("lens")){
						//new entry
						masterLensList.add(new Lens());
						nLenses++;
						
					}else{
						strTag=xpp.getName();
					}
				}
				else if(xpp.getEventType()==XmlPullParser.TEXT) {
					String s = xpp.getText();
		    		if (strTag.equals("index")){
			    		masterLensList.get(nLenses-1).setIndex(Integer.parseInt(s));
		    			
		    		}else if (strTag.equals("imageID")){
		    			// getIdentifier turns the text, a drawable name, into its resource id in
		    			// this package; a name with no matching drawable yields 0.
		    			int drawableResourceId = this.getResources().getIdentifier(s, "drawable", this.getPackageName());
			    		masterLensList.get(nLenses-1).setImageFullID(drawableResourceId);
		    			
		    		}else if (strTag.equals("thumbID")){
		    			int drawableResourceId = this.getResources().getIdentifier(s, "drawable", this.getPackageName());
			    		masterLensList.get(nLenses-1).setImageThumbID(drawableResourceId);
		    			
		    		}else if (strTag.equals("question")){
			    		masterLensList.get(nLenses-1).addQuestion(xpp.getText());
		    			
		    		}else if (strTag.equals("suit")){
		    			// Suit names match without regard to case; suit stays 0 when the text is
		    			// none of the five names, and the check below then adds nothing.
		    			int suit = 0;
		    			if (xpp.getText().equalsIgnoreCase("Game"))
		    				suit = Lens.LENS_SUIT_GAME;
		    			else if (xpp.getText().equalsIgnoreCase("Player"))
		    				suit = Lens.LENS_SUIT_PLAYER;
		    			else if (xpp.getText().equalsIgnoreCase("Experience"))
		    				suit = Lens.LENS_SUIT_EXPERIENCE;
		    			else if (xpp.getText().equalsIgnoreCase("Process"))
		    				suit = Lens.LENS_SUIT_PROCESS;
		    			else if (xpp.getText().equalsIgnoreCase("Designer"))
		    				suit = Lens.LENS_SUIT_DESIGNER;

		    			if (suit != 0){
			    			masterLensList.get(nLenses-1).addSuit(suit);
		    			}
		    		}else if (strTag.equals("title")){
			    		masterLensList.get(nLenses-1).setTitle(xpp.getText());
		    			
		    		}else if (strTag.equals("description")){
			    		masterLensList.get(nLenses-1).setDescription(xpp.getText());
			    		
		    		}else if (strTag.equals("artist")){
			    		masterLensList.get(nLenses-1).setArtist(xpp.getText());
		    		}
					
				}
				// An error from next is only printed and the loop goes on, so only an exception
				// raised by the event checks above reaches the outer catch.
				try {
					xpp.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse failure the method returns here, after the finally closes the parser, so
			// the lenses read so far stay unsorted and the sorted flag is not set.
			return;
		} finally {
			xpp.close();
		}
    	
    	Collections.sort(masterLensList, Lens.indexComparator);
    	DeckOfLensesActivity.bIsIndexSorted = true; 

	}
    @Override
    public void onCreate() { 
    	SetupCardList();
		super.onCreate();
    }
}
