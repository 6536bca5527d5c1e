/*
 * Mirrors the server's drill list into DrillProvider, and accepts only "GETMULTI". getResources
 * asks for drills changed since the stored sync time and upserts each drill by id. The sync time
 * moves forward only when the request succeeded, so a failure leaves the next fetch starting from
 * the same point.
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
import com.zaldelin.pure_sweat.models.Drill;
import com.zaldelin.pure_sweat.models.ResourceCollection;
import com.zaldelin.pure_sweat.providers.DrillProvider;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;

import java.util.List;
import java.util.Map;

public class DrillProcessor extends ResourceProcessor {
	protected static final String TAG = DrillProcessor.class
			.getSimpleName();
	private Context mContext;

	public DrillProcessor(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	@Override
	public void getResources(Map<String, String> params,
			BasicProcessorCallback callback) {
		Uri uri = DrillProviderContract.CONTENT_URI;

		// -1 means no sync has been stored yet, so no last_sync filter is sent.
		long sync = getLastSync(uri);
		if (sync != -1) {
			params.put("last_sync", Long.valueOf(sync).toString());
		}

		RestMethod<ResourceCollection<Drill>> getDrillsMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(uri,
						RestMethodFactory.Method.GET);

		RestMethodResult<ResourceCollection<Drill>> result = getDrillsMethod
				.execute(params);

		if (result.isSuccess()) {
			updateContentProviderList(uri, result);
			// The time is stored in seconds, for example 1700000000123 ms becomes 1700000000.
			setLastSync(uri, System.currentTimeMillis() / 1000);
		}

		callback.send(result.getStatusCode());
	}

	private void updateContentProviderList(Uri uri,
			RestMethodResult<ResourceCollection<Drill>> result) {
		ResourceCollection<Drill> collection = result.getResource();
		List<Drill> coll = collection.getCollection();
		Uri dUri;

		for (Drill drill : coll) {
			// The per-drill URI, such as CONTENT_URI/7, is used only for the lookup and the
			// update.
			dUri = DrillProvider.CONTENT_URI.buildUpon()
					.appendPath(drill.getId()).build();

			// Check if the record already exists
			Cursor cursor = mContext.getContentResolver().query(dUri, null,
					null, null, null);

			ContentValues values = new ContentValues();
			values.put("_id", drill.getId());
			values.put("_status", "retrieved");
			values.put("name", drill.getName());
			values.put("category", drill.getCategory());
			values.put("datatype", drill.getDatatype());
			values.put("description", drill.getDescription());
			values.put("duration", drill.getDuration());
			values.put("video_id", drill.getVideoId());
			// _deleted_at is put only for deleted drills, so updating a live drill leaves that
			// column as it was.
			if (drill.isDeleted()) {
				values.put("_deleted_at", drill.getDeletedAt());
			}
			values.put("name", drill.getName());

			// Perform an update if the record exists, otherwise insert it unless it is deleted
			if (cursor.moveToFirst()) {
				mContext.getContentResolver().update(dUri, values, null, null);
			} else if (!drill.isDeleted()) {
				// A deleted drill with no local row is skipped, so deletions of drills never
				// stored locally leave no row behind.
				mContext.getContentResolver().insert(
						DrillProvider.CONTENT_URI, values);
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
		return "drills";
	}
}
