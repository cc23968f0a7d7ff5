/*
 * Holds the data of one menu row of type APP_ITEM: title, icon name, count, separator flag and a
 * package name, in place of the fragment class and source that AppMenuItem carries.
 */
package com.sollador.noffs2.domain;

public class AppMenuLauncherItem implements AppMenuRow {

    private int count;

    private String iconName;

    private boolean showLineSeparator;

    private String packageName;

    private String title;

    public int getCount() {
        return count;
    }

    public String getIconName() {
        return iconName;
    }

    public String getPackageName() {
        return packageName;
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

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShowLineSeparator(boolean showLineSeparator) {
        this.showLineSeparator = showLineSeparator;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Fixed by the class, so this row reports APP_ITEM whatever its other fields hold.
     */
    @Override
    public AppMenuItemType getType() {
        return AppMenuItemType.APP_ITEM;
    }
}
