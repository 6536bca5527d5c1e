/*
 * Lists bookmarks through the paging loop of AbstractCollectionRestMethod and parses each page
 * into a ResourceCollection of Bookmark, which the loop then merges.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.Bookmark;
import com.zaldelin.pure_sweat.models.ResourceCollection;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetBookmarksRestMethod extends AbstractCollectionRestMethod {
	private static final URI BOOKMARKS_URI = URI.create("https://www.training-app.example/api/v1/bookmarks.json");
	private static final String PATH = "bookmarks";
	
	private Context mContext;
	
	public GetBookmarksRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Request buildRequest(Map params) {
		// The URI is the same for every page. The map arriving here is the loop's copy, which
		// already holds the page number, and it is handed to the request as is, so the page
		// travels as a parameter.
		return new Request(RestMethodFactory.Method.GET, BOOKMARKS_URI, params);
	}
	
	@Override
	protected ResourceCollection<Bookmark> parseResponseBody(String responseBody) throws Exception {
		// Called once per page; a parse failure turns that page's result into status 507.
		JSONObject json = new JSONObject(responseBody);
		
		return new ResourceCollection<Bookmark>(json, Bookmark.class);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
