/*
 * Kinds of menu row; each of the three AppMenuRow classes returns a different one.
 */
package com.sollador.noffs2.domain;

public enum AppMenuItemType {
    ITEM, SECTION_HEADER, APP_ITEM
}
