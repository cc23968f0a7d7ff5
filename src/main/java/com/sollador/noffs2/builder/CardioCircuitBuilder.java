package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds label and value pairs: the label is the first column and the extra the second, read as
 * text. The cardio page reads circuit titles and their seconds this way, the nutrition list its
 * titles and pages.
 */
public class CardioCircuitBuilder implements Builder {

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();

        // Columns are read by position: label first, extra second. An empty cursor gives an empty
        // list.
        while (cursor.moveToNext()) {
            DisplayRow row = new DisplayRow();
            row.setLabel(cursor.getString(0));
            row.setExtra(cursor.getString(1));
            data.add(row);
        }

        return data;
    }
}
