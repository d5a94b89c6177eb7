/*
 * Holds a search result's screen name, distance, gender and profilepic strings, all set in the
 * constructor. Each value is read through its getter and is not changed again by this class.
 */
package com.melmevo.volley.models;

public class SearchResultParentModel {

    String screen_name;
    String distance;
    String gender;
    String profilepic;

    public SearchResultParentModel(String screen_name, String distance, String gender, String profilepic) {
        this.screen_name = screen_name;
        this.distance = distance;
        this.gender = gender;
        this.profilepic = profilepic;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getDistance() {
        return distance;
    }

    public String getGender() {
        return gender;
    }

    public String getProfilepic() {
        return profilepic;
    }
}
