package com.melmevo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Keeps theme, language and side menu settings in the preferences file "Relish1". All setters
 * share one editor and write with commit, which blocks until saved.
 */
public class ThemeSessionManager {
    // LogCat tag
    private static final String TAG = ThemeSessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "Relish1";

    // SharedPreferences storage for ui theme checked state
    private static final String KEY_uithemechecked = "uithemechecked";

    // SharedPreferences storage for language selection
    private static final String KEY_Langtype = "langtype";

    // SharedPreferences storage for sidemenuswipe open close state
    private static final String KEY_sidemenu = "sidemenu";

    /**
     * Constructor
     */
    public ThemeSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setUIchecked(Boolean dark_ui_checked) {
        // Storing ui theme checked state in pref
        editor.putBoolean(KEY_uithemechecked, dark_ui_checked);
        // commit changes
        editor.commit();
    }

    public boolean getUIcheckedstatus() {
        // True until setUIchecked has stored a value.
        boolean isDarkThemeOn = pref.getBoolean(KEY_uithemechecked, true);
        return isDarkThemeOn;
    }

    public void setLangType(String langType) {
        // Storing language type in pref
        editor.putString(KEY_Langtype, langType);
        // commit changes
        editor.commit();
    }

    public String getLangType() {
        // "1" until setLangType has stored a value.
        String langIs = pref.getString(KEY_Langtype, "1");
        return langIs;
    }

    public void setSidemenu(String side_menu_state) {
        // Storing side menu state in pref
        editor.putString(KEY_sidemenu, side_menu_state);
        editor.commit();
    }

    public String getSideMenuState() {
        // "close" until setSidemenu has stored a value.
        String side_menu_state = pref.getString(KEY_sidemenu, "close");
        return side_menu_state;
    }



    /**
     * Set string data with key name
     */
    public void setStringData(String key_name, String key_value){
        // The value is logged together with the key.
        logSession("setStringData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        editor.putString(key_name, key_value);
        editor.commit();
    }


    /**
     * Return string data with key name
     */
    public String getStringData(String key_name){
        // "" when the key was never set.
        return pref.getString(key_name, "");
    }


    /**
     * Set boolean data with key name
     */
    public void setBooleanData(String key_name, boolean key_value){
        logSession("setBooleanData() called with: key_name = [" + key_name + "], key_value = [" + key_value + "]");
        editor.putBoolean(key_name, key_value);
        editor.commit();
    }

    /**
     * Return boolean data with key name
     */
    public boolean getBooleanData(String key_name){
        // false when the key was never set.
        return pref.getBoolean(key_name, false);
    }

    public void logSession(String msg){
        Log.d(TAG, msg);
    }


}
