/*
 * Requests an access token by POSTing the caller's parameters to the access token endpoint and
 * parsing the reply into an AccessToken.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.AccessToken;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostAccessTokenRestMethod extends AbstractRestMethod<AccessToken> {
	private static final URI ACCESS_TOKEN_URI = URI.create("https://www.training-app.example/api/v1/access_tokens.json");
	private static final String PATH = "access_tokens";
	
	private Context mContext;

	public PostAccessTokenRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected Request buildRequest(Map<String,String> params) {
		// The URI is fixed and no key is pulled out to build a path, so every caller entry goes to
		// the request. AbstractRestMethod still runs AuthorizationManager on this request before
		// it is sent.
		return new Request(RestMethodFactory.Method.POST, ACCESS_TOKEN_URI, params);
	}
	
	@Override
	protected AccessToken parseResponseBody(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		
		return new AccessToken(json);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
