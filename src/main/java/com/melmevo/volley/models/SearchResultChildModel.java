/*
 * Holds the age, ethnicity and userid strings of one search result, set together in the
 * constructor and read through the getters.
 */
package com.melmevo.volley.models;

public class SearchResultChildModel {

    String age;
    String ethnicity;
    String userid;

    public SearchResultChildModel(String age, String ethnicity, String userid) {
        this.age = age;
        this.ethnicity = ethnicity;
        this.userid = userid;
    }

    public String getAge() {
        return age;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getUserid() {
        return userid;
    }
}
