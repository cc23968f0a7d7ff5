/*
 * Declares one method that derives a string array from a context and a display row.
 */
package com.sollador.noffs2.builder;

import android.content.Context;

import com.sollador.noffs2.domain.DisplayRow;

public interface QueryArgBuilder {

    String[] getQueryArguments(Context context, DisplayRow row);
    
}
