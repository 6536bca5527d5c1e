/*
 * Creates a bookmark under a workout plan by POSTing to that plan's bookmarks path and parsing the
 * reply as a Bookmark.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.Bookmark;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostBookmarkRestMethod extends AbstractRestMethod<Bookmark> {
	private static final String SCOPED_BOOKMARKS_URI_PATTERN = "https://www.training-app.example/api/v1/workout_plans";

	private static final String PATH = "workout_plans";
	private static final String SUBPATH = "bookmarks";
	
	private Context mContext;
	
	public PostBookmarkRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected Request buildRequest(Map<String,String> params) {
		// params must be non-null and must hold workout_plan_id. That key is removed and placed in
		// the path, so for id 5 the URI ends in /workout_plans/5/bookmarks.json. The remaining
		// entries become the request parameters.
		URI uri = URI.create(SCOPED_BOOKMARKS_URI_PATTERN + "/" + params.remove("workout_plan_id") + "/" + SUBPATH + ".json");
		
		return new Request(RestMethodFactory.Method.POST, uri, params);
	}
	
	@Override
	protected Bookmark parseResponseBody(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		
		return new Bookmark(json);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
