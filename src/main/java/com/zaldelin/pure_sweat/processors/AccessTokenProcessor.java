/*
 * Exchanges login parameters for an access token by posting them through the REST layer. On
 * success it stores the signed-in flag, the token and the user id in AuthorizationManager, then
 * reports the HTTP status to the callback. It accepts only "POST" and says it is not synchronized,
 * so it writes no pending rows and no sync time.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.models.AccessToken;

import java.util.Map;

public class AccessTokenProcessor extends ResourceProcessor {
	protected static final String TAG = AccessTokenProcessor.class
			.getSimpleName();
	private Context mContext;

	private static final String PARAM_KEY_EMAIL = "email";
	private static final String PARAM_KEY_PASSWORD = "password";

	public static final String TABLE_NAME = "access_tokens";

	public AccessTokenProcessor(Context context) {
		mContext = context;
	}

	@Override
	public void postResourceAsync(Map<String, String> params,
			BasicProcessorCallback callback) {
		// execute hands back the finished result, so the request runs on whatever thread calls
		// this method, whatever its name suggests.
		RestMethod<AccessToken> getAccessTokenMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(AccessToken.CONTENT_URI,
						RestMethodFactory.Method.POST);

		RestMethodResult<AccessToken> result = getAccessTokenMethod
				.execute(params);

		if (result.isSuccess()) {
			updateAuthorizationManager(result);
		}

		// The status goes out whether or not the request succeeded, so the callback has to check
		// it.
		callback.send(result.getStatusCode());
	}

	private void updateAuthorizationManager(
			RestMethodResult<AccessToken> result) {
		// These three writes happen only on success, so a failed login leaves any stored token and
		// user id as they were.
		AuthorizationManager.getInstance(mContext).saveAuthStatus(true);
		AuthorizationManager.getInstance(mContext).saveAccessToken(
				result.getResource().getToken());
		AuthorizationManager.getInstance(mContext).saveUserId(
				result.getResource().getUserId());
	}

	@Override
	public boolean supportsMethod(String method) {
		return method.equals("POST");
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public String getResourceType() {
		return AccessTokenProcessor.TABLE_NAME;
	}

	@Override
	public boolean isSynchronized() {
		return false;
	}
}
