package com.sollador.noffs2.mealbuilder.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.builder.Builder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.domain.FoodDisplayRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each Food row into a FoodDisplayRow with a count of 0.
 */
public class FoodBuilder implements Builder {

    /**
     * Cursor column indexes, so the query must select the title first and the amount second.
     */
    private static final int COL_TITLE = 0;

    private static final int COL_AMOUNT = 1;

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
        // the list is empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            data.add(new FoodDisplayRow(cursor.getString(COL_TITLE), cursor.getString(COL_AMOUNT)));

            cursor.moveToNext();
        }

        return data;
    }
}
