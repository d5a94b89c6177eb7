/*
 * Keeps the signed-in user's session and settings as key-value entries in one private
 * SharedPreferences file, through a single editor that the constructor creates and every setter
 * shares. createLoginSession writes the login flag, identity, token, images and default toggle
 * values in one commit, and logoutUser wipes the whole file. Each setter puts one value and
 * commits at once. Each getter reads the file with its own default, so values saved before a
 * restart are read back. The generic string and boolean helpers accept any key, including the
 * named constants.
 */
package com.melmevo.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melmevo.m1.user.Login;
import com.melmevo.utils.L;

import java.util.HashMap;

public class SessionManager {

    // LogCat tag
    private static final String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "RelishPrefs";

    /**
     * Stored as a boolean, unlike most keys here, which hold strings. isLoggedIn reads it with
     * false as the default.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    // key_name (make variable public to access from outside)
    public static final String KEY_ScreenName = "ScreenName";

    public static final String KEY_Token = "Token";

    /**
     * createLoginSession removes this entry, so getUserDetails returns null for it unless it is
     * written through setStringData.
     */
    public static final String KEY_Password = "Password";

    public static final String KEY_DeviceId = "DeviceId";

    public static final String KEY_Image1 = "Image1";

    public static final String KEY_Image2 = "Image2";

    public static final String KEY_Image3 = "Image3";

    public static final String KEY_show_blocked = "show_blocked";

    public static final String KEY_Notifications_ON_OFF = "notifications_on_off";

    public static final String KEY_Sounds_ON_OFF = "sounds_on_off";

    public static final String KEY_Boost_ON_OFF = "boost_on_off";

    public static final String KEY_Nudge_ON_OFF = "nudge_on_off";

    public static final String KEY_FREQUENCY_TIME = "frequency";

    /**
     * Holds a boolean, so it must be read with getInAppRemoveAdsStatus or getBooleanData; reading
     * it as a string throws ClassCastException.
     */
    public static final String Key_INAPP_REMOVE_ADDS = "AdMOB";

    public static final String Key_get_settings_response = "get_settings_response";

    public static final String Key_relishes = "relishes";

    public static final String Key_relishes_count = "relishes_count";

    public static final String Key_instagram_id = "instagram_id";

    public static final String Key_instagram_username ="instagram_username";

    public static final String Key_instagram_access_token ="instagram_accesstoken";

    public static final String Key_chatrequeststate ="chatrequest";

    /**
     * The chat keys below are written and read by the setchat… and getchat… pairs, and each
     * defaults to an empty string.
     */
    public static final String Key_Chat_ctoken = "Key_Chat_ctoken";

    public static final String Key_Chat_userid = "Key_Chat_userid";

    public static final String Key_Chat_platform = "Key_Chat_platform";

    public static final String Key_Chat_chatuser_screen_name = "chatuser_screen_name";

    public static final String Key_latitude = "latitude";

    public static final String Key_longitude = "longitude";

