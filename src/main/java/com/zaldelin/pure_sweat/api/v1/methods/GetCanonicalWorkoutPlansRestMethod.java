/*
 * Lists canonical workout plans through the paging loop of AbstractCollectionRestMethod, parsing
 * each page into a ResourceCollection of WorkoutPlan.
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

public class GetCanonicalWorkoutPlansRestMethod extends AbstractCollectionRestMethod {
	private static final URI WORKOUT_PLANS_URI = URI.create("https://www.training-app.example/api/v1/workout_plans/canonical.json");
	private static final String PATH = "workout_plans/canonical";
	
	private Context mContext;
	
	public GetCanonicalWorkoutPlansRestMethod(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Request buildRequest(Map params) {
		// Every page uses this fixed URI. The page number reaches the server only through the
		// params copy that the collection loop builds, which is passed to the request as is.
		return new Request(RestMethodFactory.Method.GET, WORKOUT_PLANS_URI, params);
	}
	
	@Override
	protected ResourceCollection<WorkoutPlan> parseResponseBody(String responseBody) throws Exception {
		// A parse failure on the first page returns status 507; on a later page it ends the paging
		// loop.
		JSONObject json = new JSONObject(responseBody);
		
		return new ResourceCollection<WorkoutPlan>(json, WorkoutPlan.class);
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}
}
