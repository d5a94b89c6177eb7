/*
 * Wraps a single sticker URL string, which is set by the constructor or setter and returned
 * unchanged by the getter.
 */
package com.melmevo.models;

public class StickersModel {

    String sticker_url;

    public StickersModel() {
    }

    public StickersModel(String sticker_url) {
        this.sticker_url = sticker_url;
    }

    public String getSticker_url() {
        return sticker_url;
    }

    public void setSticker_url(String sticker_url) {
        this.sticker_url = sticker_url;
    }
}
