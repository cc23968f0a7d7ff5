package com.sollador.noffs2.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One step of a wizard. The answers of the step are kept in its data bundle; a change to them is
 * reported to the callbacks through notifyDataChanged.
 */
public abstract class Page implements PageTreeNode {

	/**
	 * Told of every data change through notifyDataChanged.
	 */
	protected ModelCallbacks mCallbacks;

	/**
	 * The answers of this page. The model saves and loads it under the page key.
	 */
	protected Bundle mData = new Bundle();

	protected String mTitle;

	/**
	 * False until setRequired is called.
	 */
	protected boolean mRequired = false;

	/**
	 * The key finds the page in the model and is also the preference key its answer is saved
	 * under.
	 */
	protected String mKey;

	protected Page(ModelCallbacks callbacks, String title, String key) {
		mCallbacks = callbacks;
		mTitle = title;
		mKey = key;
	}

	public Bundle getData() {
		return mData;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getKey() {
		return mKey;
	}

	/**
	 * The key of the default shared preferences that the answer of this page is saved under.
	 */
	public String getPreferenceKey() {
		return mKey;
	}

	public boolean isRequired() {
		return mRequired;
	}

	/**
	 * Returns the page itself, so the call can be chained.
	 */
	public Page setRequired(boolean required) {
		mRequired = required;
		return this;
	}

	@Override
	public Page findByKey(String key) {
		// Matches only this page's own key.
		return mKey.equals(key) ? this : null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		// A single page adds just itself to the sequence.
		dest.add(this);
	}

	public abstract Fragment createFragment();

	/**
	 * Adds one review item per answer of this page to dest.
	 */
	public abstract void getReviewItems(ArrayList<ReviewItem> dest);

	/**
	 * A page counts as completed once it holds any data.
	 */
	public boolean isCompleted() {
		// Any key counts, even one holding an empty value. Clearing the bundle makes the page
		// incomplete again.
		return !mData.isEmpty();
	}

	/**
	 * Tells the callbacks that the answers of this page changed.
	 */
	public void notifyDataChanged() {
		mCallbacks.onPageDataChanged(this);
	}
}
