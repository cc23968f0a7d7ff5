/*
 * Maps each cursor row to a DisplayRow, with the label from column 0 and the source from column 1,
 * after a text rewrite on each. Every row built points at the same module instance, which the
 * constructor creates once with HtmlFragment as its fragment class and no network requirement.
 */
package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Module;
import com.sollador.noffs2.fragment.HtmlFragment;
import com.sollador.noffs2.mealbuilder.fragment.MealBuilderFragment;

import java.util.ArrayList;
import java.util.List;

public class FuelingBuilder implements Builder {

    private final Module module;

    private final Module mealBuilderModule;

    private static final int COL_TITLE = 0;

    private static final int COL_CONTENT = 1;

    public FuelingBuilder() {
        this.module = new Module();
        this.module.setFragmentClass(HtmlFragment.class.getCanonicalName());
        this.module.setName("queryHTML");
        this.module.setIsNetworkRequired(false);

        this.mealBuilderModule = new Module();
        this.mealBuilderModule.setFragmentClass(MealBuilderFragment.class.getCanonicalName());
        this.mealBuilderModule.setName("mealBuilder");
        this.mealBuilderModule.setIsNetworkRequired(false);
    }

    @Override
    public List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args) {
        List<DisplayRow> data = new ArrayList<DisplayRow>();
        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned. The cursor is left open for the caller to close.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The regex matches a backslash followed by a double quote, so a stored title Tuna
            // \"melt\" becomes Tuna "melt". Both columns must be non-null, because replaceAll is
            // called on each.
            String title = cursor.getString(COL_TITLE).replaceAll("\\\\\"", "\"");

            DisplayRow row = new DisplayRow();
            // Point remote image links at the bundled asset copies
            row.setSource(cursor.getString(COL_CONTENT).replaceAll(
                    "http://www.navyfitness.org/_uploads/images/",
                    "file:///android_asset/Content/"));
            row.setLabel(title);
            row.setModule(this.module);
            data.add(row);

            cursor.moveToNext();
        }

        return data;
    }
}
