/*
 * Records a workout under a plan by POSTing to that plan's workouts subpath and parsing the reply
 * as a Workout.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.Workout;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostWorkoutRestMethod extends AbstractRestMethod<Workout> {
	private static final String SCOPED_WORKOUTS_URI_PATTERN = "https://www.training-app.example/api/v1/workout_plans";

	private static final String PATH = "workout_plans";
	private static final String SUBPATH = "workouts";
	
	private Context mContext;
	
	public PostWorkoutRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected Request buildRequest(Map<String,String> params) {
		// The key read here is plan_id, not id or workout_plan_id. params must be non-null, and
		// for plan_id 3 the URI ends in /workout_plans/3/workouts.json. The other entries go to
		// the request.
		URI uri = URI.create(SCOPED_WORKOUTS_URI_PATTERN + "/" + params.remove("plan_id") + "/" + SUBPATH + ".json");
		
		return new Request(RestMethodFactory.Method.POST, uri, params);
	}
	
	@Override
	protected Workout parseResponseBody(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		
		return new Workout(json);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
