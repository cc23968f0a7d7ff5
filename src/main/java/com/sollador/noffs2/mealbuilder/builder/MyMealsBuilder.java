package com.sollador.noffs2.mealbuilder.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.builder.Builder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.domain.MyMealsDisplayRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each saved MyMeals row, one food picked for a meal row on a day, into a MyMealsDisplayRow.
 */
public class MyMealsBuilder implements Builder {

    /**
     * Cursor column indexes, so the query must select its columns in this order.
     */
    private static final int COL_ID = 0;

    private static final int COL_ZONE = 1;

    private static final int COL_DAY = 2;

    private static final int COL_MEAL_TYPE_ID = 3;

    private static final int COL_FOOD_TYPE_ID = 4;

    private static final int COL_FOOD_ID = 5;

    private static final int COL_COUNT = 6;

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        // moveToFirst rewinds the cursor, and an empty one leaves the loop unrun, giving an empty
        // list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // There is one row per saved food, not grouped by day or meal. The day is read as text
            // while the ids and count are ints; NULL ints come back as 0.
            data.add(new MyMealsDisplayRow(
                    cursor.getInt(COL_ID),
                    cursor.getString(COL_ZONE),
                    cursor.getString(COL_DAY),
                    cursor.getInt(COL_MEAL_TYPE_ID),
                    cursor.getInt(COL_FOOD_TYPE_ID),
                    cursor.getInt(COL_FOOD_ID),
                    cursor.getInt(COL_COUNT)));

            cursor.moveToNext();
        }

        return data;
    }
}
