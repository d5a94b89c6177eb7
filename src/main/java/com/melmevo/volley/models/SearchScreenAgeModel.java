/*
 * A name with a selected flag. Unlike the name, the flag can be changed later with setSelected.
 */
package com.melmevo.volley.models;

public class SearchScreenAgeModel {

    String name;
    boolean selected;

    public SearchScreenAgeModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
