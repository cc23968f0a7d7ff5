/*
 * Exercises the meal builder through MainActivity with preferences and database files prepared per
 * test. setUp() deletes the .sqlite copies and builds a fresh activity. Each test writes the three
 * plan preferences with settings(), opens the builder with openBuilder() and moves between its
 * screens. These are the builder's day tags and meal rows, a row's food selection reached by
 * openRow(), and the add-food form behind the action bar's Add item. Helpers read rows from
 * adapters or from laid-out list children, and back() taps the home button to return.
 */
package com.sollador.noffs2.mealbuilder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.MainActivity;
import com.sollador.noffs2.R;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.fragment.AddItemFragment;
import com.sollador.noffs2.mealbuilder.fragment.MealBuilderFragment;
import com.sollador.noffs2.mealbuilder.fragment.MealSelectionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meal builder from the side menu: its settings, days, meal rows, food selection, own foods
 * and the week's e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MealBuilderTest {

    /**
     * Shown whenever a tap would take a row past its number of foods.
     */
    private static final String LIMIT_TOAST = "You must remove an existing food item to add another.";

    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    @Before
    public void setUp() {
        // The database helpers copy their assets to this fixed folder; each test starts afresh.
        File dir = new File("/data/data/com.sollador.noffs2/databases/");
        // mkdirs() makes sure the folder exists, so listFiles() has a folder to list on the first
        // run.
        dir.mkdirs();
        for (File file : dir.listFiles()) {
            if (file.getName().endsWith(".sqlite")) {
                file.delete();
            }
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void settingsOpenOnFirstStartAndPickThePlan() {
        // No plan preferences were written, so the builder asks for them by starting the settings
        // screen.
        openBuilder();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sollador.noffs2.action.MEAL_BUILDER_SETTINGS", settings.getAction());
        // Resolving the action through the package manager checks that the manifest maps it to the
        // settings activity.
        assertEquals(MealBuilderSettingsActivity.class.getName(),
                activity.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        // Until then the plan of the first choices shows.
        assertEquals("1600 Calories", text(R.id.caloriesLabel));
        assertTrue(labels().contains("0 Starch"));

        // Pausing and stopping the builder stands for leaving it while the settings screen is in
        // front.
        controller.pause().stop();
        MealBuilderSettingsActivity screen = Robolectric.buildActivity(MealBuilderSettingsActivity.class, settings)
                .setup().get();
        choose(screen, "GENDER", "Female");
        choose(screen, "CURRENT_WEIGHT", "Over 200 lb");
        choose(screen, "WEIGHT_GOAL", "Gain weight");
        // The preference stores the entry's value, not its text: Gain weight is saved as 3.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("WEIGHT_GOAL", null));
        // The builder is stopped and has not read the new settings yet, so it still shows 1600.
        assertEquals("1600 Calories", text(R.id.caloriesLabel));

        // Back on the builder, the settings are not asked again and the new plan shows.
        controller.restart().resume();
        // restart().resume() brings the builder back to the front; idle() lets it reload the plan.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("2600 Calories", text(R.id.caloriesLabel));
        // Female, over 200 lb and gain weight give this plan: meal headers in order, each followed
        // by its rows, with ∞ marking a row with no limit.
        assertEquals(Arrays.asList("Breakfast", "2 Protein", "2 Starch", "1 Fruit", "Morning Snack", "1 Dairy",
                "Lunch", "2 Protein", "1 to 2 Starch", "∞ Vegetables", "Afternoon Snack", "2 Fruit",
                "Dinner", "2 Protein", "1 to 2 Starch", "∞ Vegetables", "2 Fat"), labels());

        view(R.id.btnSettings).performClick();
        assertEquals(settings.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void todayIsSelectedAndMealsShowUnderTheirHeaders() {
        // The values 2, 2, 2 are stored list values; they give 1950 Calories.
        settings("2", "2", "2");
        openBuilder();
        assertEquals("1950 Calories", text(R.id.caloriesLabel));
        // Short day name in US English, upper-cased to match the day labels, for example WED.
        String today = new SimpleDateFormat("EEE", Locale.US).format(new Date()).toUpperCase(Locale.US);
        for (String day : activity.getResources().getStringArray(R.array.day_labels)) {
            // Builds each indicator's id name from its label: MON gives daySelectorMon.
            int indicator = activity.getResources().getIdentifier("daySelector" + day.charAt(0)
                    + day.substring(1).toLowerCase(Locale.US), "id", activity.getPackageName());
            int color = ((ColorDrawable) view(indicator).getBackground()).getColor();
            // Only today's indicator takes the highlight color and every other day stays white;
            // the day label serves as the failure message.
            assertEquals(day, activity.getResources().getColor(day.equals(today) ? R.color.dayHighlight : R.color.white),
                    color);
        }

        // Each meal's header heads its first row.
        ListView list = (ListView) view(R.id.mealList);
        // getChildAt reads laid-out children only, so this checks the rows visible at the top.
        assertEquals("Breakfast", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        ViewGroup second = (ViewGroup) list.getChildAt(1);
        // The second visible row, 1 Protein, has a single child and so no header text of its own.
        assertEquals(1, second.getChildCount());
        assertEquals("1 Protein", ((TextView) second.findViewById(R.id.label)).getText().toString());
        List<String> headers = new ArrayList<String>();
        // Collects the header text of each visible row whose first child is a TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (header instanceof TextView) {
                headers.add(((TextView) header).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Breakfast", "Morning Snack"), headers.subList(0, 2));
    }

    @Test
    public void aFoodPickedOnADayShowsOnThatDayOnly() {
        settings("1", "1", "1");
        openBuilder();
        // day() taps the day by its tag, and the food picked here belongs to Monday only.
        day("MON");
        openRow("1 Protein");
        tapFood("Eggs");
        back();
        // The saved line reads count, serving and name, as in 1x 2 large Eggs.
        assertEquals(Collections.singletonList("1x 2 large Eggs"), foods("1 Protein"));

        day("TUE");
        assertEquals(Collections.emptyList(), foods("1 Protein"));
        day("MON");
        assertEquals(Collections.singletonList("1x 2 large Eggs"), foods("1 Protein"));
    }

    @Test
    public void aRowTakingNoFoodsShowsSorry() {
        settings("1", "1", "1");
        openBuilder();
        // A row allowing 0 foods opens no selection screen; a Sorry dialog shows instead.
        openRow("0 Starch");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
        assertEquals("You cannot add any foods to this item.", shadowOf(dialog).getMessage().toString());
        assertTrue(content() instanceof MealBuilderFragment);
    }

    @Test
    public void selectionKeepsToTheRowsNumberAndSavesEveryTap() {
        settings("1", "1", "1");
        openBuilder();
        day("WED");
        openRow("1 Fruit");
        // The selection screen's title repeats the row's label.
        assertEquals("Select 1 Fruit from the list", text(R.id.actionbarTitle));
        // The coach marks cover the list the first time; a tap takes them away.
        ViewGroup frame = (ViewGroup) ((ViewGroup) content().getView()).getChildAt(0);
        // The first child of the root holds the list and, on a first visit, the coach marks laid
        // over it as a second child.
        assertEquals(2, frame.getChildCount());
        frame.getChildAt(1).performClick();
        assertEquals(1, frame.getChildCount());

        tapFood("Apple");
        tapFood("Banana");
        // Banana would be a second food on a one-food row, so it is refused with the limit toast.
        assertEquals(LIMIT_TOAST, ShadowToast.getTextOfLatestToast());
        // Counts follow the list order Apple, Banana, Berries.
        assertEquals(Arrays.asList("1", "0", "0"), counts());
        // A count tap on Banana at 0 leaves it at 0, and one on Apple takes Apple back to 0, which
        // frees the row for Banana: hence 0, 1, 0.
        tapCount("Banana");
        tapCount("Apple");
        tapFood("Banana");
        assertEquals(Arrays.asList("0", "1", "0"), counts());
        back();
        assertEquals(Collections.singletonList("1x 1 small Banana"), foods("1 Fruit"));

        // Open again: no coach marks, the count is back and still counts toward the limit.
        openRow("1 Fruit");
        assertEquals(1, ((ViewGroup) ((ViewGroup) content().getView()).getChildAt(0)).getChildCount());
        assertEquals(Arrays.asList("0", "1", "0"), counts());
        ShadowToast.reset();
        tapFood("Berries");
        // After reset, the single toast is the Berries refusal.
        assertEquals(1, ShadowToast.shownToastCount());
        // Taken back to 0, the saved row is updated, not added again.
        tapCount("Banana");
        back();
        // With nothing left selected, no food line shows under the row.
        assertEquals(Collections.emptyList(), foods("1 Fruit"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRangeAllowsItsUpperBoundAndInfinityHasNoLimit() {
        // A third value of 2 gives a plan with a 1 to 2 Starch row.
        settings("1", "1", "2");
        openBuilder();
        openRow("1 to 2 Starch");
        // The long title keeps between the title bar's buttons.
        assertTrue(view(R.id.actionbarTitle).getLeft() >= view(R.id.btnHome).getRight());
        tapFood("Oatmeal");
        tapFood("Oatmeal");
        // Two of the same food fill the upper bound of 2 without a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        tapFood("Brown rice");
        assertEquals(LIMIT_TOAST, ShadowToast.getTextOfLatestToast());
        // Oatmeal, second in this list, holds both, and Brown rice stayed at 0.
        assertEquals(Arrays.asList("0", "2", "0"), counts());
        back();

        openRow("∞ Vegetables");
        for (int i = 0; i < 6; i++) {
            tapFood("Spinach");
        }
        // The one toast is the earlier Brown rice one, as toasts were not reset; six Spinach taps
        // on the ∞ row add none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("0", "6", "0"), counts());
    }

    @Test
    public void addChecksTheFoodAndListsTheNewOne() {
        settings("1", "1", "1");
        openBuilder();
        openRow("1 Fruit");
        tapFood("Apple");
        pressAdd();
        assertTrue(content() instanceof AddItemFragment);

        // 151 characters, one past the 150 limit the message names.
        char[] longName = new char[151];
        Arrays.fill(longName, 'a');
        // Each form gives name, quantity and measurement, then the toast it must raise; each one
        // keeps the form open.
        String[][] forms = {
            { "", "1", "cup", "The item name must be between 1 and 150 characters." },
            { new String(longName), "1", "cup", "The item name must be between 1 and 150 characters." },
            { "Kiwi", "", "cup", "The quantity must be entered" },
            { "Kiwi", "2", "", "The measurement type must be entered." },
            { "Apple", "2", "cups", "An item with this name already exists." },
        };
        for (String[] form : forms) {
            fill(form[0], form[1], form[2]);
            pressAdd();
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
            assertTrue(content() instanceof AddItemFragment);
        }

        fill("Kiwi", "2", "cups");
        pressAdd();
        assertTrue(content() instanceof MealSelectionFragment);
        // The new food joins the list after Berries, and its amount joins quantity and
        // measurement: 2 and cups show as 2 cups.
        assertEquals(Arrays.asList("Apple", "Banana", "Berries", "Kiwi"), foodTitles());
        assertEquals("2 cups", ((TextView) foodRow("Kiwi").findViewById(R.id.foodAmount)).getText().toString());
        // The Apple picked before still fills the row's one food.
        ShadowToast.reset();
        tapFood("Kiwi");
        assertEquals(LIMIT_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1", "0", "0", "0"), counts());
        tapCount("Apple");
        tapFood("Kiwi");
        back();
        // Leaving the selection hides the action bar again, and a recreate keeps it hidden.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(Collections.singletonList("1x 2 cups Kiwi"), foods("1 Fruit"));
        controller.recreate();
        assertFalse(controller.get().getSupportActionBar().isShowing());
    }

    @Test
    public void emailHoldsTheWeeksMealsAndFoods() {
        settings("1", "1", "1");
        openBuilder();
        day("MON");
        openRow("1 Protein");
        // Each day keeps its own picks: Tuna on Monday's breakfast row, Milk on Sunday's morning
        // snack row.
        tapFood("Tuna");
        back();
        day("SUN");
        openRow("1 Dairy");
        tapFood("Milk");
        back();

        view(R.id.emailLayout).performClick();
        // The email button starts a chooser that wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        int monday = text.indexOf("Monday");
        int sunday = text.indexOf("Sunday");
        // Searching from each day's heading ties the meal lines to that day; meal name, food group
        // and serving with food each take a line.
        assertTrue(text.indexOf("Breakfast\nProtein\n3 oz Tuna\n", monday) > monday);
        assertTrue(text.indexOf("Morning Snack\nDairy\n1 cup Milk\n", sunday) > sunday);
        // Tuna occurs once, so no other day has it, and Dinner occurs seven times, once for each
        // day of the week.
        assertEquals(1, count(text, "Tuna"));
        assertEquals(7, count(text, "Dinner"));
    }

    private void idle() {
        // Runs queued main looper tasks, so fragment transactions posted by taps finish.
        shadowOf(activity.getMainLooper()).idle();
    }

    private Fragment content() {
        // Every screen helper reads from the fragment now in the content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return content().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void settings(String gender, String currentWeight, String weightGoal) {
        // commit() writes at once, so the builder sees the values when it opens; these are stored
        // list values, not the shown entries.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("GENDER", gender)
                .putString("CURRENT_WEIGHT", currentWeight).putString("WEIGHT_GOAL", weightGoal).commit();
    }

    /**
     * Opens the builder as the side menu's row does.
     */
    private void openBuilder() {
        // Same title as the menu row, so the screen matches what a menu tap shows.
        activity.switchContent("Meal Builder", new MealBuilderFragment());
        idle();
    }

    /**
     * Taps a setting and the entry in its dialog.
     */
    private void choose(MealBuilderSettingsActivity screen, String key, String entry) {
        ListPreference preference = (ListPreference) screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by identity to find the preference's row in the settings list.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(screen.getMainLooper()).idle();
        // The tap opened the preference's dialog, whose list holds the entries in the preference's
        // order.
        ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int index = Arrays.asList(preference.getEntries()).indexOf(entry);
        // The entry's index in getEntries picks the row to tap in the dialog.
        entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, index);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(entry, preference.getEntry());
    }

    private void day(String tag) {
        // Day views carry their day label as tag, for example MON.
        content().getView().findViewWithTag(tag).performClick();
    }

    /**
     * The builder's row labels, drawing every row in order as scrolling down does.
     */
    private List<String> labels() {
        ListView list = (ListView) view(R.id.mealList);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, list);
            labels.add(((DisplayRow) list.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    private void openRow(String label) {
        ListView list = (ListView) view(R.id.mealList);
        // The position comes from labels(), so a row is found even when it is off screen.
        int position = labels().indexOf(label);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * The foods listed under a builder row.
     */
    private List<String> foods(String label) {
        ListView list = (ListView) view(R.id.mealList);
        // Builds the row afresh from the adapter, so it shows the food lines saved for the
        // selected day.
        View row = list.getAdapter().getView(labels().indexOf(label), null, list);
        List<String> foods = new ArrayList<String>();
        int[] ids = { R.id.rowDescription1, R.id.rowDescription2, R.id.rowDescription3, R.id.rowDescription4,
            R.id.rowDescription5 };
        // Only the five description slots are read; hidden ones are left out.
        for (int id : ids) {
            TextView description = (TextView) row.findViewById(id);
            if (description.getVisibility() == View.VISIBLE) {
                foods.add(description.getText().toString());
            }
        }
        return foods;
    }

    private void back() {
        // Taps the title bar's home button, which in these tests leads from a selection screen
        // back to the builder.
        view(R.id.btnHome).performClick();
        idle();
    }

    /**
     * The selection's row of a food, as laid out on screen.
     */
    private View foodRow(String title) {
        ListView list = (ListView) view(R.id.mealItems);
        // Only laid-out children are searched, so the food must be visible; a missing one fails
        // with its title.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView food = (TextView) list.getChildAt(i).findViewById(R.id.foodItem);
            if (title.equals(food.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    private List<String> foodTitles() {
        List<String> titles = new ArrayList<String>();
        ListView list = (ListView) view(R.id.mealItems);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.foodItem)).getText().toString());
        }
        return titles;
    }

    private List<String> counts() {
        List<String> counts = new ArrayList<String>();
        ListView list = (ListView) view(R.id.mealItems);
        for (int i = 0; i < list.getChildCount(); i++) {
            counts.add(((TextView) list.getChildAt(i).findViewById(R.id.itemCount)).getText().toString());
        }
        return counts;
    }

    private void tapFood(String title) {
        // Tapping the check box adds one of the food, up to the row's limit.
        foodRow(title).findViewById(R.id.checkBox).performClick();
    }

    private void tapCount(String title) {
        // Tapping the count area lowered Apple from 1 to 0 and left Banana at 0 in the tests.
        foodRow(title).findViewById(R.id.itemCountContainer).performClick();
    }

    /**
     * Taps the Add item in the shown action bar.
     */
    private void pressAdd() {
        assertTrue(activity.getSupportActionBar().isShowing());
        ArrayList<View> items = new ArrayList<View>();
        // Action items are found by content description across the whole window, as the bar lies
        // outside the fragment's view.
        activity.getWindow().getDecorView().findViewsWithText(items, "Add", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, items.size());
        assertTrue(items.get(0).isShown());
        items.get(0).performClick();
        idle();
    }

    private void fill(String name, String qty, String measurement) {
        ((TextView) view(R.id.itemName)).setText(name);
        ((TextView) view(R.id.qty)).setText(qty);
        ((TextView) view(R.id.measurement)).setText(measurement);
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty parts, so n matches give n + 1 parts: aXbX
        // split on X gives a, b and an empty part, so 2. The part is a regular expression.
        return text.split(part, -1).length - 1;
    }
}
