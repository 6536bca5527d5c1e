/*
 * Creates a workout plan by POSTing the caller's parameters to the workout plans endpoint and
 * parsing the reply as a WorkoutPlan.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostWorkoutPlanRestMethod extends AbstractRestMethod<WorkoutPlan> {
	private static final URI WORKOUT_PLANS_URI = URI.create("https://www.training-app.example/api/v1/workout_plans.json");
	private static final String WORKOUT_PLANS_URI_PATTERN = "https://www.training-app.example/api/v1/workout_plans.json";
	private static final String PATH = "workout_plans";
	
	private Context mContext;
	
	public PostWorkoutPlanRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected Request buildRequest(Map<String,String> params) {
		// The URI is fixed, so params pass through whole. A 201 reply is parsed like a 200, while
		// 400, 401 and 403 replies yield field errors instead of a plan.
		return new Request(RestMethodFactory.Method.POST, WORKOUT_PLANS_URI, params);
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
