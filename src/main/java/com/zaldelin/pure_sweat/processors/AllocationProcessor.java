/*
 * Saves a drill-to-workout-plan allocation as a local row marked for later upload, and accepts
 * only "POST_DELAYED". The constructor sets mPrefs so that the inherited last-sync helpers have a
 * store to use.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import com.zaldelin.pure_sweat.providers.AllocationProvider;

import java.util.Map;

public class AllocationProcessor extends ResourceProcessor {
	protected static final String TAG = AllocationProcessor.class
			.getSimpleName();
	private Context mContext;

	public AllocationProcessor(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	@Override
	public String[] getSyncSelection() {
		return new String[] { "_id", "_status",
				"_result", "workout_plan_id",
				"drill_id" };
	}

	@Override
	public String insertPending(Map<String, String> params) {
		ContentValues values = new ContentValues();
		// The id comes from the caller, so the row has its key before the server ever sees it. If
		// "_id" is missing, null is stored and null is returned.
		String id = params.get("_id");
		values.put("_id", id);
		values.put("workout_plan_id",
				params.get("workout_plan_id"));
		values.put("drill_id", params.get("drill_id"));
		values.put("pos", params.get("pos"));
		// Nothing is sent to the server here; this status marks the row as still waiting to be
		// created remotely.
		values.put("_status", "pending_creation");

		mContext.getContentResolver().insert(AllocationProvider.CONTENT_URI,
				values);

		return id;

	}

	@Override
	public boolean supportsMethod(String method) {
		return method.equals("POST_DELAYED");
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public String getResourceType() {
		return "allocations";
	}
}
