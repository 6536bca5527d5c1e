package com.zaldelin.pure_sweat.models;

import android.net.Uri;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONObject;

public class AccessToken implements Resource {
	public static final String TABLENAME = "preferences";
	public static final String AUTHORITY = "com.zaldelin.pure_sweat.access_tokens";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);
    public static final String RESOURCE_KEY_USER_ID = "user_id";
    public static final String RESOURCE_KEY_TOKEN = "token";
    private String mToken;
	private String mUserId;

	/**
	 * The token is read before the user id, and any exception stops reading and is dropped. A
	 * missing token therefore leaves both fields null, while a missing user id leaves only mUserId
	 * null.
	 */
	public AccessToken(JSONObject resource) {
		try {
			mToken = resource.getString(RESOURCE_KEY_TOKEN);
			mUserId = resource.getString(RESOURCE_KEY_USER_ID);
		} catch (Throwable e) {
		}
	}
	
	public String getToken() {
		return mToken;
	}
	
	public void setToken(String token) {
		mToken = token;
	}

	public String getUserId() {
		return mUserId;
	}
    
	public void setUserId(String userId) {
		mUserId = userId;
	}	
}
