package com.sollador.noffs2.builder;

import android.content.Context;
import android.database.Cursor;

import com.sollador.noffs2.domain.DisplayRow;

import java.util.List;

/**
 * Turns the rows of a query's cursor into display rows. The database helpers name the builder
 * class of each query and close the cursor after build returns, so a builder must not keep it.
 */
public interface Builder {

    /**
     * @param queryName the name of the query that gave the cursor
     * @param args the values bound to the query, or null
     */
    List<DisplayRow> build(Context context, Cursor cursor, String queryName, String[] args);

}
