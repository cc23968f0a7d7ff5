package com.sollador.noffs2.wizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages of a wizard. The pages report their changes to the model, which passes them on
 * to every registered listener.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

	protected Context mContext;

	private final List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();

	/**
	 * Set once, in the constructor, from onNewRootPageList.
	 */
	private final PageList mRootPageList;

	public AbstractWizardModel(Context context) {
		// Set before the pages are made, as onNewRootPageList may read the context.
		mContext = context;
		mRootPageList = onNewRootPageList();
	}

	/**
	 * Makes the pages of the wizard; called once, from the constructor.
	 */
	protected abstract PageList onNewRootPageList();

	@Override
	public void onPageDataChanged(Page page) {
		// By index, so a listener may register or unregister while it is told.
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageDataChanged(page);
		}
	}

	@Override
	public void onPageTreeChanged() {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageTreeChanged();
		}
	}

	public Page findByKey(String key) {
		return mRootPageList.findByKey(key);
	}

	/**
	 * Puts back the page data that save returned, page by page.
	 */
	public void load(Bundle savedValues) {
		// Each saved key is looked up among the current pages.
		for (String key : savedValues.keySet()) {
			Bundle data = findByKey(key).getData();
			// The page's answers are replaced, not merged: cleared first so unsaved ones do not
			// linger.
			data.clear();
			data.putAll(savedValues.getBundle(key));
		}
	}

	/**
	 * Returns the data of every page, each under its page key.
	 */
	public Bundle save() {
		Bundle bundle = new Bundle();
		// Only the pages in the current sequence are saved.
		for (Page page : getCurrentPageSequence()) {
			bundle.putBundle(page.getKey(), page.getData());
		}
		return bundle;
	}

	public void registerListener(ModelCallbacks listener) {
		// Duplicates are not checked, so a listener added twice is told twice.
		mListeners.add(listener);
	}

	public void unregisterListener(ModelCallbacks listener) {
		// Removes one registration.
		mListeners.remove(listener);
	}

	/**
	 * Returns the pages in step order.
	 */
	public List<Page> getCurrentPageSequence() {
		// A new list on each call; changing it leaves the model as it is.
		ArrayList<Page> flattened = new ArrayList<Page>();
		mRootPageList.flattenCurrentPageSequence(flattened);
		return flattened;
	}
}
