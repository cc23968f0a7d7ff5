/*
 * Runs the workout settings wizard under Robolectric against the default SharedPreferences, with
 * any copied .sqlite database removed first. The helpers find and tap visible rows by their text,
 * tap the step strip at a computed tab centre, and idle the main looper after each action so page
 * changes land before the asserts. The tests cover saving after all six answers, the pager holding
 * steps only up to the first unanswered one, saved settings marked and opening every step, the
 * model reading a saved value, answers kept across a rebuilt activity, and finishing the wizard
 * reloading MainActivity's Strength Series from its first exercise.
 */
package com.sollador.noffs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.type.SettingsType;
import com.sollador.noffs2.wizard.model.Page;
import com.sollador.noffs2.wizard.ui.StepPagerStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

/**
 * The workout settings wizard, opened from an exercise page's drop-down, and the Strength Series
 * that its saved settings pick.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseWizardTest {

	private SharedPreferences prefs;
	/**
	 * Kept so answersSurviveARebuiltActivity can recreate the activity; activity is then read
	 * again from it.
	 */
	private ActivityController<ExerciseWizardActivity> controller;
	private ExerciseWizardActivity activity;

	@Before
	public void setUp() {
		// These are the preferences whose keys the tests check; answersSurviveARebuiltActivity
		// relies on them starting empty.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// DatabaseHelper copies its asset here.
		File databases = new File("/data/data/com.sollador.noffs2/databases");
		databases.mkdirs();
		// Removes databases left by an earlier test.
		for (File old : databases.listFiles((dir, name) -> name.endsWith(".sqlite"))) {
			old.delete();
		}
	}

	private void start() {
		start(Robolectric.buildActivity(ExerciseWizardActivity.class));
	}

	private void start(ActivityController<ExerciseWizardActivity> wizard) {
		// setup drives the activity through create, start, resume and visible; the idle then runs
		// posted work so the pager has its pages.
		controller = wizard.setup();
		activity = controller.get();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.actionbarTitle)).getText().toString();
	}

	private boolean backShown() {
		return activity.findViewById(R.id.btnHome).getVisibility() == View.VISIBLE;
	}

	/** The list, among the pages the pager holds, that shows the choice label. */
	private ListView listWith(String label) {
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only laid-out children are searched, so a choice scrolled out of view is not found.
			ListView list = (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
			for (int j = 0; j < list.getChildCount(); j++) {
				// Each row is itself a TextView; any other row layout would fail this cast.
				if (label.equals(((TextView) list.getChildAt(j)).getText().toString())) {
					return list;
				}
			}
		}
		throw new AssertionError("no list shows " + label);
	}

	/** Taps the row showing the choice label. */
	private void tap(String label) {
		ListView list = listWith(label);
		for (int j = 0; j < list.getChildCount(); j++) {
			View row = list.getChildAt(j);
			if (label.equals(((TextView) row).getText().toString())) {
				// Child index and adapter position differ once the list scrolls, so the position
				// comes from the view.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
		idle();
	}

	/** Taps the strip on the tab of the given position. */
	private void tapStrip(int tab) {
		StepPagerStrip strip = (StepPagerStrip) activity.findViewById(R.id.strip);
		// The strip's inner width is split into six equal tabs and the tap lands at a tab's
		// centre; with an inner width of 600, tab 5 lands at padding + 550.
		float x = strip.getPaddingLeft()
				+ (tab + 0.5f) * (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 6;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same time and place make a tap with no movement.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		idle();
	}

	@Test
	public void pickingEveryStepSavesTheSettingsAndCloses() {
		start();
		assertEquals("SELECT A DURATION", title());
		// The first step has no back button; it appears from the second step on.
		assertFalse(backShown());

		// One tap both records the answer and moves the pager to the next step.
		tap("60 mins");
		assertEquals(1, pager().getCurrentItem());
		assertEquals("SELECT A PHASE", title());
		assertTrue(backShown());

		tap("Phase 2: Get Strong");
		tap("Day B");
		tap("Stage C");
		tap("No Strap");
		assertEquals("REGENERATION TYPE", title());
		// The wizard stays open until the last step is answered.
		assertFalse(activity.isFinishing());
		tap("Low Back Pain");

		assertTrue(activity.isFinishing());
		assertEquals("60 mins", prefs.getString(SettingsType.WIZARD_DURATION.getCode(), null));
		assertEquals("Phase 2: Get Strong", prefs.getString(SettingsType.WIZARD_PHASE.getCode(), null));
		assertEquals("Day B", prefs.getString(SettingsType.WIZARD_WORKDAY.getCode(), null));
		assertEquals("Stage C", prefs.getString(SettingsType.WIZARD_STAGE.getCode(), null));
		// The "No Strap" row is saved under a different text than it shows.
		assertEquals("w/o Strap", prefs.getString(SettingsType.WIZARD_EQUIPMENT.getCode(), null));
		assertEquals("Low Back Pain", prefs.getString(SettingsType.WIZARD_REGENERATION.getCode(), null));
	}

	@Test
	public void stepsPastTheFirstUnansweredAreOutOfReach() {
		start();
		// With nothing answered the adapter holds only the first step, so the strip's last tab
		// cannot move the pager.
		assertEquals(1, pager().getAdapter().getCount());
		tapStrip(5);
		assertEquals(0, pager().getCurrentItem());

		tap("45 mins");
		tap("Phase 1: Build Muscle");
		// Two answers give three pages: the two answered steps and the first unanswered one.
		assertEquals(3, pager().getAdapter().getCount());

		tapStrip(0);
		assertEquals(0, pager().getCurrentItem());
		assertEquals("SELECT A DURATION", title());
		tapStrip(5);
		// A tap beyond the reachable steps lands on the last one, here page 2.
		assertEquals(2, pager().getCurrentItem());
		assertEquals("SELECT A WORKDAY", title());

		// The back button moves one step back.
		activity.findViewById(R.id.btnHome).performClick();
		assertEquals(1, pager().getCurrentItem());
		assertEquals("SELECT A PHASE", title());

		// The check button saves the answered steps only.
		activity.findViewById(R.id.btnSettings).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("45 mins", prefs.getString(SettingsType.WIZARD_DURATION.getCode(), null));
		assertEquals("Phase 1: Build Muscle", prefs.getString(SettingsType.WIZARD_PHASE.getCode(), null));
		// The unanswered workday is not saved at all, rather than saved empty.
		assertFalse(prefs.contains(SettingsType.WIZARD_WORKDAY.getCode()));
	}

	@Test
	public void savedSettingsAreMarkedAndEveryStepIsInReach() {
		SharedPreferences.Editor editor = prefs.edit();
		// Every setting except EMPTY gets its default value, so every step starts answered.
		for (SettingsType type : SettingsType.values()) {
			if (type != SettingsType.EMPTY) {
				editor.putString(type.getCode(), type.getDefaultValue());
			}
		}
		// The same editor carries all the puts, so this one commit writes them together, with
		// duration overridden to "75 mins".
		editor.putString(SettingsType.WIZARD_DURATION.getCode(), "75 mins").commit();
		start();

		ListView durations = listWith("75 mins");
		// "75 mins" is the third choice; only the checked row takes the wizard_selected_item
		// colour.
		assertEquals(2, durations.getCheckedItemPosition());
		int marked = activity.getResources().getColor(R.color.wizard_selected_item);
		assertEquals(marked, ((TextView) durations.getChildAt(2)).getCurrentTextColor());
		assertFalse(marked == ((TextView) durations.getChildAt(0)).getCurrentTextColor());

		assertEquals(6, pager().getAdapter().getCount());
		tapStrip(5);
		assertEquals(5, pager().getCurrentItem());
		assertEquals("REGENERATION TYPE", title());
	}

	@Test
	public void everyStepIsRequiredAndStartsFromItsSavedSetting() {
		prefs.edit().putString(SettingsType.WIZARD_STAGE.getCode(), "Stage B").commit();
		// The model is built directly from the application context, without an activity.
		List<Page> pages = new ExerciseWizardModel(RuntimeEnvironment.getApplication()).getCurrentPageSequence();

		assertEquals(6, pages.size());
		for (Page page : pages) {
			assertTrue(page.isRequired());
			// Only the step with a saved setting counts as answered.
			assertEquals(page.getKey().equals(SettingsType.WIZARD_STAGE.getCode()), page.isCompleted());
		}
		assertEquals(SettingsType.WIZARD_STAGE.getCode(), pages.get(3).getPreferenceKey());
		// A saved setting becomes the page's data under the key "_"; a step with nothing saved has
		// none there.
		assertEquals("Stage B", pages.get(3).getData().getString("_"));
		assertNull(pages.get(0).getData().getString("_"));
	}

	@Test
	public void answersSurviveARebuiltActivity() {
		start();
		tap("75 mins");
		tap("Phase 3: Get Powerful");

		// The answers are kept across recreate: three pages and the workday step come back, and
		// phase 3 is still checked. Preferences stay empty because nothing is saved until the
		// wizard finishes.
		controller.recreate();
		activity = controller.get();
		idle();

		assertEquals(3, pager().getAdapter().getCount());
		assertEquals(2, pager().getCurrentItem());
		assertEquals("SELECT A WORKDAY", title());
		assertEquals(2, listWith("Phase 3: Get Powerful").getCheckedItemPosition());
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changedSettingsReloadTheStrengthSeriesFromItsFirstExercise() {
		// Runs AsyncTask work inline on the calling thread, so MainActivity's background work
		// finishes during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity mainActivity = main.get();
		idle();
		ViewPager series = (ViewPager) ExerciseListTest.content(mainActivity).getView().findViewById(R.id.pager);
		// 45 minutes, phase 1, day A, with a strap.
		assertEquals(8, series.getAdapter().getCount());
		// Page 4 of the default series is Goblet Squat, whose drop-down opens the wizard.
		series.setCurrentItem(4);
		idle();

		View gobletSquat = ExerciseListTest.page(mainActivity, "Goblet Squat");
		gobletSquat.findViewById(R.id.btnSettings).performClick();
		gobletSquat.findViewById(R.id.exerciseSettings).performClick();
		// Mirrors a real hand-off: main pauses, the wizard starts from the intent main sent, and
		// main stops once the wizard covers it.
		Intent opened = shadowOf(mainActivity).getNextStartedActivity();
		main.pause();
		start(Robolectric.buildActivity(ExerciseWizardActivity.class, opened));
		main.stop();
		tap("60 mins");
		tap("Phase 2: Get Strong");
		tap("Day B");
		tap("Stage A");
		tap("No Strap");
		tap("None");
		assertTrue(activity.isFinishing());

		// Coming back to main after the wizard finishes reloads the series for the new settings:
		// 11 pages, shown from page 0.
		main.restart().resume();
		idle();
		assertEquals(11, series.getAdapter().getCount());
		assertEquals(0, series.getCurrentItem());
		ExerciseListTest.page(mainActivity, "Glute Bridge");
		series.setCurrentItem(5);
		idle();
		// page throws an AssertionError when no page has this title, so the call itself is the
		// check.
		ExerciseListTest.page(mainActivity, "Lateral Lunge");
	}
}
