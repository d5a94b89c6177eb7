/*
 * Holds a country's id and name as strings, set once in the constructor and read back through the
 * two getters, nothing else.
 */
package com.melmevo.models;

public class CountryModel {

    String countryID;
    String countryName;

    public CountryModel(String countryID, String countryName) {
        this.countryID = countryID;
        this.countryName = countryName;
    }

    public String getCountryID() {
        return countryID;
    }

    public String getCountryName() {
        return countryName;
    }
}
