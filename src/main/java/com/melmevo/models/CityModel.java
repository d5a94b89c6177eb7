/*
 * Holds a city's id and name as strings, set once in the constructor and read back through the two
 * getters.
 */
package com.melmevo.models;

public class CityModel {

    String cityID;
    String cityName;

    public CityModel(String cityID, String cityName) {
        this.cityID = cityID;
        this.cityName = cityName;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }
}
