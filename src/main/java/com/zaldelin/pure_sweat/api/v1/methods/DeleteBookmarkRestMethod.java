/*
 * Deletes one bookmark by sending a DELETE to that bookmark's JSON path, and parses the returned
 * body as a Bookmark.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.Bookmark;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class DeleteBookmarkRestMethod extends AbstractRestMethod<Bookmark> {
	private static final String BOOKMARK_URI_PATTERN = "https://www.training-app.example/api/v1/bookmarks";
	private static final String PATH = "bookmarks";
	
	private Context mContext;
	
	public DeleteBookmarkRestMethod(Context context) {
		// Only the application context is kept, and it is later handed to AuthorizationManager.
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected Request buildRequest(Map<String,String> params) {
		// params must be non-null and must hold id. For id 7 the URI ends in /bookmarks/7.json.
		// Removing id leaves only the other entries to go to the request.
		URI uri = URI.create(BOOKMARK_URI_PATTERN + "/" + params.remove("id") + ".json");
		
		return new Request(RestMethodFactory.Method.DELETE, uri, params);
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
