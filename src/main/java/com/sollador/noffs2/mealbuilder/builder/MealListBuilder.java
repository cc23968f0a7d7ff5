package com.sollador.noffs2.mealbuilder.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.builder.Builder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Module;
import com.sollador.noffs2.mealbuilder.domain.MealBuilderDisplayRow;
import com.sollador.noffs2.mealbuilder.fragment.MealSelectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the rows of a day's meal plan into a "title" row for each meal, followed by one
 * MealBuilderDisplayRow per food type of that meal, which opens the food selection.
 */
public class MealListBuilder implements Builder {

    /**
     * Both modules are made once per builder and shared by every row it builds.
     */
    private final Module titleModule;

    private final Module mealSelectionModule;

    /**
     * Cursor column indexes; the query must select its columns in this order, sorted by meal.
     */
    private static final int COL_MEAL = 0;

    private static final int COL_BLUEPRINT_ID = 1;

    private static final int COL_ITEM_COUNT = 2;

    private static final int COL_FOOD_TYPE = 3;

    private static final int COL_ZONE = 4;

    private static final int COL_MEAL_TYPE_ID = 5;

    private static final int COL_FOOD_TYPE_ID = 6;

    private static final int COL_CALORIES = 7;

    public MealListBuilder() {
        this.titleModule = new Module();
        this.titleModule.setName("title");
        this.titleModule.setIsNetworkRequired(false);

        this.mealSelectionModule = new Module();
        // Rows with this module name MealSelectionFragment as their fragment class.
        this.mealSelectionModule.setFragmentClass(MealSelectionFragment.class.getCanonicalName());
        this.mealSelectionModule.setName("mealSelection");
        this.mealSelectionModule.setIsNetworkRequired(false);
    }

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        String meal = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Every row carries the plan's calories, so the first row of the list holds them.
            String calories = cursor.getString(COL_CALORIES);

            // A title row starts each new meal, so rows must be sorted by meal. For example,
            // Breakfast, Breakfast, Lunch gives title Breakfast, two rows, then title Lunch and
            // one row. A NULL meal throws NullPointerException.
            if (!cursor.getString(COL_MEAL).equals(meal)) {
                meal = cursor.getString(COL_MEAL);
                DisplayRow title = new DisplayRow();
                title.setLabel(meal);
                title.setModule(this.titleModule);
                // The title takes the calories of its meal's first row.
                title.addExtra("Calories", calories);
                data.add(title);
            }

            String itemCount = cursor.getString(COL_ITEM_COUNT);
            String foodType = cursor.getString(COL_FOOD_TYPE);
            MealBuilderDisplayRow row = new MealBuilderDisplayRow(
                    cursor.getString(COL_BLUEPRINT_ID),
                    itemCount,
                    foodType,
                    cursor.getString(COL_ZONE),
                    cursor.getInt(COL_MEAL_TYPE_ID),
                    cursor.getInt(COL_FOOD_TYPE_ID));
            // The count leads the label, e.g. "1 to 2 Starch".
            row.setLabel(itemCount + " " + foodType);
            // Every food-type row opens the meal selection and carries the same calories as its
            // title.
            row.setModule(this.mealSelectionModule);
            row.addExtra("Calories", calories);
            data.add(row);

            cursor.moveToNext();
        }

        return data;
    }
}
