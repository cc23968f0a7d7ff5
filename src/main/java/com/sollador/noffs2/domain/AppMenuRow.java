/*
 * Common type for menu rows, so one list can mix entries and tell each kind apart through getType.
 */
package com.sollador.noffs2.domain;

public interface AppMenuRow {

    AppMenuItemType getType();

}
