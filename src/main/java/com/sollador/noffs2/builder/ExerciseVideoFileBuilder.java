package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one row per exercise video: the label is the exercise id (first column) and the extra
 * the video file name (second column).
 */
public class ExerciseVideoFileBuilder implements Builder {

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String sql, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();

        while (cursor.moveToNext()) {
            DisplayRow row = new DisplayRow();
            row.setLabel(cursor.getString(0));
            row.setExtra(cursor.getString(1));
            data.add(row);
        }

        return data;
    }
}
