/*
 * Keeps bookmarks in step with the server in both directions. getResources fetches the bookmarks
 * changed since the stored sync time, writes each bookmark and its embedded workout plan into
 * their providers, and then advances the sync time. insertPending, updatePending and deletePending
 * only set a pending status on a local row and return its id. syncCreate and syncDelete later read
 * such a row from a cursor and send it to the server, returning the raw result to the caller.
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
import com.zaldelin.pure_sweat.models.Bookmark;
import com.zaldelin.pure_sweat.models.ResourceCollection;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.providers.BookmarkProvider;
import com.zaldelin.pure_sweat.providers.BookmarkProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkProcessor extends ResourceProcessor {
	protected static final String TAG = BookmarkProcessor.class
			.getSimpleName();
	private Context mContext;

	public BookmarkProcessor(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	/**
	 * For each bookmark the workout plan is written first and the bookmark second. Both use the
	 * same pattern: look up the row by id, update it if found, otherwise insert it.
	 */
	private void updateContentProviderList(Uri uri,
			RestMethodResult<ResourceCollection<Bookmark>> result) {
		ResourceCollection<Bookmark> collection = result.getResource();
		List<Bookmark> coll = collection.getCollection();
		Uri wpUri;

		for (Bookmark bookmark : coll) {
			WorkoutPlan workoutPlan = bookmark.getWorkoutPlan();

			// The lookup targets one row by appending the id to the content URI, so plan id "42"
			// queries CONTENT_URI/42.
			wpUri = WorkoutPlanProvider.CONTENT_URI.buildUpon()
					.appendPath(workoutPlan.getId()).build();

			// Check if the record already exists
			Cursor cursor = mContext.getContentResolver().query(wpUri, null,
					null, null, null);

			ContentValues values = new ContentValues();
			values.put("_id", workoutPlan.getId());
			// _deleted_at is put only for deleted plans, so updating a live plan leaves that
			// column as it was.
			if (workoutPlan.isDeleted()) {
				values.put("_deleted_at",
						workoutPlan.getDeletedAt());
			}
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
				mContext.getContentResolver().insert(
						WorkoutPlanProvider.CONTENT_URI, values);
			}
			// The cursor is closed before the variable is reused for the bookmark lookup.
			cursor.close();

			Uri bmUri = BookmarkProvider.CONTENT_URI.buildUpon()
					.appendPath(bookmark.getId()).build();

			// Check if the record already exists
			cursor = mContext.getContentResolver().query(bmUri, null, null,
					null, null);

			values = new ContentValues();
			// Rows from the server get "retrieved", which sets them apart from rows still pending
			// upload.
			values.put("_status", "retrieved");
			values.put("_id", bookmark.getId());
			if (bookmark.isDeleted()) {
				values.put("_deleted_at", bookmark.getDeletedAt());
			}
			values.put("workout_plan_id",
					bookmark.getWorkoutPlanId());

			// Perform an update if the record exists, otherwise insert it unless it is deleted
			if (cursor.moveToFirst()) {
				mContext.getContentResolver().update(bmUri, values, null, null);
			} else if (!bookmark.isDeleted()) {
				mContext.getContentResolver().insert(
						BookmarkProvider.CONTENT_URI, values);
			}
			cursor.close();
		}
	}

	@Override
	public String[] getSyncSelection() {
		return new String[] { "_id", "_status",
				"_result", "workout_plan_id" };
	}

	@Override
	public void getResources(Map<String, String> params,
			BasicProcessorCallback callback) {
		Uri uri = BookmarkProviderContract.CONTENT_URI;

		// getLastSync returns -1 when nothing has been stored, and then the request goes out with
		// no last_sync filter.
		long sync = getLastSync(uri);
		if (sync != -1) {
			// This adds the key to the caller's own map, which is the same map handed to execute.
			params.put("last_sync", Long.valueOf(sync).toString());
		}

		RestMethod<ResourceCollection<Bookmark>> getBookmarksMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(uri,
						RestMethodFactory.Method.GET);

		RestMethodResult<ResourceCollection<Bookmark>> result = getBookmarksMethod
				.execute(params);

		if (result.isSuccess()) {
			updateContentProviderList(uri, result);
			// The time is stored in seconds, so 1700000000123 ms becomes 1700000000. It advances
			// only on success, so a failed fetch is retried from the same point.
			setLastSync(uri, System.currentTimeMillis() / 1000);
		}

		callback.send(result.getStatusCode());
	}

	@Override
	public String insertPending(Map<String, String> params) {
		ContentValues values = new ContentValues();
		String id = params.get("_id");
		values.put("_id", id);
		values.put("workout_plan_id",
				params.get("workout_plan_id"));
		// The row is keyed with the caller's id and marked for creation; no request is made here.
		values.put("_status", "pending_creation");

		mContext.getContentResolver().insert(BookmarkProvider.CONTENT_URI,
				values);

		return id;

	}

	@Override
	public String updatePending(Map<String, String> params) {
		ContentValues values = new ContentValues();
		String id = params.get("_id");
		// Only _status is changed, so the row's other columns keep their current values until the
		// sync runs.
		values.put("_status", "pending_update");

		mContext.getContentResolver().update(
				BookmarkProvider.CONTENT_URI.buildUpon()
						.appendPath(id).build(), values, null, null);

		return id;
	}

	@Override
	public String deletePending(Map<String, String> params) {
		ContentValues values = new ContentValues();
		String id = params.get("_id");
		// Deleting only marks the row; it stays in the provider until the sync result is written
		// back.
		values.put("_status", "pending_delete");

		mContext.getContentResolver().update(
				BookmarkProvider.CONTENT_URI.buildUpon()
						.appendPath(id).build(), values, null, null);
		return id;
	}

	@Override
	public RestMethodResult syncCreate(Cursor cursor,
			Map<String, String> oparams) {
		Map<String, String> params = new HashMap<String, String>();

		// Only the first row is read, whatever position the cursor had when it was passed in.
		cursor.moveToFirst();

		// The local _id is sent under the key "id", so the client-made id goes to the server along
		// with the plan id.
		params.put("id",
				cursor.getString(cursor.getColumnIndex("_id")));
		params.put(
				"workout_plan_id",
				cursor.getString(cursor
						.getColumnIndex("workout_plan_id")));

		RestMethod<Bookmark> postBookmarkMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(
						BookmarkProvider.CONTENT_URI,
						RestMethodFactory.Method.POST);

		RestMethodResult result = postBookmarkMethod.execute(params);
		return result;
	}

	@Override
	public RestMethodResult syncDelete(Cursor cursor) {
		Map<String, String> params = new HashMap<String, String>();

		cursor.moveToFirst();

		// A delete request needs only the id from the first row.
		params.put("id",
				cursor.getString(cursor.getColumnIndex("_id")));

		RestMethod<Bookmark> deleteBookmarkMethod = RestMethodFactory
				.getInstance(mContext).getRestMethod(
						BookmarkProvider.CONTENT_URI,
						RestMethodFactory.Method.DELETE);

		RestMethodResult result = deleteBookmarkMethod.execute(params);
		return result;
	}

	@Override
	public boolean supportsMethod(String method) {
		return method.equals("GETMULTI") || method.equals("POST")
				|| method.equals("DELETE") || method.equals("POST_DELAYED");
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public String getResourceType() {
		return "bookmarks";
	}
}
