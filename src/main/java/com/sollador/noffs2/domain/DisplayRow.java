/*
 * General-purpose list row: a label, a module, optional display fields, a Bundle of keyed extras
 * and a list of child rows, so rows can nest into a tree. The constructor fills in the child list,
 * the Bundle and a random UUID identifier, so a new row never starts with those null and each row
 * gets its own identifier. Exercise extends it and reuses these fields in its copy and parcel
 * code.
 */
package com.sollador.noffs2.domain;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DisplayRow {

    private Module module;

    private String label;

    private String imageName;

    private Bundle extras;

    private String identifier;

    private String source;

    private boolean isDisplaySetting;

    private boolean showOptionsButton;

    private String rowDescription;

    private boolean hasSublistButtons;

    private List<DisplayRow> nodes;

    private String videoFileName;

    private String extra;

    private String topNavTypeCode;

    public DisplayRow() {
        this.nodes = new ArrayList<DisplayRow>();
        this.extras = new Bundle();
        this.identifier = UUID.randomUUID().toString();
    }

    /**
     * All three overloads write into the same Bundle, so reusing a key replaces the earlier value
     * even when its type differs.
     */
    public void addExtra(String key, int value) {
        this.extras.putInt(key, value);
    }

    public void addExtra(String key, String value) {
        this.extras.putString(key, value);
    }

    public void addExtra(String key, String[] value) {
        this.extras.putStringArray(key, value);
    }

    public void addNode(DisplayRow row) {
        this.nodes.add(row);
    }

    /**
     * This single string is separate from the Bundle returned by getExtras; setting one does not
     * touch the other.
     */
    public String getExtra() {
        return extra;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImageName() {
        return imageName;
    }

    public String getLabel() {
        return label;
    }

    public Module getModule() {
        return module;
    }

    /**
     * Returns the live list, so adding to it changes this row; setNodes swaps in the caller's
     * list, and addNode then appends to that list.
     */
    public List<DisplayRow> getNodes() {
        return nodes;
    }

    public String getRowDescription() {
        return rowDescription;
    }

    public String getSource() {
        return source;
    }

    public String getTopNavTypeCode() {
        return topNavTypeCode;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public boolean hasSublistButtons() {
        return hasSublistButtons;
    }

    public boolean isDisplaySetting() {
        return isDisplaySetting;
    }

    public boolean isShowOptionsButton() {
        return showOptionsButton;
    }

    public void setDisplaySetting(boolean isDisplaySetting) {
        this.isDisplaySetting = isDisplaySetting;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setHasSublistButtons(boolean hasSublistButtons) {
        this.hasSublistButtons = hasSublistButtons;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public void setNodes(List<DisplayRow> nodes) {
        this.nodes = nodes;
    }

    public void setRowDescription(String rowDescription) {
        this.rowDescription = rowDescription;
    }

    public void setShowOptionsButton(boolean showOptionsButton) {
        this.showOptionsButton = showOptionsButton;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public void setTopNavTypeCode(String topNavTypeCode) {
        this.topNavTypeCode = topNavTypeCode;
    }

    /**
     * Adds the module name as a prefix only when both the module and its name exist. Module
     * queryHTML with label Breakfast gives queryHTML - Breakfast, no module gives Breakfast, and a
     * null label prints as null.
     */
    @Override
    public String toString() {
        String modulePrefix = "";
        if (this.module != null && this.module.getName() != null) {
            modulePrefix = this.module.getName() + " - ";
        }

        return modulePrefix + this.label;
    }
}
