/*
 * Checks the rows that ExerciseFinder builds from the fitness database, run under Robolectric. The
 * default workout must come as title rows, each followed by its exercises, with known values for
 * some of those exercises. Each wizard setting is stored in the default shared preferences and is
 * changed one choice at a time, and every choice must give a different list. Single circuits are
 * also read by name and must carry their own section titles.
 */
package com.sollador.noffs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.finder.ExerciseFinder;
import com.sollador.noffs2.type.ExerciseType;
import com.sollador.noffs2.type.SettingsType;
import com.sollador.noffs2.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The workout that ExerciseFinder reads from the fitness database for the wizard's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFinderTest {

    private SharedPreferences prefs;
    private ExerciseFinder finder;

    @Before
    public void setUp() {
        File databases = new File("/data/data/com.sollador.noffs2/databases");
        // mkdirs comes first because listFiles returns null for a folder that does not exist.
        databases.mkdirs();
        // Deletes each database file left by an earlier test, so no test opens a file that another
        // test left behind.
        for (File old : databases.listFiles((dir, name) -> name.endsWith(".sqlite"))) {
            old.delete();
        }
        Context context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        finder = new ExerciseFinder(context, new DatabaseHelper(context, context.getString(R.string.fitness_database)));
    }

    @Test
    public void defaultWorkoutHasATitleRowBeforeEachSection() {
        // No wizard preference has been written in this test, so this is the list for the
        // defaults.
        List<DisplayRow> rows = finder.findExercises();

        List<String> sections = new ArrayList<String>();
        String section = null;
        // True just after a title row; a second title, or the end of the list, while it is still
        // true means an empty section.
        boolean afterTitle = false;
        for (DisplayRow row : rows) {
            if ("title".equals(row.getModule().getName())) {
                assertFalse("an empty section before " + row.getLabel(), afterTitle);
                section = row.getLabel();
                sections.add(section);
                afterTitle = true;
            } else {
                // Each exercise row names, in its extras, the section of the title row above it
                // and carries an exercise id.
                assertEquals(section, row.getExtras().getString(Exercise.SECTION_TITLE));
                assertNotNull(row.getExtras().getString("EXERCISE_ID"));
                afterTitle = false;
            }
        }
        assertFalse(afterTitle);
        assertEquals(Arrays.asList("Pillar Preparation", "Movement Preparation", "Strength",
                "Energy System Development", "Recovery"), sections);

        Exercise bridge = exercise(rows, "Glute Bridge");
        assertEquals("8", bridge.getReps());
        assertEquals("5s ea.", bridge.getHoldLength());
        // Glute Bridge counts reps and a hold, so it has no time.
        assertNull(bridge.getTime());
        assertEquals("ex01.mp4", bridge.getVideoFileName());
        assertTrue(bridge.getRowDescription().startsWith("Lie on your back"));

        Exercise plank = exercise(rows, "Front Plank");
        assertEquals(ExerciseType.TIMER, plank.getType());
        // Front Plank is a timer exercise with a time of 30 and 3 sets.
        assertEquals(Integer.valueOf(30), plank.getTime());
        assertEquals(Integer.valueOf(3), plank.getTotalSets());

        assertEquals("6ea", exercise(rows, "Forward Lunge").getReps());
        Exercise bike = exercise(rows, "Bike Cardio Intervals");
        assertEquals(ExerciseType.CARDIO, bike.getType());
        // The cardio row has no video file.
        assertNull(bike.getVideoFileName());
    }

    @Test
    public void everyWizardChoiceGivesItsOwnWorkout() {
        // Each entry holds the preference key, then each choice the wizard offers for it.
        String[][] choices = {
            { SettingsType.WIZARD_DURATION.getCode(), "45 mins", "60 mins", "75 mins" },
            { SettingsType.WIZARD_PHASE.getCode(), "Phase 1: Build Muscle", "Phase 2: Get Strong", "Phase 3: Get Powerful" },
            { SettingsType.WIZARD_WORKDAY.getCode(), "Day A", "Day B" },
            { SettingsType.WIZARD_EQUIPMENT.getCode(), "w/ Strap", "w/o Strap" },
            { SettingsType.WIZARD_REGENERATION.getCode(), "None", "Total Body", "Hip & Knee Pain",
                "Upper Back & Shoulder Pain", "Low Back Pain" } };

        for (String[] setting : choices) {
            Set<List<String>> workouts = new HashSet<List<String>>();
            for (int i = 1; i < setting.length; i++) {
                // commit writes the value at once, so the next findExercises call already reads
                // it.
                prefs.edit().putString(setting[0], setting[i]).commit();
                List<DisplayRow> rows = finder.findExercises();
                // Each choice must still give a list that starts with a title row and holds more
                // than that row.
                assertEquals(setting[i], "title", rows.get(0).getModule().getName());
                assertTrue(setting[i], rows.size() > 1);
                // Set.add returns false for an equal label list, so two choices that give the same
                // workout fail here.
                assertTrue(setting[i] + " lists the same as another choice", workouts.add(labels(rows)));
            }
            // Removing the key before the next setting keeps the other settings at their defaults,
            // so one setting varies at a time.
            prefs.edit().remove(setting[0]).commit();
        }

        // A regeneration choice adds its own section at the end.
        prefs.edit().putString(SettingsType.WIZARD_REGENERATION.getCode(), "Low Back Pain").commit();
        List<DisplayRow> rows = finder.findExercises();
        List<String> labels = labels(rows);
        // The two Low Back Pain exercises come last, under a Regeneration title.
        assertEquals(Arrays.asList("Regeneration", "Foam Roll Glutes", "Cat Stretch"),
                labels.subList(labels.size() - 3, labels.size()));

        // A duration that the wizard does not offer names no query: no list at all.
        prefs.edit().putString(SettingsType.WIZARD_DURATION.getCode(), "30 mins").commit();
        // The regeneration choice is still set here; the unoffered duration makes the result null,
        // not an empty list.
        assertNull(finder.findExercises());
    }

    @Test
    public void eachCircuitTakesItsQueryAndNamesItsSection() {
        // With a null sub-category the circuit name alone picks the query.
        List<DisplayRow> strength = finder.forCircuitName("Strength", null);
        // Ten strength rows, all in the Strength section; the first has the video ex07.mp4.
        assertEquals(10, strength.size());
        assertEquals(Arrays.asList("Strength"), sections(strength));
        assertEquals("ex07.mp4", strength.get(0).getVideoFileName());
        List<DisplayRow> recovery = finder.forCircuitName("Recovery", null);
        assertEquals(Arrays.asList("Hamstring Stretch", "Hip Flexor Stretch"), labels(recovery));
        assertEquals(Arrays.asList("Recovery"), sections(recovery));

        // A sub-category's rows carry the circuit, Regeneration, as their section.
        List<DisplayRow> lowBack = finder.forCircuitName("Regeneration", "Low Back Pain");
        assertEquals(Arrays.asList("Foam Roll Glutes", "Cat Stretch"), labels(lowBack));
        assertEquals(Arrays.asList("Regeneration"), sections(lowBack));
        // The None choice gives an empty list, not null.
        assertTrue(finder.forCircuitName("Regeneration", "None").isEmpty());
    }

    private static List<String> labels(List<DisplayRow> rows) {
        List<String> labels = new ArrayList<String>();
        for (DisplayRow row : rows) {
            labels.add(row.getLabel());
        }
        return labels;
    }

    /**
     * The section titles of the rows in order, each of which must be an exercise.
     */
    private static List<String> sections(List<DisplayRow> rows) {
        List<String> sections = new ArrayList<String>();
        for (DisplayRow row : rows) {
            // Circuit results hold no title rows: each row must be an exercise.
            assertEquals("exercise", row.getModule().getName());
            String section = row.getExtras().getString(Exercise.SECTION_TITLE);
            // Keeps each section in order of first appearance, so a result in one section gives a
            // list of one.
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }
        return sections;
    }

    private static Exercise exercise(List<DisplayRow> rows, String label) {
        for (DisplayRow row : rows) {
            if (label.equals(row.getLabel())) {
                // Rows with an exercise label are Exercise objects, so the cast gives the tests
                // the exercise fields.
                return (Exercise) row;
            }
        }
        // Failing with the label names the missing exercise in the test report.
        throw new AssertionError("no " + label);
    }
}
