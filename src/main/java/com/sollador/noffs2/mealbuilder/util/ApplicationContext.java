/*
 * Holds three process-wide values, a feed URL and two panel IDs, that any code can set and read
 * through static accessors without an instance. Each value stays null or zero until its setter
 * runs, and every caller shares the same copy.
 */
package com.sollador.noffs2.mealbuilder.util;

public class ApplicationContext {
	
	// CHECKSTYLE:OFF
	private static String rssFeedURL;
	// CHECKSTYLE:ON
	
	private static int leftFragmentPanelID;
	
	private static int rightFragmentPanelID;

	public static String getRssFeedURL() {
		return rssFeedURL;
	}

	public static void setRssFeedURL(String rssFeedURL) {
		ApplicationContext.rssFeedURL = rssFeedURL;
	}
	
	public static int getLeftFragmentPanelID() {
		return leftFragmentPanelID;
	}

	public static void setLeftFragmentPanelID(int leftFragmentPanelID) {
		ApplicationContext.leftFragmentPanelID = leftFragmentPanelID;
	}

	public static int getRightFragmentPanelID() {
		return rightFragmentPanelID;
	}

	public static void setRightFragmentPanelID(int rightFragmentPanelID) {
		ApplicationContext.rightFragmentPanelID = rightFragmentPanelID;
	}
}
