/*
 * Menu row of type SECTION_HEADER that carries only a label and a separator flag, with no icon,
 * count or target.
 */
package com.sollador.noffs2.domain;

public class AppMenuSectionHeader implements AppMenuRow {

    @Override
    public AppMenuItemType getType() {
        return AppMenuItemType.SECTION_HEADER;
    }

    private String label;

    private boolean showLineSeparator;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isShowLineSeparator() {
        return showLineSeparator;
    }

    public void setShowLineSeparator(boolean showLineSeparator) {
        this.showLineSeparator = showLineSeparator;
    }
}
