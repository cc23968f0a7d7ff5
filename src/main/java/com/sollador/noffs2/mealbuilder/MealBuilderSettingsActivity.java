package com.sollador.noffs2.mealbuilder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sollador.noffs2.R;

/**
 * Sets the gender, current weight and weight goal that pick the meal plan. Each choice is stored
 * at once in the default shared preferences under GENDER, CURRENT_WEIGHT and WEIGHT_GOAL, as the
 * code string (e.g. "2") that mealBuilderQuery takes.
 */
public class MealBuilderSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.meal_builder_settings);
		// The XML gives the keys and code values. Changing them changes what the meal plan query
		// receives.
		addPreferencesFromResource(R.xml.meal_builder_settings);
	}
}
