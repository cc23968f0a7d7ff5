/*
 * Shows the foods a user can pick for one meal slot and keeps the picks stored. onCreate opens two
 * database helpers and a navigation controller. onCreateView reads the food list and the stored
 * picks, copies each stored count onto its food, and sets the selection limit from the "itemCount"
 * extra. The inner adapter draws one row per food; tapping a row's name adds one, and tapping its
 * count removes one. Each change goes straight to the "MyMeals" table. The action bar is shown
 * only while this screen is resumed, and its Add item opens AddItemFragment.
 */
package com.sollador.noffs2.mealbuilder.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sollador.noffs2.R;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Module;
import com.sollador.noffs2.mealbuilder.builder.MealItemBuilder;
import com.sollador.noffs2.mealbuilder.builder.MyMealsBuilder;
import com.sollador.noffs2.mealbuilder.domain.MealItemDisplayRow;
import com.sollador.noffs2.mealbuilder.domain.MyMealsDisplayRow;
import com.sollador.noffs2.mealbuilder.navigation.NavigationControllerImpl;
import com.sollador.noffs2.mealbuilder.util.MealBuilderDatabaseHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MealSelectionFragment extends SherlockFragment {

	/**
	 * Reads the food list; the helper is built on the database named by the meal_builder_database
	 * string resource.
	 */
	private MealBuilderDatabaseHelper mealBuilderDBHelper;
	/**
	 * Reads and writes the stored picks in "MyMeals", using the database named by
	 * meal_builder_userdata.
	 */
	private MealBuilderDatabaseHelper userDataDBHelper;
	/**
	 * Set from the "dayOfTheWeek" extra in onCreateView; used as the Day column when a new pick is
	 * inserted.
	 */
	private String dayOfTheWeek;
	/**
	 * Holds the int "foodTypeID" extra as text, so it can be a query argument and a navigation
	 * extra.
	 */
	private String foodTypeID;
	private NavigationControllerImpl navController;

	private static final String IS_SHOW_COACH_MARKS = "isShowCoachMarks";

	/**
	 * Highest total count allowed across all rows; Integer.MAX_VALUE means no limit.
	 */
	private int maxSelections;
	/**
	 * Sum of the counts on all rows; the adapter's tap handlers raise it by one or lower it by
	 * one.
	 */
	private int currentSelections;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two helpers differ only in the database name taken from the string resources.
		mealBuilderDBHelper = new MealBuilderDatabaseHelper(
				getSherlockActivity().getApplicationContext(), getActivity()
						.getApplicationContext().getString(R.string.meal_builder_database));
		userDataDBHelper = new MealBuilderDatabaseHelper(
				getSherlockActivity().getApplicationContext(), getActivity()
						.getApplicationContext().getString(R.string.meal_builder_userdata));
		navController = new NavigationControllerImpl(getSherlockActivity(),
				getSherlockActivity().getSupportActionBar(),
				getActivity().getSupportFragmentManager());
		// Without this call onCreateOptionsMenu is never called, and the Add item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 1 is not checked anywhere, because onOptionsItemSelected handles any item the
		// same way.
		MenuItem addButton = menu.add(Menu.NONE, 1, Menu.NONE, "Add");
		addButton.setIcon(R.drawable.btn_arrow_prev);
		addButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Sends the tap straight to onOptionsItemSelected, so tapping the item and selecting it
		// from the menu do the same thing.
		addButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The FrameLayout stacks children in order, so the coach-marks layout added after the list
		// sits on top of it.
		final FrameLayout frameLayout = new FrameLayout(getActivity()
				.getApplicationContext());
		frameLayout.setLayoutParams(layoutParams);

		View mealSelectionView = inflater.inflate(R.layout.meal_selection,
				container, false);

		final View coachMarks = inflater.inflate(R.layout.meal_builder_coach_marks, container, false);
		
		frameLayout.addView(mealSelectionView, layoutParams);

		// The flag lives in the private "com.sollador.noffs.mealbuilder" preferences file and is
		// true until first written.
		SharedPreferences pref = getActivity().getSharedPreferences("com.sollador.noffs.mealbuilder", Context.MODE_PRIVATE);
		boolean isShowCoachMarks = pref.getBoolean(IS_SHOW_COACH_MARKS, true);
		
		if (isShowCoachMarks) {
			frameLayout.addView(coachMarks);
			
			coachMarks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the overlay removes it and uncovers the list below.
					frameLayout.removeView(coachMarks);
				}
			});

			// The flag is cleared as soon as the overlay is added, not when it is dismissed, so it
			// shows on only one opening of the screen.
			pref.edit().putBoolean(IS_SHOW_COACH_MARKS, false).commit();
		}

		// The "source" argument is the only parameter of mealItemQuery.
		String[] mealItemArgs = new String[] { getArguments().getString("source") };
		Bundle extras = getArguments().getBundle("extras");

		try {
			List<DisplayRow> mealItems = mealBuilderDBHelper.query(
					"mealItemQuery", MealItemBuilder.class.getCanonicalName(),
					mealItemArgs);

			String zone = extras.getString("zone");
			foodTypeID = String.valueOf(extras.getInt("foodTypeID"));
			dayOfTheWeek = extras.getString("dayOfTheWeek");

			// The arguments must stay in the order day, food type, meal type, zone to match the
			// query's parameters.
			List<DisplayRow> selectedMeals = userDataDBHelper.query(
					"myMealsWithMealTypeQuery",
					MyMealsBuilder.class.getCanonicalName(), new String[] {
							dayOfTheWeek, foodTypeID,
							String.valueOf(extras.getInt("mealTypeID")), zone });

			// Copy the stored selections onto the matching meal items
			currentSelections = 0;
			// Only the first food with a matching id takes each stored pick. For example, stored
			// counts of 2 and 1 for two listed foods set those rows to 2 and 1 and
			// currentSelections to 3.
			for (DisplayRow selectedMeal : selectedMeals) {
				for (DisplayRow mealItem : mealItems) {
					if (((MealItemDisplayRow) mealItem).getFoodID() == ((MyMealsDisplayRow) selectedMeal)
							.getFoodId()) {
						((MealItemDisplayRow) mealItem)
								.setUserDataID(((MyMealsDisplayRow) selectedMeal)
										.getId());
						((MealItemDisplayRow) mealItem)
								.setCount(((MyMealsDisplayRow) selectedMeal)
										.getCount());
						currentSelections += ((MyMealsDisplayRow) selectedMeal)
								.getCount();
						// Stops at the first match, so a stored pick is never copied onto a second
						// row.
						break;
					}
				}
			}

			ListView listing = (ListView) mealSelectionView
					.findViewById(R.id.mealItems);
			MealSelectionAdapter adapter = new MealSelectionAdapter(
					getActivity(), mealItems);

			listing.setAdapter(adapter);
			listing.setDividerHeight(0);

			TextView selectionLabel = (TextView) mealSelectionView
					.findViewById(R.id.actionbarTitle);
			selectionLabel.setSingleLine(false);
			String strItemCount = extras.getString("itemCount");
			String foodType = extras.getString("foodType");
			// The extras are shown as they are, for example "Select 2 to 4 fruits from the list".
			selectionLabel.setText("Select " + strItemCount + " " + foodType
					+ " from the list");

			// The infinity sign means there is no limit on picks.
			if (strItemCount.equals("\u221e")) {
				maxSelections = Integer.MAX_VALUE;
			} else if (strItemCount.contains("to")) {
				// A range uses its upper end: "2 to 4" splits on " to " into "2" and "4", so
				// maxSelections is 4.
				maxSelections = Integer.valueOf(strItemCount.split(" to ")[1]);
			} else {
				// A plain number such as "3" gives a limit of 3; any other text makes
				// Integer.valueOf throw NumberFormatException.
				maxSelections = Integer.valueOf(strItemCount);
			}
		} catch (IOException e) {
			// A failed query is only logged; the back button is still wired and the layout is
			// still returned.
			Log.e("", "", e);
		} catch (SQLException e) {
			Log.e("", "", e);
		}

		ImageView btnBack = (ImageView) mealSelectionView
				.findViewById(R.id.btnHome);
		btnBack.setImageResource(R.drawable.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSherlockActivity().onBackPressed();
			}
		});

		return frameLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Add item lives in the action bar, which the other screens keep hidden.
		getSherlockActivity().getSupportActionBar().show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so the action bar is visible only while this fragment is in the
		// foreground.
		getSherlockActivity().getSupportActionBar().hide();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The module opens AddItemFragment locally, with no network needed, and passes the current
		// food type.
		Module module = new Module();
		module.setFragmentClass(AddItemFragment.class.getCanonicalName());
		module.setName("none");
		module.setIsNetworkRequired(false);

		DisplayRow row = new DisplayRow();
		row.setLabel("Add");
		row.setModule(module);
		row.addExtra("foodTypeID", foodTypeID);

		navController.navigate(row);

		return true;
	}

	/**
	 * Adapter to display the checkboxes and allow for manipulation of the data
	 * 
	 */
	private class MealSelectionAdapter extends ArrayAdapter<DisplayRow> {

		/**
		 * The adapter keeps its own copy of the list, and getView reads rows from that copy. The
		 * row objects are shared with the caller, so changed counts show up in both lists.
		 */
		private ArrayList<DisplayRow> mealItems;
		/**
		 * Held weakly so the adapter does not keep the activity alive; getView reads it to inflate
		 * rows.
		 */
		private final WeakReference<Activity> activity;

		public MealSelectionAdapter(Activity context,
				List<DisplayRow> mealItems) {
			super(context.getApplicationContext(),
					R.layout.meal_selection_row_layout, mealItems);
			activity = new WeakReference<Activity>(context);
			this.mealItems = new ArrayList<DisplayRow>();
			this.mealItems.addAll(mealItems);
		}

		private class ViewHolder {
			LinearLayout name;
			LinearLayout itemCountContainer;
			TextView foodItem;
			TextView amount;
			TextView itemCount;
			DisplayRow row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("ConvertView", String.valueOf(position));

			final ViewHolder holder;
			if (convertView == null) {
				// Listeners are set only when a row is first inflated. They read the food from the
				// view tag, which each bind resets, so a reused row acts on the food it shows now.
				convertView = activity.get().getLayoutInflater()
						.inflate(R.layout.meal_selection_row_layout, null);

				holder = new ViewHolder();
				holder.name = (LinearLayout) convertView
						.findViewById(R.id.checkBox);
				holder.itemCountContainer = (LinearLayout) convertView
						.findViewById(R.id.itemCountContainer);
				holder.foodItem = (TextView) convertView
						.findViewById(R.id.foodItem);
				holder.amount = (TextView) convertView
						.findViewById(R.id.foodAmount);
				holder.itemCount = (TextView) convertView
						.findViewById(R.id.itemCount);

				convertView.setTag(holder);

				final ViewHolder capturedHolder = holder;
				
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The add is refused only when the total is exactly at the limit.
						if (currentSelections == maxSelections) {
							Toast.makeText(
									getSherlockActivity()
											.getApplicationContext(),
									"You must remove an existing food item to add another.",
									Toast.LENGTH_LONG).show();
						} else {
							currentSelections++;
							MealItemDisplayRow item = (MealItemDisplayRow) v
									.getTag();
							// Count and total change in memory first, and the new count is then
							// saved. If the save fails, the screen still shows the new count.
							item.setCount(item.getCount() + 1);
							capturedHolder.itemCount.setText(String.valueOf(item
									.getCount()));
							saveMyMealSelection(item);
						}
					}
				});

				holder.itemCountContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MealItemDisplayRow item = (MealItemDisplayRow) v
								.getTag();
						// The null check and the zero check keep a count from going below zero and
						// stop the total from dropping with it.
						if (item != null && item.getCount() != 0) {
							currentSelections--;
							item.setCount(item.getCount() - 1);
							capturedHolder.itemCount.setText(String.valueOf(item.getCount()));
							saveMyMealSelection(item);
						}
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Binding always resets every tag, so tags left from the row's last position are
			// replaced.
			MealItemDisplayRow mealItem = (MealItemDisplayRow) mealItems
					.get(position);

			holder.name.setTag(mealItem);
			holder.foodItem.setText(mealItem.getLabel());
			holder.amount.setText(mealItem.getAmount());
			holder.itemCount.setText(String.valueOf(mealItem.getCount()));
			holder.itemCount.setTag(mealItem);
			holder.itemCountContainer.setTag(mealItem);
			holder.row = mealItem;

			return convertView;
		}

		private void saveMyMealSelection(MealItemDisplayRow item) {
			try {
				// A non-zero id means the food already has a row in "MyMeals", so only its Count
				// is updated. A count lowered to zero stays as a row holding 0.
				if (item.getUserDataID() != 0L) {
					ContentValues values = new ContentValues();
					values.put("Count", item.getCount());
					userDataDBHelper.update("MyMeals", " MyMeals.ID = ? ",
							new String[] { String.valueOf(item
									.getUserDataID()) }, values);
				} else {
					ContentValues values = new ContentValues();
					values.put("Zone", item.getZone());
					values.put("Day", dayOfTheWeek);
					values.put("MealTypeId", item.getMealTypeID());
					values.put("FoodTypeId", item.getFoodTypeID());
					values.put("FoodId", item.getFoodID());
					values.put("Count", item.getCount());
					// Storing the new row id on the item means the next change to this food
					// updates that row instead of inserting a second one.
					long id = userDataDBHelper.insert("MyMeals", values);
					item.setUserDataID(id);
				}
			} catch (IOException e) {
				Log.e("", "", e);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
	}
}
