/*
 * Reads the cursor from its first row until it is past the last, making one MealItemDisplayRow per
 * row from fixed column positions and returning them in cursor order. An empty cursor gives an
 * empty list, because moveToFirst then leaves it after the last row.
 */
package com.sollador.noffs2.mealbuilder.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.builder.Builder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.mealbuilder.domain.MealItemDisplayRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each food that fits a meal row into a MealItemDisplayRow, with no count picked yet.
 */
public class MealItemBuilder implements Builder {

    /**
     * Cursor column indexes, so the query must select its columns in this order.
     */
    private static final int COL_FOOD_ID = 0;

    private static final int COL_FOOD_TYPE_ID = 1;

    private static final int COL_MEAL_TYPE_ID = 2;

    private static final int COL_ZONE = 3;

    private static final int COL_AMOUNT = 4;

    private static final int COL_TITLE = 5;

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        // Starting from moveToFirst resets the position, so rows the cursor has already moved past
        // are still read.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MealItemDisplayRow row = new MealItemDisplayRow();
            row.setFoodID(cursor.getInt(COL_FOOD_ID));
            row.setFoodTypeID(cursor.getInt(COL_FOOD_TYPE_ID));
            row.setMealTypeID(cursor.getInt(COL_MEAL_TYPE_ID));
            row.setZone(cursor.getString(COL_ZONE));
            row.setAmount(cursor.getString(COL_AMOUNT));
            // The title in the sixth column becomes the row's display label.
            row.setLabel(cursor.getString(COL_TITLE));
            data.add(row);

            cursor.moveToNext();
        }

        return data;
    }
}
