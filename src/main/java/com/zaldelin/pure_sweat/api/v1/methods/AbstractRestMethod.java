/*
 * Runs one REST call in a fixed order. The subclass builds the Request from the parameters,
 * AuthorizationManager authorizes it, a new RestClient sends it, and buildResult turns the
 * Response into a RestMethodResult. Subclasses supply the request, the parser for the success body
 * and the Android Context used for authorization.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.Resource;
import com.zaldelin.pure_sweat.api.v1.rest.Response;
import com.zaldelin.pure_sweat.api.v1.rest.RestClient;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractRestMethod<T extends Resource> implements RestMethod<T> {
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	@Override
	public RestMethodResult<T> execute(Map<String,String> params) {
		Request request = buildRequest(params);
		
		AuthorizationManager.getInstance(getContext()).authorize(request);

		Response response = doRequest(request);
		
		return buildResult(response);
	}

	/**
	 * Passes null parameters, so it only suits subclasses whose buildRequest accepts a null map.
	 */
	public RestMethodResult<T> execute() {
		return execute(null);
	}
	
	protected RestMethodResult<T> buildResult(Response response) {
		int status = response.getStatus();
		String statusMsg = "";
		
		RestMethodResult<T> result;
		
		try {
			// Decoding and parsing both run inside the try. A bad body, an encoding failure or any
			// parser exception therefore becomes a result with status 507 and the exception
			// message.
			String responseBody = new String(response.getBody(), DEFAULT_ENCODING);
			
			switch (status) {
			case 200:
			case 201:
				result = new RestMethodResult<T>(status, statusMsg, parseResponseBody(responseBody));
				break;
			case 400:
			case 401:
			case 403:
				result = new RestMethodResult<T>(status, statusMsg, parseErrors(responseBody));
				break;
			// Any other status, such as 404 or 500, carries only the code and the empty message,
			// with no resource and no errors.
			default:
				result = new RestMethodResult<T>(status, statusMsg);
			}
		} catch (Exception e) {
			status = 507;
			statusMsg = e.getMessage();
			result = new RestMethodResult<T>(status, statusMsg);
		}
		
		return result;
	}
	
	/**
	 * Accepts two error shapes. {"errors": {"email": ["is taken"]}} gives email -> [is taken], and
	 * keys with empty arrays are dropped. {"error": "denied"} gives global -> [denied]. A body
	 * with neither key gives an empty map.
	 */
	protected Map<String,List<String>> parseErrors(String responseBody) throws Exception {
		JSONObject jobj = new JSONObject(responseBody);
		Map<String,List<String>> jerrors = new HashMap<String,List<String>>();
		
		if (jobj.has("errors")) {
			JSONObject errors = jobj.getJSONObject("errors");
			Iterator<String> keys = errors.keys();
			
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray errorList = errors.getJSONArray(key);
				
				if (errorList.length() > 0) {
					List<String> elist = new ArrayList<String>();
					
					for (int i = 0; i < errorList.length(); i++) {
						elist.add(errorList.getString(i));
					}
					
					jerrors.put(key, elist);
				}
			}
		} else if (jobj.has("error")) {
			List<String> list = new ArrayList<String>();
			list.add(jobj.getString("error"));
			jerrors.put("global", list);
		}
		
		return jerrors;
	}
	
	protected Response doRequest(Request request) {
		RestClient client = new RestClient();
		
		return client.execute(request);
	}
	
	protected abstract Request buildRequest(Map<String,String> params);
	protected abstract T parseResponseBody(String responseBody) throws Exception;
	
	protected abstract Context getContext();
}