    // Constructor
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context){
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE. Every SessionManager instance opens the same named file,
        // so instances see each other's committed values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor serves all setters. It stays reusable because each commit empties its pending
        // changes.
        editor = pref.edit();
    }

    /*** Create login session*/
    public void createLoginSession(String Username, String Password, String DeviceId, String token, String Image1, String Image2, String Image3){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing name in pref
        editor.putString(KEY_ScreenName, Username);
        // The password is not kept: the token stands for it, and one stored before is removed
        editor.remove(KEY_Password);
        // Storing DeviceId in pref
        editor.putString(KEY_DeviceId, DeviceId);
        // Storing token in pref
        editor.putString(KEY_Token, token);
        editor.putString(KEY_show_blocked, "0"); //Login turn off show_blocked
        editor.putString(KEY_Notifications_ON_OFF, "1"); //Login turn on Notifications_ON_OFF
        editor.putString(KEY_Sounds_ON_OFF, "1"); //Login turn on sounds
        editor.putString(KEY_Nudge_ON_OFF, "1"); //Login turn on Nudge

        //default images
        editor.putString(KEY_Image1, Image1);
        editor.putString(KEY_Image2, Image2);
        editor.putString(KEY_Image3, Image3);

        Log.d("session ScreenName", "ScreenName is : " + Username);
        Log.d("session deviceId", "deviceId is : " + DeviceId);

        // commit changes
        editor.commit();
    }

    /**
     Check login method will check user login status
     If false it will redirect user to login page
     Else won't do anything
     */
    public void checkLogin(){
        // Check login status
        if (!this.isLoggedIn()){
            // user not logged in redirect him to Login Activity
            Intent i = new Intent(_context, Login.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }
    }

    /**
     Get stored session data
     */
    public HashMap<String, String> getUserDetails(){
        // Builds a fresh map on each call. Identity, token, image and settings-response keys
        // default to null, toggles default to "0" and frequency defaults to "60000". After
        // createLoginSession the notification, sound and nudge toggles read "1" and show_blocked
        // reads "0".
        HashMap<String, String> user = new HashMap<>();

        // user name
        user.put(KEY_ScreenName, pref.getString(KEY_ScreenName, null));
        // password
        user.put(KEY_Password, pref.getString(KEY_Password, null));
        // device id
        user.put(KEY_DeviceId, pref.getString(KEY_DeviceId, null));
        //Token
        user.put(KEY_Token, pref.getString(KEY_Token, null));

        //Image1
        user.put(KEY_Image1, pref.getString(KEY_Image1, null));

        //Image2
        user.put(KEY_Image2, pref.getString(KEY_Image2, null));

        //Image3
        user.put(KEY_Image3, pref.getString(KEY_Image3, null));

        // The stored settings response is returned exactly as saved, or null if it was never set.
        user.put(Key_get_settings_response, pref.getString(Key_get_settings_response, null));

        //Privacy Show_Blocked
        user.put(KEY_show_blocked, pref.getString(KEY_show_blocked, "0"));

        //Notifications On Off
        user.put(KEY_Notifications_ON_OFF, pref.getString(KEY_Notifications_ON_OFF, "0"));

        //Nudge On Off
        user.put(KEY_Nudge_ON_OFF, pref.getString(KEY_Nudge_ON_OFF, "0"));

        //Show Sounds On Off
        user.put(KEY_Sounds_ON_OFF, pref.getString(KEY_Sounds_ON_OFF, "0"));

        //FREQUENCY
        user.put(KEY_FREQUENCY_TIME, pref.getString(KEY_FREQUENCY_TIME, "60000"));

        // return data
        return user;
    }

    public void logoutUser(){

        // Storing login value as FALSE
        editor.putBoolean(IS_LOGIN, false);

        BadgeUtils.clearBadge(_context);

        // Clearing all data from Shared Preferences
        editor.clear();
        // The putBoolean(IS_LOGIN, false) above survives the clear, because SharedPreferences
        // applies clear before the puts of the same edit whatever order they were called in. After
        // logout the file holds only IsLoggedIn = false. The theme file used by
        // ThemeSessionManager is a separate file and is not touched.
        editor.commit();
    }
    /**
     Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn(){
        // Returns false when the key is absent, so a fresh install or a cleared file counts as
        // logged out. checkLogin relies on this to decide whether to start Login.
        return pref.getBoolean(IS_LOGIN, false);
    }



    /**
     * Each image setter writes one key and commits at once, so later getUserDetails calls see the
     * new URL. commit writes synchronously on the calling thread.
     */
    public void setImage1(String image_url1){
        editor.putString(KEY_Image1, image_url1);
        // commit changes
        editor.commit();
        Log.i("****************image_url1","image_url1 is:"+image_url1);
    }

    public void setImage2(String image_url2){
        editor.putString(KEY_Image2, image_url2);
        // commit changes
        editor.commit();
        Log.i("*******************image_url2","image_url2 is:"+image_url2);
    }

    public void setImage3(String image_url3){
        editor.putString(KEY_Image3, image_url3);
        // commit changes
        editor.commit();
        Log.i("*********************image_url3","image_url3 is:"+image_url3);
    }

    public void setShowBlockedStatus(String blockstatus){

        editor.putString(KEY_show_blocked, blockstatus);
        // commit changes
        editor.commit();
        Log.e("KEY_show_blocked","KEY_show_blocked is:"+blockstatus);
    }

    public void setNotificationsOnOffStatus(String Notification_status){

        editor.putString(KEY_Notifications_ON_OFF, Notification_status);
        // commit changes
        editor.commit();
        Log.i("KEY_Notifications_ON_OFF","KEY_Notifications_ON_OFF is:"+Notification_status);
    }

    //Sounds
    public void setSoundsOnOffStatus(String soundsstatus){
        editor.putString(KEY_Sounds_ON_OFF, soundsstatus);
        // commit changes
        editor.commit();
        Log.i("KEY_Sounds_ON_OFF","KEY_Sounds_ON_OFF is:"+soundsstatus);
    }

    public String getSoundsOnOffStatus(){
        // Defaults to "0" when the key is missing, while createLoginSession stores "1", so "0" can
        // mean either switched off or never set.
        return pref.getString(KEY_Sounds_ON_OFF, "0");
    }

    //Nudge
    public void setNudgeOnOffStatus(String nudgestatus){
        editor.putString(KEY_Nudge_ON_OFF, nudgestatus);
        // commit changes
        editor.commit();
        Log.i("KEY_Nudge_ON_OFF","KEY_Nudge_ON_OFF is:"+nudgestatus);
    }

    public String getNudgeOnOffStatus(){
        return pref.getString(KEY_Nudge_ON_OFF, "0");
    }

    /**
     * Reads the key that createLoginSession sets to "0". The getter's default is also "0", so a
     * missing key and a fresh login read the same.
     */
    public String getKEY_show_blocked() {
        return pref.getString(KEY_show_blocked, "0");
    }

    /**
     * createLoginSession stores "1" here while the default is "0", so notifications read as off
     * only when switched off or before any login.
     */
    public String getKEY_Notifications_ON_OFF() {
        return pref.getString(KEY_Notifications_ON_OFF, "0");
    }

    /**
     * Stores the settings response as one string, which getUserDetails returns under the same key.
     */
    public void setGetSettingsResponse(String get_settings_response){
        editor.putString(Key_get_settings_response, get_settings_response);
        // commit changes
        editor.commit();
        Log.i("Key_get_settings_response","Key_get_settings_response is:"+get_settings_response);
    }

    /**
     * The frequency is stored as a string. getUserDetails falls back to "60000" when it is unset.
     */
    public void setFrequency(String frequency){
        editor.putString(KEY_FREQUENCY_TIME, frequency);
        // commit changes
        editor.commit();
        Log.i("setFrequency","setFrequency is:"+frequency);
    }

    public boolean getInAppRemoveAdsStatus(){
        // Returns false when the value was never set, and also after logout, because clear removes
        // the entry.
        return pref.getBoolean(Key_INAPP_REMOVE_ADDS, false);
    }

    /**
     * putBoolean unboxes the Boolean, so passing null throws NullPointerException.
     */
    public void setInAppRemoveAdsStatus(Boolean true_false){
        editor.putBoolean(Key_INAPP_REMOVE_ADDS, true_false);
        // commit changes
        editor.commit();
    }

    public String getRelishes() {
        // Relishes and their count are kept as strings, and both read back as an empty string when
        // unset.
        return pref.getString(Key_relishes, "");
    }

    public void setRelishes(String relishes){
        L.i("setRelishes","setRelishes as : "+relishes);
        editor.putString(Key_relishes, relishes);
        editor.commit();
    }

    public String getRelishesCount() {
        return pref.getString(Key_relishes_count, "");
    }

    public void setRelishesCount(String relishes_count){
        editor.putString(Key_relishes_count, relishes_count);
        editor.commit();
    }

    public String getInstagramId() {
        return pref.getString(Key_instagram_id, "");
    }

    public void setInstagramId(String instagram_id){
        editor.putString(Key_instagram_id, instagram_id);
        editor.commit();
    }

    public String getInstagramAccessTOken() {
        return pref.getString(Key_instagram_access_token, "");
    }

    /**
     * The parameter has the same name as the constant, so the key is reached through the class
     * name. Without the qualifier, the token value itself would become the key.
     */
    public void setInstagramAccesstoken(String Key_instagram_access_token){
        editor.putString(SessionManager.Key_instagram_access_token, Key_instagram_access_token);
        editor.commit();
    }

    /**
     * Each chat field has its own setter and commit, so storing a full chat target takes four
     * separate commits.
     */
    public void setchatkeytoken(String Key_Chat_ctoken){
        editor.putString(SessionManager.Key_Chat_ctoken, Key_Chat_ctoken);
        editor.commit();
    }

    public String getchatkeytoken(){
        return pref.getString(Key_Chat_ctoken, "");
    }

    public void setchatuserid(String Key_Chat_userid){
        editor.putString(SessionManager.Key_Chat_userid, Key_Chat_userid);
        editor.commit();
    }

    public String getchatuserid(){
        return pref.getString(Key_Chat_userid, "");
    }

    public void setplatform(String Key_Chat_platform){
        editor.putString(SessionManager.Key_Chat_platform, Key_Chat_platform);
        editor.commit();
    }

    public String getchatplatform(){
        return pref.getString(Key_Chat_platform, "");
    }

    public void setchatuserscreen_name(String Key_Chat_chatuser_screen_name){
        editor.putString(SessionManager.Key_Chat_chatuser_screen_name, Key_Chat_chatuser_screen_name);
        editor.commit();
    }

    public String getchatuserscreenname(){
        return pref.getString(Key_Chat_chatuser_screen_name, "");
    }

    public void setchatrequeststate(String Key_chatrequeststate) {
        editor.putString(SessionManager.Key_chatrequeststate, Key_chatrequeststate);
        editor.commit();
    }

    public String getchatrequeststate() {
        // Unlike the other chat getters, this one defaults to "other" instead of an empty string.
        return pref.getString(Key_chatrequeststate, "other");
    }

    // Latitude
    public void setLatitude(String latitude){
        // Storing latitude
        editor.putString(Key_latitude, latitude);
        // commit changes
        editor.commit();
    }

    public String getLatitude() {
        // Coordinates are stored as strings and default to "0", so an unset location cannot be
        // told apart from a stored "0".
        return pref.getString(Key_latitude, "0");
    }

    // Longitude
    public void setLongitude(String longitude){
        // Storing longitude
        editor.putString(Key_longitude, longitude);
        // commit changes
        editor.commit();
    }

    public String getLongitude() {
        return pref.getString(Key_longitude, "0");
    }

    //setBooststate
    public void setBooststate(String boost_on_off){
        // createLoginSession does not set boost, so it reads "0" until setBooststate is called.
        editor.putString(SessionManager.KEY_Boost_ON_OFF, boost_on_off);
        // commit changes
        editor.commit();
    }

    public String getBooststate() {
        return pref.getString(KEY_Boost_ON_OFF, "0");
    }

    /**
     * Set string data with key name
     */
    public void setStringData(String key_name, String key_value){
        // Logs the key and value at debug level before storing. Any key is accepted, and writing a
        // string under a key that holds a boolean, such as IsLoggedIn, makes a later getBoolean on
        // it throw ClassCastException.
        logSession("setStringData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        editor.putString(key_name, key_value);
        editor.commit();
    }

    /**
     * Return string data with key name
     */
    public String getStringData(String key_name){
        // Missing keys read as an empty string, and a key holding a non-string value throws
        // ClassCastException.
        return pref.getString(key_name, "");
    }


    /**
     * Set boolean data with key name
     */
    public void setBooleanData(String key_name, boolean key_value){
        logSession("setBooleanData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        // Writing a boolean under a key that holds a string makes later string reads of that key
        // throw ClassCastException.
        editor.putBoolean(key_name, key_value);
        editor.commit();
    }

    /**
     * Return boolean data with key name
     */
    public boolean getBooleanData(String key_name){
        // Missing keys read as false.
        return pref.getBoolean(key_name, false);
    }

    /**
     * Logs at debug level under this class's simple name.
     */
    public void logSession(String msg){
        Log.d(TAG, msg);
    }
}
