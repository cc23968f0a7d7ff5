/*
 * Shows one day's meal plan as a list with sticky section headers. The day starts as today's
 * weekday and changes when one of seven day labels is tapped. Rows come from a plan query keyed by
 * three user preferences, and the foods saved for that day in a second database are attached to
 * matching rows. populateDisplayRows refills the shared rows list and clears the adapter's header
 * mapping (headers, headersIndex, sectionRow), which getView then rebuilds lazily. Preference
 * changes and onResume reload the rows and the calories label, and tapping a non-title row
 * navigates with the row's data as extras.
 */
package com.sollador.noffs2.mealbuilder.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.BasePageFragment;
import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.builder.FoodBuilder;
import com.sollador.noffs2.mealbuilder.builder.MealListBuilder;
import com.sollador.noffs2.mealbuilder.builder.MyMealsBuilder;
import com.sollador.noffs2.mealbuilder.domain.FoodDisplayRow;
import com.sollador.noffs2.mealbuilder.domain.MealBuilderDisplayRow;
import com.sollador.noffs2.mealbuilder.domain.MyMealsDisplayRow;
import com.sollador.noffs2.mealbuilder.navigation.NavigationControllerImpl;
import com.sollador.noffs2.mealbuilder.util.MealBuilderDatabaseHelper;
import com.sollador.noffs2.widget.stickylistheader.StickyListHeadersAdapter;
import com.sollador.noffs2.widget.stickylistheader.StickyListHeadersListView;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MealBuilderFragment extends BasePageFragment implements AdapterView.OnItemClickListener {

	/**
	 * Pairs a day's tappable label with the view whose background colour marks whether that day is
	 * selected.
	 */
	private class DaySelector {
		private TextView textView;
		private View indicator;

		public DaySelector(TextView textView, View indicator) {
			this.textView = textView;
			this.indicator = indicator;
		}

		public TextView getTextView() {
			return textView;
		}

		public View getIndicator() {
			return indicator;
		}
	}

	/**
	 * Inflates a new view for every call without reusing convertView. Title rows render as empty
	 * views, and their labels appear only as sticky headers.
	 */
	private class MealListAdapter<T extends DisplayRow> extends ArrayAdapter<T> implements StickyListHeadersAdapter {

		/**
		 * A single holder is shared by the adapter, and its fields are reassigned on each getView
		 * call, so it only ever refers to the most recently built row.
		 */
		private class ViewHolder {
			TextView label;
			List<TextView> descriptions;
		}

		private final List<T> rows;
		private final Context context;
		private final WeakReference<Activity> activity;

		private ViewHolder holder = new ViewHolder();

		public MealListAdapter(Activity context, List<T> rows) {
			this(context, rows, true);
		}

		public MealListAdapter(Activity context, List<T> rows, boolean rotateColors) {
			super(context, R.layout.rowlayout, rows);
			this.activity = new WeakReference<Activity>(context);
			this.context = context;
			this.rows = rows;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			DisplayRow row = rows.get(position);
			// Record the header index for each position up to this one, the first time it is shown
			while (position >= headersIndex.size()) {
				// Example: rows [title "Breakfast", item, item, title "Lunch", item] give headers
				// ["Breakfast","Lunch"], headersIndex [0,0,0,1,1] and sectionRow [-1,0,1,-1,0].
				// Mapping catches up to the current position even if earlier positions were never
				// shown.
				DisplayRow earlier = rows.get(headersIndex.size());
				if ("title".equalsIgnoreCase(earlier.getModule().getName())) {
					headers.add(earlier.getLabel());
					sectionRow.add(-1);
				} else {
					// Non-title rows continue the section's running index; this assumes the first
					// row is a title, because with an empty sectionRow the lookup at size()
					// - 1 throws.
					sectionRow.add(sectionRow.get(sectionRow.size() - 1) + 1);
				}
				// Each position maps to the index in headers of the nearest title at or before it.
				headersIndex.add(headers.size() - 1);
			}
			if (!"title".equalsIgnoreCase(row.getModule().getName())) {
				
				LayoutInflater inflater = activity.get().getLayoutInflater();
				rowView = inflater.inflate(R.layout.meal_builder_row_layout, parent, false);
				holder.label = (TextView)rowView.findViewById(R.id.label);
				holder.descriptions = Arrays.asList(
					(TextView)rowView.findViewById(R.id.rowDescription1),
					(TextView)rowView.findViewById(R.id.rowDescription2),
					(TextView)rowView.findViewById(R.id.rowDescription3),
					(TextView)rowView.findViewById(R.id.rowDescription4),
					(TextView)rowView.findViewById(R.id.rowDescription5)
				);

				holder.label.setText(row.getLabel());
				MealBuilderDisplayRow displayRow = (MealBuilderDisplayRow)row;
				// With at least one selected food, the label's bottom margin is dropped so the
				// description lines sit directly beneath it.
				if(!displayRow.getSelectedItems().isEmpty()) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)holder.label.getLayoutParams();
					mlp.bottomMargin = 0;
				}
				// At most five foods are shown, one per description view, and further selections
				// are not displayed. For example, count 2, amount "1 cup" and title "Rice" give
				// "2x 1 cup Rice".
				int index = 0;
				for(FoodDisplayRow selectedItem: displayRow.getSelectedItems()) {
					TextView description = holder.descriptions.get(index);
					description.setText(selectedItem.getCount() + "x " + selectedItem.getAmount() + " " + selectedItem.getTitle());
					description.setVisibility(View.VISIBLE);
					index++;
					if(index == holder.descriptions.size()) {
						break;
					}
				}
			} else {
				rowView = new View(context);
			}
			return rowView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// Reads headersIndex, so it relies on getView having already mapped this position.
			LayoutInflater inflater = LayoutInflater.from(context);
			View rowView = inflater.inflate(R.layout.meal_builder_header, parent, false);
			TextView label = (TextView) rowView.findViewById(R.id.label);
			label.setText(headers.get(headersIndex.get(position)));
			label.setAllCaps(true);
			return rowView;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the section's ordinal, so every row after the same title shares one
			// header.
			return headersIndex.get(position);
		}
	}

	/**
	 * Any preference change reloads the selected day's rows and sets the calories label from the
	 * "Calories" extra of the first row.
	 */
	private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			populateDisplayRows();
			if(!rows.isEmpty()) {
				caloriesLabel.setText(rows.get(0).getExtras().getString("Calories") + " Calories");
			} else {
				caloriesLabel.setText(" Calories");
			}
		}
	}

	/**
	 * Preference keys whose values are passed to the plan query and which onStart requires to be
	 * set.
	 */
	private static final String GENDER = "GENDER";
	private static final String CURRENT_WEIGHT = "CURRENT_WEIGHT";
	private static final String WEIGHT_GOAL = "WEIGHT_GOAL";
	private NavigationControllerImpl navController;
	private ArrayAdapter<DisplayRow> adapter;
	/**
	 * Backs the adapter directly. It is cleared and refilled in place so the adapter sees the new
	 * rows after notifyDataSetChanged.
	 */
	private final List<DisplayRow> rows = new ArrayList<DisplayRow>();
	private SharedPreferences preferences;
	private PreferenceListener preferenceListener;
	private MealBuilderDatabaseHelper mealBuilderDBHelper;
	private MealBuilderDatabaseHelper userDataDBHelper;
	/**
	 * Upper-case three-letter key such as "MON". It must match the dayButtons keys and view tags,
	 * and it is also passed to myMealsQuery and sent as the dayOfTheWeek extra.
	 */
	private String selectedDay;

	private ArrayList<String> headers = new ArrayList<String>(50);
	/**
	 * headersIndex, headers and sectionRow are cleared whenever rows are reloaded, so positions
	 * are mapped again for the new rows.
	 */
	private ArrayList<Integer> headersIndex = new ArrayList<Integer>(50);
	/**
	 * Per position, -1 for a title row, otherwise the row's 0-based offset within its section.
	 */
	private ArrayList<Integer> sectionRow = new ArrayList<Integer>(50);

	private ListView listing;
	private Map<String, DaySelector> dayButtons = new HashMap<String, DaySelector>();
	private TextView caloriesLabel;
	/**
	 * Lets onStart open the settings screen only once. On a later start with preferences still
	 * missing, the fragment pops the back stack instead.
	 */
	private boolean firstTime = true;

	/**
	 * A saved meal matches a plan row when the food type id, meal type id and zone all agree.
	 */
	private boolean mealItemContainsMyMeal(MealBuilderDisplayRow mealItem, MyMealsDisplayRow myMeal) {
		return mealItem.getFoodTypeID() == myMeal.getFoodTypeID() &&
			mealItem.getMealTypeID() == myMeal.getMealTypeID() &&
			mealItem.getZone().equals(myMeal.getZone());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()
			.getApplicationContext());
		// Two helpers open two databases named by string resources: one for the meal plan and
		// foods, one for the user's saved selections.
		mealBuilderDBHelper = new MealBuilderDatabaseHelper(getSherlockActivity().getApplicationContext(),
			getActivity().getApplicationContext().getString(R.string.meal_builder_database));
		userDataDBHelper = new MealBuilderDatabaseHelper(getSherlockActivity().getApplicationContext(),
				getActivity().getApplicationContext().getString(R.string.meal_builder_userdata));
		navController = new NavigationControllerImpl(getSherlockActivity(),
			getSherlockActivity().getSupportActionBar(), getActivity().getSupportFragmentManager());
		// getShortWeekdays is indexed by Calendar.DAY_OF_WEEK (1 = Sunday, index 0 empty).
		// Upper-casing the English short name gives a dayButtons key such as "MON".
		String[] dayOfWeeks = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// For example, DAY_OF_WEEK 2 gives "Mon", which becomes "MON".
		selectedDay = dayOfWeeks[day].toUpperCase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.meal_builder, container, false);

		TextView actionBarTitle = (TextView) view.findViewById(R.id.actionbarTitle);
		actionBarTitle.setText(R.string.meal_builder);

		caloriesLabel = (TextView)view.findViewById(R.id.caloriesLabel);
		setButtonListeners(view);

		// Keys must equal the view tags, because processButtonClick stores the tapped view's tag
		// in selectedDay and refreshDayButtonIndicators compares it with these keys.
		dayButtons.put("MON", new DaySelector((TextView)view.findViewWithTag("MON"), view.findViewById(R.id.daySelectorMon)));
		dayButtons.put("TUE", new DaySelector((TextView)view.findViewWithTag("TUE"), view.findViewById(R.id.daySelectorTue)));
		dayButtons.put("WED", new DaySelector((TextView)view.findViewWithTag("WED"), view.findViewById(R.id.daySelectorWed)));
		dayButtons.put("THU", new DaySelector((TextView)view.findViewWithTag("THU"), view.findViewById(R.id.daySelectorThu)));
		dayButtons.put("FRI", new DaySelector((TextView)view.findViewWithTag("FRI"), view.findViewById(R.id.daySelectorFri)));
		dayButtons.put("SAT", new DaySelector((TextView)view.findViewWithTag("SAT"), view.findViewById(R.id.daySelectorSat)));
		dayButtons.put("SUN", new DaySelector((TextView)view.findViewWithTag("SUN"), view.findViewById(R.id.daySelectorSun)));

		for (DaySelector daySelector : dayButtons.values()) {
			daySelector.getTextView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processButtonClick(v);
				}
			});
		}

		refreshDayButtonIndicators();

		preferenceListener = new PreferenceListener();
		// The listener is kept in a field so onPause can unregister the same instance and onResume
		// can register it again.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

		listing = (StickyListHeadersListView)view.findViewById(R.id.mealList);
		listing.setOnItemClickListener(this);
		listing.setDividerHeight(2);
		listing.setDivider(new ColorDrawable(getResources().getColor(R.color.meal_builder_row_separator)));
		// The adapter must exist before populateDisplayRows runs, since that method calls
		// notifyDataSetChanged on it.
		adapter = new MealListAdapter<DisplayRow>(getActivity(), rows);
		listing.setAdapter(adapter);

		populateDisplayRows();
		if(!rows.isEmpty()) {
			caloriesLabel.setText(rows.get(0).getExtras().getString("Calories") + " Calories");
		}

		LinearLayout emailLayout = (LinearLayout)view.findViewById(R.id.emailLayout);
		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body is HTML from buildEmail converted to styled text. The recipient is left
				// empty for the user to fill in.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "NOFFS Meal Builder");
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildEmail()));
				startActivity(Intent.createChooser(emailIntent, "Send Email"));
			}
		});
		return view;
	}

	/**
	 * Builds one HTML block per entry of R.array.day_labels, headed by the name at the same index
	 * in R.array.day_names, so that array must be at least as long. Each day's meals are queried
	 * afresh, independent of the selected day.
	 */
	private String buildEmail() {
		String emailString = "";
		String[] dayOfWeeks = getResources().getStringArray(R.array.day_labels);
		String[] dayNames = getResources().getStringArray(R.array.day_names);
		for(int i = 0; i < dayOfWeeks.length; i ++) {
			
			String day = dayOfWeeks[i];
			emailString += dayNames[i] + "<br>" + "\n";
			
			for(DisplayRow mealItem : getDailyMeal(day)) {
				if(!"title".equals(mealItem.getModule().getName())) {
					// The greedy pattern removes everything up to the last digit or "~" that is
					// followed by a space; for example, "Meal 1 Breakfast" becomes "Breakfast".
					emailString += mealItem.getLabel().replaceFirst("^.*[0-9~] ", "") + "<br>\n";
					MealBuilderDisplayRow foodList = (MealBuilderDisplayRow) mealItem;
					for(FoodDisplayRow food : foodList.getSelectedItems()) {
						emailString += food.getAmount() + " " + food.getTitle() + "<br>\n";
					}
				} else {
					emailString += mealItem.getLabel() + "<br>" + "\n";
				}
			}
		}
		return emailString;
	}

	private void setButtonListeners(View view) {
		ImageView btnSettings = (ImageView) view.findViewById(R.id.btnSettings);
		btnSettings.setVisibility(View.VISIBLE);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen is started through an implicit action string.
				Intent i = new Intent("com.sollador.noffs2.action.MEAL_BUILDER_SETTINGS");
				startActivity(i);
			}
		});

		ImageView btnHome = (ImageView) view.findViewById(R.id.btnHome);
		// On tablets the home button is hidden; on phones it opens the sliding menu.
		if (!((MainActivity) getActivity()).isTablet()) {
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SlidingFragmentActivity) getSherlockActivity()).getSlidingMenu().showMenu(true);
				}
			});
		} else {
			btnHome.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Taps on title rows do nothing.
		if(!"title".equals(((DisplayRow)listing.getItemAtPosition(position)).getModule().getName())) {
			MealBuilderDisplayRow displayRow = ((MealBuilderDisplayRow)listing.getItemAtPosition(position));
			// The item count is a string, and a value of exactly "0" means no foods can be added,
			// so only the dialog is shown.
			if(displayRow.getItemCount().equals("0")) {
				displayDialog();
			} else {
				// Mutates the row held in rows before navigating: its label and source are
				// overwritten and extras are added, and these changes stay until the next reload.
				displayRow.setLabel("Meal Builder");
				displayRow.setSource(displayRow.getBlueprintID());
				displayRow.addExtra("itemCount", displayRow.getItemCount());
				displayRow.addExtra("foodType", displayRow.getFoodType());
				displayRow.addExtra("foodTypeID", displayRow.getFoodTypeID());
				displayRow.addExtra("mealTypeID", displayRow.getMealTypeID());
				displayRow.addExtra("zone", displayRow.getZone());
				displayRow.addExtra("dayOfTheWeek", selectedDay);
				navController.navigate(displayRow);
			}
		}
	}
	
	
	private void displayDialog() {
		
		// The later setIcon call replaces the earlier null icon. OK only dismisses the dialog.
		new AlertDialog.Builder(getActivity())
			.setTitle("Sorry").setIcon(null)
			.setMessage("You cannot add any foods to this item.")
			.setIcon(android.R.drawable.ic_dialog_alert) 
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
			    {

			    }
			}).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registrations in onCreateView and onResume, so no reloads happen while
		// the fragment is paused.
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// All three profile preferences must be present for the plan query to use real values
		// rather than the "1" defaults.
		if(preferences.getString(GENDER, null) == null ||
			preferences.getString(WEIGHT_GOAL, null) == null ||
			preferences.getString(CURRENT_WEIGHT, null) == null) {
			if(firstTime) {
				firstTime = false;
				Intent i = new Intent("com.sollador.noffs2.action.MEAL_BUILDER_SETTINGS");
				startActivity(i);
			} else {
				getFragmentManager().popBackStack();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is null until onCreateView has run. Calling it directly with a null key
		// reloads the rows, so changes made while paused, such as on the settings screen, appear
		// on return.
		if(preferenceListener != null) {
			preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
			preferenceListener.onSharedPreferenceChanged(preferences, null);
		}
	}

	private void populateDisplayRows() {
		// Header state is cleared together with rows; otherwise getView would keep the old mapping
		// and skip re-mapping the new positions.
		rows.clear();
		headers.clear();
		headersIndex.clear();
		sectionRow.clear();
		rows.addAll(getDailyMeal(selectedDay));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Missing preferences fall back to "1". If the plan query fails, the result is an empty list.
	 * If a later query fails, the rows already read are returned with whatever selections were
	 * attached before the failure.
	 */
	private List<DisplayRow> getDailyMeal(String day) {
		String[] args = new String[] {
			preferences.getString(GENDER, "1"),
			preferences.getString(CURRENT_WEIGHT, "1"),
			preferences.getString(WEIGHT_GOAL, "1")
		};
		List<DisplayRow> mealItems = new ArrayList<DisplayRow>();
		try {
			mealItems = mealBuilderDBHelper.query("mealBuilderQuery", MealListBuilder.class.getCanonicalName(), args);
			List<DisplayRow> myMeals = userDataDBHelper.query("myMealsQuery", MyMealsBuilder.class.getCanonicalName(), new String[] {day});
			for (DisplayRow myMeal : myMeals) {
				// The label sits on the inner loop, so breaking it only stops the search for this
				// saved meal. Each saved meal attaches to the first matching non-title row and
				// processing moves on to the next saved meal.
				outerLoop:
				for (DisplayRow mealItem : mealItems) {
					if (!mealItem.getModule().getName().equals("title")) {
						if (mealItemContainsMyMeal((MealBuilderDisplayRow) mealItem, (MyMealsDisplayRow) myMeal)) {
							int foodId = ((MyMealsDisplayRow) myMeal).getFoodId();
							List<DisplayRow> foods = mealBuilderDBHelper.query(
									"foodQuery", FoodBuilder.class.getCanonicalName(), new String[] {String.valueOf(foodId)});
							// Only the first food returned for the id is used, with the saved
							// count copied onto it. If none is found, nothing is attached.
							if (!foods.isEmpty()) {
								FoodDisplayRow food = (FoodDisplayRow) foods.get(0);
								food.setCount(((MyMealsDisplayRow)myMeal).getCount());
								((MealBuilderDisplayRow) mealItem).addSelectedItem(food);
							}
							break outerLoop;
						}
					}
				}
			}
		} catch (IOException e) {
			Log.e("", "", e);
		} catch (SQLException e) {
			Log.e("", "", e);
		}
		return mealItems;
	}

	private void processButtonClick(View v) {
		// The tag of the tapped label becomes the new day key, then indicators and rows are
		// refreshed for it.
		selectedDay = (String) v.getTag();
		refreshDayButtonIndicators();
		populateDisplayRows();
	}

	/**
	 * Gives the selected day's indicator the highlight colour and sets every other indicator to
	 * white.
	 */
	public void refreshDayButtonIndicators() {
		for (String tag : dayButtons.keySet()) {
			DaySelector daySelector = dayButtons.get(tag);
			if (selectedDay.equals(tag)) {
				daySelector.getIndicator().setBackgroundColor(getResources().getColor(R.color.dayHighlight));
			} else {
				daySelector.getIndicator().setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
}
