/*
 * Lists drills through the paging loop of AbstractCollectionRestMethod, turning each page's body
 * into a ResourceCollection of Drill for the loop to merge.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.Drill;
import com.zaldelin.pure_sweat.models.ResourceCollection;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetDrillsRestMethod extends AbstractCollectionRestMethod {
	private static final URI DRILLS_URI = URI.create("https://www.training-app.example/api/v1/drills.json");
	private static final String PATH = "drills";
	
	private Context mContext;
	
	public GetDrillsRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Request buildRequest(Map params) {
		// The URI is fixed. The params copy from the collection loop, carrying the page number,
		// goes to the request unaltered.
		return new Request(RestMethodFactory.Method.GET, DRILLS_URI, params);
	}
	
	@Override
	protected ResourceCollection<Drill> parseResponseBody(String responseBody) throws Exception {
		// Runs for every page. An exception here becomes status 507, which ends the loop and
		// returns the pages collected so far.
		JSONObject json = new JSONObject(responseBody);
		
		return new ResourceCollection<Drill>(json, Drill.class);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
