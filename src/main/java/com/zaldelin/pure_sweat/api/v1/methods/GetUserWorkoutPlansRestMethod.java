/*
 * Lists the workout plans at the mine endpoint through the paging loop of
 * AbstractCollectionRestMethod, parsing each page into a ResourceCollection of WorkoutPlan.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.ResourceCollection;
import com.zaldelin.pure_sweat.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetUserWorkoutPlansRestMethod extends AbstractCollectionRestMethod {
	private static final URI WORKOUT_PLANS_URI = URI.create("https://www.training-app.example/api/v1/workout_plans/mine.json");
	private static final String PATH = "workout_plans/mine";
	
	private Context mContext;
	
	public GetUserWorkoutPlansRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Request buildRequest(Map params) {
		// The URI never changes between pages. Paging depends on the page entry that the
		// collection loop puts in its params copy, which is passed to the request as is.
		return new Request(RestMethodFactory.Method.GET, WORKOUT_PLANS_URI, params);
	}
	
	@Override
	protected ResourceCollection<WorkoutPlan> parseResponseBody(String responseBody) throws Exception {
		// Each page's body is parsed here; any exception becomes status 507 and stops the paging
		// loop.
		JSONObject json = new JSONObject(responseBody);
		
		return new ResourceCollection<WorkoutPlan>(json, WorkoutPlan.class);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
