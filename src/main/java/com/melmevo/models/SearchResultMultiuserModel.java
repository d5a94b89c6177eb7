/*
 * Bundles ten values, nine strings and one boolean, which callers fill either through the
 * all-argument constructor or field by field with the setters. Every getter returns the stored
 * value as is, and every setter overwrites it without validation.
 */
package com.melmevo.models;

/**
 * Plain data holder for one search result row. All fields are package-private, so classes in
 * com.melmevo.models can read and write them without the accessors.
 */
public class SearchResultMultiuserModel {

    /**
     * Distance is kept as a String, so any parsing or formatting of it is left to whoever fills or
     * reads this row. Any of these seven fields may be null.
     */
    String screen_name, other_id, token, frduser_image1, frduser_image2, frduser_image3, distance;

    /**
     * As a primitive boolean this defaults to false when the no-argument constructor is used, and
     * its getter follows the isX naming instead of getX.
     */
    boolean infeet;

    /**
     * The unread count is stored as text rather than a number, so callers must parse it before
     * doing any arithmetic on it.
     */
    String chat_unreadcount, chattype;

    /**
     * Leaves every String field null and infeet false until the setters are called.
     */
    public SearchResultMultiuserModel() {
    }

    /**
     * Arguments follow the field declaration order, with infeet eighth. Swapping two adjacent
     * String arguments still compiles, so call sites need checking by position.
     */
    public SearchResultMultiuserModel(String screen_name, String other_id, String token, String frduser_image1, String frduser_image2, String frduser_image3, String distance, boolean infeet, String chat_unreadcount, String chattype) {
        this.screen_name = screen_name;
        this.other_id = other_id;
        this.token = token;
        this.frduser_image1 = frduser_image1;
        this.frduser_image2 = frduser_image2;
        this.frduser_image3 = frduser_image3;
        this.distance = distance;
        this.infeet = infeet;
        this.chat_unreadcount = chat_unreadcount;
        this.chattype = chattype;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFrduser_image1() {
        return frduser_image1;
    }

    public void setFrduser_image1(String frduser_image1) {
        this.frduser_image1 = frduser_image1;
    }

    public String getFrduser_image2() {
        return frduser_image2;
    }

    public void setFrduser_image2(String frduser_image2) {
        this.frduser_image2 = frduser_image2;
    }

    public String getFrduser_image3() {
        return frduser_image3;
    }

    public void setFrduser_image3(String frduser_image3) {
        this.frduser_image3 = frduser_image3;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isInfeet() {
        return infeet;
    }

    public void setInfeet(boolean infeet) {
        this.infeet = infeet;
    }

    public String getChat_unreadcount() {
        return chat_unreadcount;
    }

    public void setChat_unreadcount(String chat_unreadcount) {
        this.chat_unreadcount = chat_unreadcount;
    }

    public String getChattype() {
        return chattype;
    }

    public void setChattype(String chattype) {
        this.chattype = chattype;
    }
}
