/*
 * Registers a consumer with a POST to the consumers endpoint and parses the reply into a Consumer.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.Consumer;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostConsumerRestMethod extends AbstractRestMethod<Consumer> {
	private static final URI CONSUMER_URI = URI.create("https://www.training-app.example/api/v1/consumers.json");
	private Context mContext;

	private static final String PATH = "consumers";
	
	public PostConsumerRestMethod(Context context) {
		super();
		// getContext returns this exact context, which AbstractRestMethod hands to
		// AuthorizationManager.
		mContext = context;
	}

	@Override
	protected Request buildRequest(Map<String, String> params) {
		Request request = new Request(RestMethodFactory.Method.POST, CONSUMER_URI, params);
		
		// These two parameters are added to the Request after it is built from the caller's
		// params. Every registration therefore sends os and name on top of whatever the caller
		// supplied.
		request.addParameter("os", "android");
		request.addParameter("name", "Training mobile app");
		
		return request;
	}

	@Override
	protected Consumer parseResponseBody(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		
		return new Consumer(json);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
