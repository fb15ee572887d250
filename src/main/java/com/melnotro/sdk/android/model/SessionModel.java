/*
 * Keeps the current session key, account email and user profile in memory and mirrors them in
 * shared preferences. The constructor loads any saved values. save writes a new session to
 * preferences before updating the fields, and reset clears both and deletes the database.
 * isValidSession only checks that a session key is held locally.
 */
package com.melnotro.sdk.android.model;

import android.content.SharedPreferences;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.Session;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.util.Util;
import com.google.gson.Gson;

/**
 * Model class to manage and save the current session and related information.
 * 
 */
public class SessionModel {
    private final String TAG = getClass().getSimpleName();
    private ApplicationModel mAppModel;

    private String sessionKey;
    private String email;
    private UserProfile up;

    public SessionModel(ApplicationModel aAppModel) {
        mAppModel = aAppModel;
        loadFromSharedPref();
    }

    public void close() {
    }

    /**
     * Missing preference keys leave the fields null. The profile is stored as Gson JSON and is
     * parsed only when present.
     */
    private void loadFromSharedPref() {
        SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
        this.sessionKey = sharedPref.getString(Constants.PREF_KEY_SESSION_KEY, null);
        this.email = sharedPref.getString(Constants.PREF_KEY_EMAIL, null);
        String upStr = sharedPref.getString(Constants.PREF_KEY_USER_PROFILE, null);
        if (upStr != null) {
            Gson gson = new Gson();
            this.up = gson.fromJson(upStr, UserProfile.class);
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void save(Session session, UserProfile up) {
        Gson gson = new Gson();
        SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // The account id from the session is stored as the email, both in preferences and in the
        // field below.
        editor.putString(Constants.PREF_KEY_EMAIL, session.getAccountId());
        editor.putString(Constants.PREF_KEY_SESSION_KEY, session.getSessionKey());
        editor.putString(Constants.PREF_KEY_USER_PROFILE, gson.toJson(up));
        // commit writes synchronously, so the values are stored before the in-memory fields
        // change.
        editor.commit();
        this.up = up;
        this.email = session.getAccountId();
        this.sessionKey = session.getSessionKey();
    }

    public void reset() {
        SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constants.PREF_KEY_USER_PROFILE, null);
        editor.putString(Constants.PREF_KEY_EMAIL, null);
        editor.putString(Constants.PREF_KEY_SESSION_KEY, null);
        // The last-sync timestamp is dropped so that a later sync does not reuse the previous
        // account's value.
        editor.remove(Constants.PREF_KEY_SYNC_LAST_UPDATE_TS);
        editor.commit();
        this.up = null;
        this.email = null;
        this.sessionKey = null;
        mAppModel.deleteDatabase();
    }

    /**
     * Does not contact the server, so a key the server no longer accepts still passes here until
     * reset clears it.
     */
    public boolean isValidSession() {
        if (Util.isEmpty(sessionKey)) {
            return false;
        } else {
            return true;
        }
    }

    public UserProfile getUserProfile() {
        return up;
    }
}
