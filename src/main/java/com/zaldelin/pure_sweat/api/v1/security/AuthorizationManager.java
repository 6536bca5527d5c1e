/*
 * Keeps the API consumer key and secret, the access token, the user id and an authorized flag in
 * the app's default SharedPreferences, and caches the strings in fields of one shared instance.
 * Each save method writes or removes one preference and commits synchronously, returning commit's
 * result. Each getter falls back to preferences while its cached field is null. The checks
 * registered, loggedIn and authorized build on those getters, and authorize uses them to add the
 * access token to an outgoing Request and sign it.
 */
package com.zaldelin.pure_sweat.api.v1.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RequestSigner;

/**
 * AuthorizationManager stores and retrieves the keys used to authorize API calls.
 * The keys are kept in SharedPreferences, which isn't a secure storage mechanism.
 */

public class AuthorizationManager implements RequestSigner {
    private static final String AMPERSAND_SEPARATED_STRING = "%s&%s&%s";
    public static final String PREF_API_KEY = "com.zaldelin.pure_sweat.API_KEY";
    public static final String PREF_API_SECRET = "com.zaldelin.pure_sweat.API_SECRET";
    public static final String PREF_ACCESS_TOKEN = "com.zaldelin.pure_sweat.ACCESS_TOKEN";
    public static final String PREF_USER_ID = "com.zaldelin.pure_sweat.USER_ID";
    public static final String PREF_AUTHORIZED = "com.zaldelin.pure_sweat.AUTHORIZED";
    public static final String TAG = "AuthorizationManager";


    /**
     * Created lazily by getInstance. Later calls ignore their context argument and return this
     * first instance.
     */
    private static AuthorizationManager mInstance;

    public static AuthorizationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AuthorizationManager(context);
        }
        return mInstance;
    }

    private final SharedPreferences prefs;
    private String mConsumerKey;
    private String mConsumerSecret;
    private String mAccessToken;
    private String mUserId;


    private AuthorizationManager(Context context) {
        // Preferences are taken from the application context, so the instance keeps no reference
        // to the caller's context.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Cached values are read once here. A key not stored yet stays null, and its getter looks
        // it up again later.
        mConsumerKey = prefs.getString(PREF_API_KEY, null);
        mConsumerSecret = prefs.getString(PREF_API_SECRET, null);
        mAccessToken = prefs.getString(PREF_ACCESS_TOKEN, null);
        mUserId = prefs.getString(PREF_USER_ID, null);

    }

    /**
     * The cached token is updated before committing, so loggedIn and authorize see the new value
     * even if commit returns false. A null token removes the key instead of storing null.
     */
    public boolean saveAccessToken(String accessToken) {
        Log.d("AUTHORIZATION MANAGER", "SAVING ACCESS TOKEN:");
        mAccessToken = accessToken;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (accessToken == null) {
            prefsEditor.remove(PREF_ACCESS_TOKEN);
        }
        else {
            prefsEditor.putString(PREF_ACCESS_TOKEN, accessToken);
        }
        return prefsEditor.commit();
    }

    public boolean saveUserId(String userId) {
        mUserId = userId;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (userId == null) {
            prefsEditor.remove(PREF_USER_ID);
        }
        else {
            prefsEditor.putString(PREF_USER_ID, userId);
        }
        return prefsEditor.commit();
    }

    /**
     * Unlike saveAccessToken and saveUserId, this writes only to preferences and leaves
     * mConsumerKey alone. A key already cached in memory stays in use until that field is cleared.
     */
    public boolean saveConsumerKey(String consumerKey) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (consumerKey == null) {
            prefsEditor.remove(PREF_API_KEY);
        }
        else {
            prefsEditor.putString(PREF_API_KEY, consumerKey);
        }
        return prefsEditor.commit();
    }

    public boolean saveConsumerSecret(String consumerSecret) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (consumerSecret == null) {
            prefsEditor.remove(PREF_API_SECRET);
        }
        else {
            prefsEditor.putString(PREF_API_SECRET, consumerSecret);
        }
        return prefsEditor.commit();
    }

    /**
     * There is no cached field for this flag, so getAuthorized reads preferences on every call.
     */
    public boolean saveAuthStatus(boolean isAuthed) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_AUTHORIZED, isAuthed);
        return prefsEditor.commit();
    }

    /**
     * Read-through cache: while the field is null, every call repeats the preferences lookup.
     */
    private String getAccessToken() {
        if (mAccessToken == null) {
            mAccessToken = prefs.getString(PREF_ACCESS_TOKEN, null);
        }
        return mAccessToken;
    }

    /**
     * Defaults to false when the flag was never saved.
     */
    boolean getAuthorized() {
        return prefs.getBoolean(PREF_AUTHORIZED, false);
    }

    private String getConsumerKey() {
        if (mConsumerKey == null) {
            mConsumerKey = prefs.getString(PREF_API_KEY, null);
        }
        return mConsumerKey;
    }

    public String getUserId() {
        if (mUserId == null) {
            mUserId = prefs.getString(PREF_USER_ID, null);
        }
        return mUserId;
    }

    private String getConsumerSecret() {
        if (mConsumerSecret == null) {
            mConsumerSecret = prefs.getString(PREF_API_SECRET, null);
        }
        return mConsumerSecret;
    }

    /**
     * True only when both key and secret are present. authorize signs requests only in that case.
     */
    public boolean registered() {
        return getConsumerKey() != null && getConsumerSecret() != null;
    }

    /**
     * The fields are cleared first because the two savers below do not touch them. Passing the
     * now-null fields makes those savers remove both preference keys.
     */
    public void unregister() {
        // remove keys from memory
        mConsumerSecret= null;
        mConsumerKey= null;

        // remove keys from shared prefs
        saveConsumerKey(mConsumerKey);
        saveConsumerSecret(mConsumerSecret);

    }

    public boolean loggedIn() {
        return getAccessToken() != null;
    }

    /**
     * Requires both a token and the saved flag, while loggedIn checks only the token.
     */
    public boolean authorized() {
        return (getAccessToken() != null && getAuthorized());
    }

    /**
     * Saving null removes the stored token. The authorized flag is left as saved, so authorized
     * turns false only because the token is gone.
     */
    public void logout() {
        // remove access token from memory
        mAccessToken = null;
        // remove access token from shared prefs
        saveAccessToken(mAccessToken);
    }


    @Override
    public void authorize(Request request) {
        // The token is added before sign is called. With no token and no full key pair, the
        // request is left unchanged.
        if (loggedIn()) {
            request.addParameter("access_token", getAccessToken());
        }
        if (registered()) {
            request.sign(getConsumerKey(), getConsumerSecret());
        }
    }
}
