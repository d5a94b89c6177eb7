/*
 * Pairs an age label with a selected flag; both are fixed in the constructor and read by getters.
 */
package com.melmevo.volley.models;

public class CreateProfileAgeModel {

    String age;
    boolean selected;

    public CreateProfileAgeModel(String age, boolean selected) {
        this.age = age;
        this.selected = selected;
    }

    public String getAge() {
        return age;
    }

    public boolean isSelected() {
        return selected;
    }
}
