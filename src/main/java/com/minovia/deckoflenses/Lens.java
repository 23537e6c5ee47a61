/*
 * Holds the text, image resource ids and suit membership of one lens card. Suit membership can be
 * tested with a single suit id or with a SuitFilters bit mask. Three shared comparators order
 * lenses by card number, by the shuffled order held in CardBuilder.RandCards, or by title.
 */
package com.minovia.deckoflenses;

import java.util.ArrayList;
import java.util.Comparator;

public final class Lens {
	private int mIndex;
	private String mTitle;
	private String mArtist;
	private String mDescription;
	private ArrayList<String> mQuestions = new ArrayList<String>();
	private int mImageThumbID;
	private int mImageFullID;
	private ArrayList<Integer> mSuits = new ArrayList<Integer>();

	Lens() {}

	public int getIndex() { return mIndex; }
	public void setIndex(int index) { mIndex = index; }
	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }
	public String getArtist() { return mArtist; }
	public void setArtist(String artist) { mArtist = artist; }
	public String getDescription() { return mDescription; }
	public void setDescription(String description) { mDescription = description; }
	public int getImageThumbID() { return mImageThumbID; }
	public void setImageThumbID(int imageThumbID) { mImageThumbID = imageThumbID; }
	public int getImageFullID() { return mImageFullID; }
	public void setImageFullID(int imageFullID) { mImageFullID = imageFullID; }
	/**
	 * Returns the live list, so changes made by the caller alter this lens.
	 */
	public ArrayList<String> getQuestions() { return mQuestions; }
	public void addQuestion(String q) { mQuestions.add(q); }
	public void clearQuestions() { mQuestions.clear(); }
	public ArrayList<Integer> getSuits() { return mSuits; }
	public void addSuit(int suit) { 
		mSuits.add(new Integer(suit)); 
	}
	public void clearSuits() { mSuits.clear(); }
	
	/**
	 * Suit ids stored in mSuits; 0 is not stored but acts as a wildcard in checkSuit.
	 */
	public static final int LENS_SUIT_ALL = 0;
	public static final int LENS_SUIT_EXPERIENCE = 1;
	public static final int LENS_SUIT_PLAYER = 2;
	public static final int LENS_SUIT_GAME = 3;
	public static final int LENS_SUIT_PROCESS = 4;
	public static final int LENS_SUIT_DESIGNER = 5;
	
	public boolean checkSuit(int suit) {
		if (suit == LENS_SUIT_ALL)
			return true;
		return mSuits.contains(new Integer(suit));
	}
	
	/**
	 * Each SuitFilters bit is mapped to its suit id, and the lens matches if it holds any selected
	 * suit. For example sf = 2 | 16 = 18 tests PLAYER (suit 2) and GAME (suit 3), so a lens with
	 * suits [1, 3] matches. Filter bits and suit ids differ: EXPERIENCE is bit 4 but suit 1.
	 */
	public boolean checkSuitFilter(int sf) {
		if (sf == SuitFilters.FILTER_ALL)
			return true;
		boolean matched = false;
		matched |= ((SuitFilters.FILTER_DESIGNER & sf) != 0) && mSuits.contains(new Integer(LENS_SUIT_DESIGNER));
		matched |= ((SuitFilters.FILTER_PLAYER & sf) != 0) && mSuits.contains(new Integer(LENS_SUIT_PLAYER));
		matched |= ((SuitFilters.FILTER_EXPERIENCE & sf) != 0) && mSuits.contains(new Integer(LENS_SUIT_EXPERIENCE));
		matched |= ((SuitFilters.FILTER_PROCESS & sf) != 0) && mSuits.contains(new Integer(LENS_SUIT_PROCESS));
		matched |= ((SuitFilters.FILTER_GAME & sf) != 0) && mSuits.contains(new Integer(LENS_SUIT_GAME));
		return matched;
	}
	
	protected static final IndexComparator indexComparator = new IndexComparator();
	private static class IndexComparator implements Comparator<Lens>
	{
		public int compare(Lens object1, Lens object2)
		{
			// Orders by ascending card number.
			return object1.getIndex() - object2.getIndex();
		}
	}

	protected static final RandomComparator randomComparator = new RandomComparator();
	private static class RandomComparator implements Comparator<Lens>
	{
		public int compare(Lens object1, Lens object2)
		{
			// Card numbers start at 1, so card 1 reads RandCards[0].
			int idx1 = object1.getIndex()-1;
			int idx2 = object2.getIndex()-1;
			// Lenses sort by the value each holds in RandCards, so the shuffle changes when that
			// array is rewritten.
			return (CardBuilder.RandCards[idx1] < CardBuilder.RandCards[idx2]) ? -1 : 1;
		}
	}
	
	protected static final AlphabeticalComparator alphabeticalComparator = new AlphabeticalComparator();
	private static class AlphabeticalComparator implements Comparator<Lens>
	{
		public int compare(Lens object1, Lens object2)
		{
			// Ignores case, so "aim" and "Aim" compare equal.
			return object1.getTitle().compareToIgnoreCase(object2.getTitle());
		}
	}
	
}
