/*
 * A wizard page that offers a fixed list of choices and keeps the chosen choice's value in its
 * data under the "_" key. That stored value decides whether the page is completed and what its
 * review item shows. The page's UI is a SingleChoiceFragment created for this page's key.
 */
package com.sollador.noffs2.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sollador.noffs2.type.SettingsType;
import com.sollador.noffs2.wizard.ui.SingleChoiceFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleFixedChoicePage extends Page {

	protected ArrayList<ChoiceItem> mChoices = new ArrayList<ChoiceItem>();

	public SingleFixedChoicePage(ModelCallbacks callbacks, String title, SettingsType setting) {
		// The setting's code becomes the page key, which the fragment later uses to look this page
		// up.
		super(callbacks, title, setting.getCode());
	}

	@Override
	public Fragment createFragment() {
		return SingleChoiceFragment.create(getKey());
	}

	public ChoiceItem getOptionAt(int i) {
		return mChoices.get(i);
	}

	public int getOptionCount() {
		return mChoices.size();
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey()));
	}

	@Override
	public boolean isCompleted() {
		// Completed as soon as any non-empty value is stored under "_".
		return !TextUtils.isEmpty(mData.getString("_"));
	}

	/**
	 * Appends to the existing list, so repeated calls add to the choices.
	 */
	public SingleFixedChoicePage setChoices(ChoiceItem... choices) {
		mChoices.addAll(Arrays.asList(choices));
		return this;
	}
	
	/**
	 * Each string serves as both the label and the value.
	 */
	public SingleFixedChoicePage setChoices(String... choices) {
		for(String item : choices) {
			mChoices.add(new ChoiceItem(item, item));
		}
		return this;
	}

	public SingleFixedChoicePage setValue(ChoiceItem choice) {
		mData.putString("_", choice.getValue());
		return this;
	}
}
