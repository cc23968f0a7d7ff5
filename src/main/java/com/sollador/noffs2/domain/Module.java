/*
 * Bundles a name, an intent string, a fragment class name and a network flag, and DisplayRow
 * instances point to it.
 */
package com.sollador.noffs2.domain;

public class Module {

    private String name;

    private String intent;

    private Boolean isNetworkRequired;

    private String fragmentClass;

    public String getFragmentClass() {
        return fragmentClass;
    }

    public String getIntent() {
        return intent;
    }

    public Boolean getIsNetworkRequired() {
        return isNetworkRequired;
    }

    public String getName() {
        return name;
    }

    /**
     * Unboxes the Boolean, so it throws a NullPointerException until setIsNetworkRequired has
     * stored a non-null value; getIsNetworkRequired returns the raw value, null included.
     */
    public boolean isNetworkRequired() {
        return isNetworkRequired;
    }

    public void setFragmentClass(String fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setIsNetworkRequired(Boolean isNetworkRequired) {
        this.isNetworkRequired = isNetworkRequired;
    }

    public void setName(String name) {
        this.name = name;
    }

}
