/*
 * Drives the Exercise Library through a MainActivity started by ExerciseListTest.startMain: setUp
 * goes home and picks the library entry, then each test taps rows by label and checks the lists,
 * titles and pages that follow. It reuses ExerciseListTest's static helpers to find the content
 * fragment, read row labels and idle the main looper. Every tap is followed by an idle so fragment
 * changes finish before the next assertion. One test walks from the categories into Regeneration's
 * sub-categories, one list and back; the other opens an exercise in the pager's library mode and
 * returns.
 */
package com.sollador.noffs2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.view.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.sollador.noffs2.ExerciseListTest.click;
import static com.sollador.noffs2.ExerciseListTest.content;
import static com.sollador.noffs2.ExerciseListTest.idle;
import static com.sollador.noffs2.ExerciseListTest.labels;
import static com.sollador.noffs2.ExerciseListTest.page;
import static com.sollador.noffs2.ExerciseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Exercise Library: categories, Regeneration's sub-categories, a category's exercises and
 * their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseLibraryTest {

    /**
     * Compared with the whole list by equals, so both order and count matter; it is checked again
     * after back navigation to show the first level came back whole.
     */
    private static final List<String> CATEGORIES = Arrays.asList("Pillar Preparation", "Movement Preparation",
            "Strength", "Recovery", "Regeneration");

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = ExerciseListTest.startMain();
        // startMain leaves the Strength Series pager in the content frame; its home button leads
        // to the menu whose list holds "Exercise Library".
        content(activity).getView().findViewById(R.id.btnHome).performClick();
        click(activity, (ListView) activity.findViewById(android.R.id.list), "Exercise Library");
        // list() looks up categoryList in whatever fragment is current, so a wrong fragment here
        // would otherwise surface later as a cast or null failure.
        assertTrue(content(activity) instanceof ExerciseLibraryFragment);
    }

    @Test
    public void categoriesLeadToSubCategoriesAndTheirExercises() {
        assertEquals(CATEGORIES, labels(list()));
        // A row view handed back for reuse shows its new category.
        ListAdapter categories = list().getAdapter();
        View reused = categories.getView(0, null, list());
        categories.getView(1, null, list());
        // The view built for row 0 ("Pillar Preparation") is passed back for row 2, so the label
        // must be rebound to "Strength" rather than left as it was.
        assertEquals("Strength", text(categories.getView(2, reused, list()), R.id.label));

        click(activity, list(), "Regeneration");
        assertEquals(Arrays.asList("Total Body", "Hip & Knee Pain", "Upper Back & Shoulder Pain", "Low Back Pain"),
                labels(list()));

        click(activity, list(), "Hip & Knee Pain");
        // The title bar shows the parent category, not the tapped sub-category.
        assertTrue(content(activity) instanceof ExerciseLibraryListFragment);
        assertEquals("Regeneration", text(content(activity).getView(), R.id.actionbarTitle));
        assertEquals(Arrays.asList("Foam Roll IT Band", "Foam Roll Quads"), labels(list()));
        View row = list().getAdapter().getView(0, null, list());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        // In the library the reps label is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.repsLabel).getVisibility());

        // The list's back button returns to the sub-categories, back again to the categories.
        content(activity).getView().findViewById(R.id.btnHome).performClick();
        // The home button pops back through the fragments; the idle lets that finish before list()
        // reads the new one.
        idle(activity);
        assertEquals("Total Body", labels(list()).get(0));
        activity.onBackPressed();
        idle(activity);
        assertEquals(CATEGORIES, labels(list()));
    }

    @Test
    public void anExerciseOpensThePagerInLibraryMode() {
        click(activity, list(), "Strength");
        click(activity, list(), "Push-up");

        ViewPager pager = (ViewPager) content(activity).getView().findViewById(R.id.pager);
        // Push-up is row 3 of Strength, so the pager opens on page 3, and the counter below reads
        // it one-based as 4 of 10.
        assertEquals(3, pager.getCurrentItem());
        View page = page(activity, "Push-up");
        assertEquals("Strength", text(page, R.id.sectionTitle));
        assertEquals("4", text(page, R.id.libraryCurrentCount));
        assertEquals("10", text(page, R.id.libraryTotalCount));
        assertEquals(View.GONE, page.findViewById(R.id.repsLabel).getVisibility());
        // With the settings button hidden, the drop-down that leads to the exercise list and the
        // wizard cannot be opened in library mode.
        assertEquals(View.GONE, page.findViewById(R.id.btnSettings).getVisibility());

        // System back leaves the pager for the Strength list, and that list's home button then
        // returns to the categories.
        activity.onBackPressed();
        idle(activity);
        assertTrue(content(activity) instanceof ExerciseLibraryListFragment);
        assertEquals("Strength", text(content(activity).getView(), R.id.actionbarTitle));
        content(activity).getView().findViewById(R.id.btnHome).performClick();
        idle(activity);
        assertEquals(CATEGORIES, labels(list()));
    }

    /**
     * The category, sub-category and exercise lists all use the id categoryList, so one lookup
     * serves every level.
     */
    private ListView list() {
        return (ListView) content(activity).getView().findViewById(R.id.categoryList);
    }
}
