/*
 * POSTs to a workout plan's authorization subpath and parses the reply as a WorkoutPlan.
 */
package com.zaldelin.pure_sweat.api.v1.methods;

import android.content.Context;

import com.zaldelin.pure_sweat.api.v1.rest.Request;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.models.WorkoutPlan;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

public class PostWorkoutPlanAuthorizationRestMethod extends AbstractRestMethod<WorkoutPlan> {
	private static final String AUTHORIZATION_URI_PATTERN = "https://www.training-app.example/api/v1/workout_plans";

	private static final String PATH = "workout_plans";
	private static final String SUBPATH = "authorization";
	
	private Context mContext;
	
	public PostWorkoutPlanAuthorizationRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected Request buildRequest(Map<String,String> params) {
		// params must be non-null and must hold id. For id 9 the URI ends in
		// /workout_plans/9/authorization.json. The entries left after removing id become the
		// request parameters.
		URI uri = URI.create(AUTHORIZATION_URI_PATTERN + "/" + params.remove("id") + "/" + SUBPATH + ".json");
		
		return new Request(RestMethodFactory.Method.POST, uri, params);
	}
	
	@Override
	protected WorkoutPlan parseResponseBody(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		
		// The reply is read as a whole WorkoutPlan. A 400, 401 or 403 reply instead goes through
		// parseErrors in AbstractRestMethod.
		return new WorkoutPlan(json);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
