package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one Exercise Library list: an Exercise row per cursor row and no title rows, so a list
 * position is also the exercise's page in the pager.
 */
public class ExerciseLibraryListBuilder implements Builder {

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        // One Module instance is shared by every row of the list.
        Module module = ExerciseListBuilder.module(ExerciseListBuilder.EXERCISE_MODULE);

        // readExercise finds its columns by name, so this query must select every column it reads,
        // or getColumnIndexOrThrow throws IllegalArgumentException.
        while (cursor.moveToNext()) {
            data.add(ExerciseListBuilder.readExercise(cursor, module));
        }

        return data;
    }
}
