/*
 * Maps a resource type name to its provider's content URI and appends the resource id as the last
 * path segment.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

public class ResourceUriFactory {
	private ResourceUriFactory() { };
	
	public static Uri getResourceUri(String type, String resourceId) {
		Uri uri = null;
				
		if (type.equals("workouts")) {
			uri = WorkoutProvider.CONTENT_URI;
		} else if (type.equals("runs")) {
			uri = RunProvider.CONTENT_URI;
		} else if (type.equals("bookmarks")) {
			uri = BookmarkProvider.CONTENT_URI;
		} else if (type.equals("workout_plans")) {
			uri = WorkoutPlanProvider.CONTENT_URI;
		} else if (type.equals("allocations")) {
			uri = AllocationProvider.CONTENT_URI;
		}
		
		// type must be one of the five names above. An unmatched type leaves uri null, and this
		// call then throws.
		uri = uri.buildUpon().appendPath(resourceId).build();

		return uri;
	}
}
