/*
 * Holds the data of one menu row of type ITEM: title, icon name, count, separator flag, a fragment
 * class name and a source string, all set and read through plain accessors.
 */
package com.sollador.noffs2.domain;

public class AppMenuItem implements AppMenuRow {

    private int count;

    private String fragmentClass;

    private String iconName;

    private boolean showLineSeparator;

    private String source;

    private String title;

    public int getCount() {
        return count;
    }

    public String getFragmentClass() {
        return fragmentClass;
    }

    public String getIconName() {
        return iconName;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowLineSeparator() {
        return showLineSeparator;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFragmentClass(String fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setShowLineSeparator(boolean showLineSeparator) {
        this.showLineSeparator = showLineSeparator;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The type is fixed by the class rather than by any field, so code holding an AppMenuRow can
     * tell this kind apart from launcher items and section headers.
     */
    @Override
    public AppMenuItemType getType() {
        return AppMenuItemType.ITEM;
    }
}
