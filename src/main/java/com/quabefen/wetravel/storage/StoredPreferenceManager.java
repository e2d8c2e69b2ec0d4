/*
 * Wraps one private SharedPreferences file in typed getters and setters for the signed-in user's
 * name, email, login type, picture, counts, last location and one flag, reached through a
 * per-application singleton. When a key is absent, each getter returns a default: "" for text, 0
 * for counts, "0" for coordinates and false for the flag. Each setter writes with apply, which
 * updates the in-memory values at once and saves to disk in the background, so a getter called
 * right after a setter already sees the new value.
 */
package com.quabefen.wetravel.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values kept on the device for the signed-in user, in one SharedPreferences file. An empty
 * email means nobody is signed in.
 */
public class StoredPreferenceManager {

    /**
     * Renaming the file or any key below leaves earlier values stored under the old name, where
     * the getters no longer look.
     */
    private static final String PREF_NAME = "wetravel_preferences";

    private static final String USER_NAME = "USER_NAME";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String LOGINTYPE = "LOGINTYPE";
    private static final String USER_PROFILE_PIC = "USER_PROFILE_PIC";
    /**
     * Counts are stored as int, while RegistrationResponse carries followers and following as
     * text, so those values must be parsed before setFOLLOWERS and setFOLLOWING.
     */
    private static final String FOLLOWERS = "FOLLOWERS";
    private static final String FOLLOWING = "FOLLOWING";
    private static final String MYTOTALPOST = "MYTOTALPOST";
    /**
     * Coordinates are kept as strings, which is why their default is the text "0" and why callers
     * must parse them before passing doubles to WeTravelConfig.distance.
     */
    private static final String CURRENT_LOC_LAT = "CURRENT_LOC_LAT";
    private static final String CURRENT_LOC_LONGI = "CURRENT_LOC_LONGI";
    private static final String LOGINAFTER_FORGOT = "LOGINAFTER_FORGOT";

    private static StoredPreferenceManager instance;

    /**
     * Kept to tell whether the cached instance belongs to the current application; since it is the
     * application context, it does not keep any activity alive.
     */
    private final Context appContext;
    private final SharedPreferences preferences;

    private StoredPreferenceManager(Context appContext) {
        this.appContext = appContext;
        // MODE_PRIVATE limits the file to this app, and the same name always returns the same
        // shared object within the process.
        preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // A new application (as in each Robolectric test) gets a new instance.
    public static synchronized StoredPreferenceManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new StoredPreferenceManager(appContext);
        }
        return instance;
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString(USER_NAME, userName).apply();
    }

    public String getUSER_EMAIL() {
        return preferences.getString(USER_EMAIL, "");
    }

    public void setUSER_EMAIL(String email) {
        preferences.edit().putString(USER_EMAIL, email).apply();
    }

    public String getLOGINTYPE() {
        return preferences.getString(LOGINTYPE, "");
    }

    public void setLOGINTYPE(String loginType) {
        preferences.edit().putString(LOGINTYPE, loginType).apply();
    }

    public String getUSER_PROFILE_PIC() {
        return preferences.getString(USER_PROFILE_PIC, "");
    }

    public void setUSER_PROFILE_PIC(String profilePic) {
        preferences.edit().putString(USER_PROFILE_PIC, profilePic).apply();
    }

    /**
     * A count that was never set reads as 0, which looks the same as a real zero.
     */
    public int getFOLLOWERS() {
        return preferences.getInt(FOLLOWERS, 0);
    }

    public void setFOLLOWERS(int followers) {
        preferences.edit().putInt(FOLLOWERS, followers).apply();
    }

    public int getFOLLOWING() {
        return preferences.getInt(FOLLOWING, 0);
    }

    public void setFOLLOWING(int following) {
        preferences.edit().putInt(FOLLOWING, following).apply();
    }

    public int getMYTOTALPOST() {
        return preferences.getInt(MYTOTALPOST, 0);
    }

    public void setMYTOTALPOST(int totalPost) {
        preferences.edit().putInt(MYTOTALPOST, totalPost).apply();
    }

    public String getCURRENT_LOC_LAT() {
        // Parsed, the "0" default gives latitude 0, which cannot be told apart from a stored real
        // 0.
        return preferences.getString(CURRENT_LOC_LAT, "0");
    }

    public void setCURRENT_LOC_LAT(String latitude) {
        preferences.edit().putString(CURRENT_LOC_LAT, latitude).apply();
    }

    public String getCURRENT_LOC_LONGI() {
        return preferences.getString(CURRENT_LOC_LONGI, "0");
    }

    public void setCURRENT_LOC_LONGI(String longitude) {
        preferences.edit().putString(CURRENT_LOC_LONGI, longitude).apply();
    }

    public boolean getLOGINAFTER_FORGOT() {
        // Reads false both before any set and after an explicit false.
        return preferences.getBoolean(LOGINAFTER_FORGOT, false);
    }

    public void setLOGINAFTER_FORGOT(boolean loginAfterForgot) {
        preferences.edit().putBoolean(LOGINAFTER_FORGOT, loginAfterForgot).apply();
    }
}
