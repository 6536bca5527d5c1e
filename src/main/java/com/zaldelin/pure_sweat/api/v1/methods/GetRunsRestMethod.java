/*
 * Lists runs through the paging loop of AbstractCollectionRestMethod, parsing each page into a
 * ResourceCollection of Run.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.ResourceCollection;
import com.zaldelin.pure_sweat.models.Run;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetRunsRestMethod extends AbstractCollectionRestMethod {
	private static final URI RUNS_URI = URI.create("https://www.training-app.example/api/v1/runs.json");
	private static final String PATH = "runs";
	
	private Context mContext;
	
	public GetRunsRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Request buildRequest(Map params) {
		// No key is removed, so the loop's params copy, page number included, reaches the request
		// in full against a fixed URI.
		return new Request(RestMethodFactory.Method.GET, RUNS_URI, params);
	}
	
	@Override
	protected ResourceCollection<Run> parseResponseBody(String responseBody) throws Exception {
		// Invoked per page. A malformed body yields status 507; after the first page, that ends
		// paging and keeps the pages already merged.
		JSONObject json = new JSONObject(responseBody);
		
		return new ResourceCollection<Run>(json, Run.class);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
