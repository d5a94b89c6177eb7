/*
 * Holds an album's id, name and privacy strings exactly as passed to the constructor. The fields
 * are package-private and only read here through the three getters.
 */
package com.melmevo.volley.models;

public class FbAlbumModel {

    String album_id;
    String album_name;
    String album_privacy;

    public FbAlbumModel(String album_id, String album_name, String album_privacy) {
        this.album_id = album_id;
        this.album_name = album_name;
        this.album_privacy = album_privacy;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAlbum_privacy() {
        return album_privacy;
    }
}
