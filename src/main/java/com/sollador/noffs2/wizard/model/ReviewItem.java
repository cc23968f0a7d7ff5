package com.sollador.noffs2.wizard.model;

/**
 * One answer of a page as a review would show it: the page title, the answer and the key of the
 * page it belongs to.
 */
public class ReviewItem {

	private final String title;

	private final String displayValue;

	private final String pageKey;

	/**
	 * The page key ties the item back to the page that holds the answer.
	 */
	public ReviewItem(String title, String displayValue, String pageKey) {
		this.title = title;
		this.displayValue = displayValue;
		this.pageKey = pageKey;
	}
}
