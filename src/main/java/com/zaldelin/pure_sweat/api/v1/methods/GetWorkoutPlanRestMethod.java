/*
 * Fetches one workout plan by id with a GET and parses the body into a WorkoutPlan.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class GetWorkoutPlanRestMethod extends AbstractRestMethod<WorkoutPlan> {
	private static final String PATH = "workout_plans";

	private Context mContext;
	
	public GetWorkoutPlanRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}
	
	private URI buildUri(String id) {
		// For id 12 this yields .../api/v1/workout_plans/12.json.
		return URI.create("https://www.training-app.example/api/v1" + "/" + PATH + "/" + id + ".json");
	}
	
	@Override
	protected Request buildRequest(Map params) {
		// params must be non-null, and its id value must be a String or the cast fails. Removing
		// id keeps it out of the parameters sent with the request.
		String id = (String) params.remove("id");
		return new Request(RestMethodFactory.Method.GET, buildUri(id), params);
	}
	
	@Override
	protected WorkoutPlan parseResponseBody(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		
		return new WorkoutPlan(json);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
