/*
 * Pairs an image_url string with the album_id it belongs to; both are set once and read by
 * getters.
 */
package com.melmevo.volley.models;

public class FbPhotoModel {

    String album_id;
    String image_url;

    public FbPhotoModel(String album_id, String image_url) {
        this.album_id = album_id;
        this.image_url = image_url;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getImage_url() {
        return image_url;
    }
}
