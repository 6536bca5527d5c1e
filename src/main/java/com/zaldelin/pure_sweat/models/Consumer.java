package com.zaldelin.pure_sweat.models;

import android.net.Uri;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Consumer implements Resource {
	public static final String TABLENAME = "preferences";
	public static final String AUTHORITY = "com.zaldelin.pure_sweat.consumers";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME);
    public static final String RESOURCE_KEY_KEY = "key";
    public static final String RESOURCE_KEY_SECRET = "secret";
    public static final String RESOURCE_KEY_NAME = "name";
    public static final String RESOURCE_KEY_OS = "os";
    private String mKey;
	private String mSecret;
	private Map<String, List<String>> mErrors;

	/**
	 * Both key and secret are required; if either is missing, JSONException propagates and no
	 * Consumer is built. AccessToken's constructor, by contrast, drops its read errors.
	 */
	public Consumer(JSONObject representation) throws JSONException {
		mKey = representation.getString(RESOURCE_KEY_KEY);
		mSecret = representation.getString(RESOURCE_KEY_SECRET);
	}

	public String getKey() {
		return mKey;
	}
	
	public void setKey(String key) {
		mKey = key;
	}

	public String getSecret() {
		return mSecret;
	}
	
	public void setSecret(String secret) {
		mSecret = secret;
	}
}
