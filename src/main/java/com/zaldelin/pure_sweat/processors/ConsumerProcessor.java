/*
 * Registers the app as an API consumer by posting params through the REST layer. On success it
 * stores the returned key and secret in AuthorizationManager, and it reports the status to the
 * callback either way. It accepts only "POST" and says it is not synchronized, so it keeps no
 * local rows or sync time.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.models.Consumer;

import java.util.Map;

public class ConsumerProcessor extends ResourceProcessor {

	protected static final String TAG = ConsumerProcessor.class.getSimpleName();
	private Context mContext;

	public static final String TABLE_NAME = "consumers";

	public ConsumerProcessor(Context context) {
		mContext = context;
	}

	@Override
	public void postResourceAsync(Map<String, String> params,
			BasicProcessorCallback callback) {
		RestMethod<Consumer> postConsumerMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(Consumer.CONTENT_URI,
						RestMethodFactory.Method.POST);

		// The request runs on the caller's thread, and execute hands back the finished result.
		RestMethodResult<Consumer> result = postConsumerMethod.execute(params);

		if (result.isSuccess()) {
			updateAuthorizationManager(result);
		}
		callback.send(result.getStatusCode());
	}

	private void updateAuthorizationManager(RestMethodResult<Consumer> result) {
		// The key and secret are saved only after a successful response, so a failed request
		// leaves earlier values in place.
		AuthorizationManager.getInstance(mContext).saveConsumerKey(
				result.getResource().getKey());
		AuthorizationManager.getInstance(mContext).saveConsumerSecret(
				result.getResource().getSecret());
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
		return ConsumerProcessor.TABLE_NAME;
	}

	@Override
	public boolean isSynchronized() {
		return false;
	}
}
