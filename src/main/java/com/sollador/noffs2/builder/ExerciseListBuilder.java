package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.domain.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a workout: one Exercise row per cursor row, with a title row (module name "title",
 * label the section name) before each section. The query must order its rows by section.
 */
public class ExerciseListBuilder implements Builder {

    /**
     * This is the module name of the section title rows.
     */
    static final String TITLE_MODULE = "title";

    /**
     * This is the module name of the exercise rows, also used by ExerciseLibraryListBuilder.
     */
    static final String EXERCISE_MODULE = "exercise";

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        Module titleModule = module(TITLE_MODULE);
        Module exerciseModule = module(EXERCISE_MODULE);
        String section = null;

        while (cursor.moveToNext()) {
            Exercise exercise = readExercise(cursor, exerciseModule);
            String rowSection = exercise.getExtras().getString(Exercise.SECTION_TITLE);

            // A title row is added whenever the section changes, so unsorted sections repeat
            // titles. For example, sections A, A, B, A give titles A, B, A. A NULL section throws
            // NullPointerException here.
            if (!rowSection.equals(section)) {
                Exercise title = new Exercise();
                title.setModule(titleModule);
                title.setLabel(rowSection);
                data.add(title);
                section = rowSection;
            }

            data.add(exercise);
        }

        return data;
    }

    static Module module(String name) {
        Module module = new Module();
        module.setName(name);
        module.setIsNetworkRequired(false);
        return module;
    }

    /**
     * Reads the exercise at the cursor's row from the columns that the workout and library
     * queries share: section, exercise_id, title, description, reps, hold_length, time and sets.
     * A NULL time or sets stays null.
     */
    static Exercise readExercise(Cursor cursor, Module module) {
        Exercise exercise = new Exercise();
        exercise.setModule(module);
        exercise.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        exercise.setRowDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        exercise.setReps(cursor.getString(cursor.getColumnIndexOrThrow("reps")));
        exercise.setHoldLength(cursor.getString(cursor.getColumnIndexOrThrow("hold_length")));
        exercise.setTime(readInteger(cursor, "time"));
        exercise.setTotalSets(readInteger(cursor, "sets"));
        // The exercise id stays text, under the literal key "EXERCISE_ID".
        exercise.addExtra("EXERCISE_ID", cursor.getString(cursor.getColumnIndexOrThrow("exercise_id")));
        exercise.addExtra(Exercise.SECTION_TITLE, cursor.getString(cursor.getColumnIndexOrThrow("section")));
        return exercise;
    }

    private static Integer readInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // getInt would read NULL as 0, so isNull keeps a missing value apart from a real 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
