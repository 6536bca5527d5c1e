/*
 * Fetches a paginated collection endpoint page by page and merges the pages into one result. Each
 * pass runs the same build, authorize and send steps as AbstractRestMethod, with a page parameter
 * added. The first page's RestMethodResult is kept, and each later page's resource is appended
 * into it.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.Response;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.models.ResourceCollection;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCollectionRestMethod<T> extends AbstractRestMethod<ResourceCollection> {
	@Override
	public RestMethodResult<ResourceCollection> execute(Map params) {
		RestMethodResult<ResourceCollection> result = null;
		
		// Continue getting pages until there are no more pages or the server reports error
		while (result == null || result.getResource().getCurrentPage() < result.getResource().getTotalPages()) {
			// A fresh copy on each pass leaves the caller's map unchanged, because page is added
			// here and subclasses may remove keys.
			Map<String,String> paramsCopy = params == null ? new HashMap<String,String>() : new HashMap<String,String>(params);
			paramsCopy.put("page", Integer.valueOf(result == null ? 1 : result.getResource().getCurrentPage() + 1).toString());
			
			Request request = buildRequest(paramsCopy);
			AuthorizationManager.getInstance(getContext()).authorize(request);

			Response response = doRequest(request);
			
			if (result == null) {
				result = buildResult(response);
				
				// A first page with any status other than 200 is returned as is, and no further
				// pages are requested. This includes a 201 and the 507 used for parse failures.
				if (result.getStatusCode() != 200) break;
			} else {
				try {
					// Copy over attributes from new page
					result.getResource().appendPage(buildResult(response).getResource());
				} catch (Exception e) {
					// Any exception while building or appending a later page ends the loop, and
					// the pages gathered so far are returned.
					break;
				}
			}
		}
		
		return result;
	}
	
	private RestMethodResult<ResourceCollection> appendResult(RestMethodResult<ResourceCollection> oresult, Response response) {
		return null;
	}
}
