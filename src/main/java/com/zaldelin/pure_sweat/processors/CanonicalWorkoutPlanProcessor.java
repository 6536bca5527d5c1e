/*
 * Fetches workout plans for one age/category/subcategory scope and mirrors them into the workout
 * plan provider, accepting only "GETMULTI". The scoped URI picks the REST endpoint and also serves
 * as the key for the stored sync time. This gives each scope its own timestamp, so fetching one
 * category does not move the sync point of another.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zaldelin.pure_sweat.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.models.ResourceCollection;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;

import java.util.List;
import java.util.Map;

public class CanonicalWorkoutPlanProcessor extends ResourceProcessor {
	protected static final String TAG = CanonicalWorkoutPlanProcessor.class
			.getSimpleName();
	private Context mContext;

	public CanonicalWorkoutPlanProcessor(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	@Override
	public String[] getSyncSelection() {
		return new String[] { "_id", "_status",
				"_result", "name",
				"user_id", "publicity", };
	}

	@Override
	public void getResources(Map<String, String> params,
			BasicProcessorCallback callback) {
		// The three scope values are read from params, and the same map is then sent as the
		// request parameters, with last_sync added when a time is stored.
		String age = params.get("age");
		String category = params.get("category");
		String subcategory = params.get("subcategory");

		Uri uri = WorkoutPlanProviderContract.buildScopedCanonicalUri(age,
				category, subcategory);

		// The key is SYNC_PREFIX plus this scoped URI, so two requests that differ only in
		// subcategory read and write separate timestamps.
		long sync = getLastSync(uri);
		if (sync != -1) {
			params.put("last_sync", Long.valueOf(sync).toString());
		}

		RestMethod<ResourceCollection<WorkoutPlan>> getWorkoutPlansMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(uri,
						RestMethodFactory.Method.GET);

		RestMethodResult<ResourceCollection<WorkoutPlan>> result = getWorkoutPlansMethod
				.execute(params);

		if (result.isSuccess()) {
			updateContentProviderList(uri, result);
			// The time is stored in seconds and only after the plans have been written, so a
			// failed request is retried from the old point.
			setLastSync(uri, System.currentTimeMillis() / 1000);
		}

		callback.send(result.getStatusCode());
	}

	/**
	 * Each plan is looked up by id and then updated in place or inserted. The uri argument is not
	 * part of the writes; only the provider URIs are.
	 */
	private void updateContentProviderList(Uri uri,
			RestMethodResult<ResourceCollection<WorkoutPlan>> result) {
		ResourceCollection<WorkoutPlan> collection = result.getResource();
		List<WorkoutPlan> coll = collection.getCollection();
		Uri wpUri;

		for (WorkoutPlan workoutPlan : coll) {
			wpUri = WorkoutPlanProvider.CONTENT_URI.buildUpon()
					.appendPath(workoutPlan.getId()).build();

			// Check if the record already exists
			Cursor cursor = mContext.getContentResolver().query(wpUri, null,
					null, null, null);

			ContentValues values = new ContentValues();
			values.put("_id", workoutPlan.getId());
			// _deleted_at is put only for deleted plans, so an update of a live plan never clears
			// an existing value.
			if (workoutPlan.isDeleted()) {
				values.put("_deleted_at",
						workoutPlan.getDeletedAt());
			}
			// Every row written here is marked "retrieved", including rows that had pending local
			// changes before.
			values.put("_status", "retrieved");
			values.put("name", workoutPlan.getName());
			values.put("age", workoutPlan.getAge());
			values.put("category", workoutPlan.getCategory());
			values.put("subcategory",
					workoutPlan.getSubcategory());

			// Perform an update if the record exists, otherwise insert it unless it is deleted
			if (cursor.moveToFirst()) {
				mContext.getContentResolver().update(wpUri, values, null, null);
			} else if (!workoutPlan.isDeleted()) {
				// New rows are inserted at the base URI with _id in the values, not at the per-id
				// URI used for the lookup.
				mContext.getContentResolver().insert(
						WorkoutPlanProvider.CONTENT_URI, values);
			}
			cursor.close();
		}
	}

	@Override
	public boolean supportsMethod(String method) {
		return method.equals("GETMULTI");
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public String getResourceType() {
		return "workout_plans";
	}
}
