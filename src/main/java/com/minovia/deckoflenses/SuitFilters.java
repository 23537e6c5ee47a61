/*
 * Bit flags for the lens list's suit filter, combined with OR; zero means no suit filtering.
 */
package com.minovia.deckoflenses;

public class SuitFilters {
	public static int FILTER_ALL = 0;
	public static int FILTER_DESIGNER = 1;
	public static int FILTER_PLAYER = 2;
	public static int FILTER_EXPERIENCE = 4;
	public static int FILTER_PROCESS = 8;
	public static int FILTER_GAME = 16;
}
