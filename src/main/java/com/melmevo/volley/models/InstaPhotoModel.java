/*
 * Holds the thumbnail and standard_resolution strings of one photo, set by the constructor and
 * returned unchanged by the getters.
 */
package com.melmevo.volley.models;

public class InstaPhotoModel {

    String thumbnail;
    String standard_resolution;

    public InstaPhotoModel(String thumbnail, String standard_resolution) {
        this.thumbnail = thumbnail;
        this.standard_resolution = standard_resolution;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStandard_resolution() {
        return standard_resolution;
    }
}
