package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one row per image of an exercise; the first column is the image file name.
 */
public class ExerciseImageBuilder implements Builder {

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();

        // Only the first column is read, and any others are ignored. An empty cursor gives an
        // empty list.
        while (cursor.moveToNext()) {
            DisplayRow row = new DisplayRow();
            row.setImageName(cursor.getString(0));
            data.add(row);
        }

        return data;
    }
}
