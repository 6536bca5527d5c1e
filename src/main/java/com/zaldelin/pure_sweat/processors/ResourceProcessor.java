/*
 * Base class for the per-resource processors. Each subclass names the method strings it accepts,
 * its resource type and a Context, and overrides only the fetch, pending-write and sync hooks it
 * needs; the defaults here do nothing or return null. After a sync attempt, the three sync result
 * methods write the outcome into the row's _status, _result and _errors columns. setLastSync and
 * getLastSync keep one timestamp per URI in mPrefs, and both do nothing unless the subclass
 * assigns mPrefs.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;

import java.util.Map;

import org.json.JSONObject;

public abstract class ResourceProcessor {
	/**
	 * A sync key is this prefix followed by the full URI string, so each distinct URI has its own
	 * timestamp.
	 */
	public static final String SYNC_PREFIX = "com.zaldelin.pure_sweat.SYNC_";

	/**
	 * This stays null unless a subclass assigns it; the access token and consumer processors never
	 * do.
	 */
	protected SharedPreferences mPrefs;

	abstract public boolean supportsMethod(String method);
	abstract protected Context getContext();
	abstract public String getResourceType();

	public boolean isSynchronized() {
		return true;
	}

	public void getResources(Map<String, String> params,
			BasicProcessorCallback callback) {
	}

	public void getResource(Map<String, String> params,
			BasicProcessorCallback callback) {
	}

	public void postResourceAsync(Map<String, String> params,
			BasicProcessorCallback callback) {
	}

	public void putResourceAsync(Map<String, String> params,
			BasicProcessorCallback callback) {
	}

	public void deleteResourceAsync(Map<String, String> params,
			BasicProcessorCallback callback) {
	}

	public String insertPending(Map<String, String> params) {
		return null;
	}

	public String updatePending(Map<String, String> params) {
		return null;
	}

	public String deletePending(Map<String, String> params) {
		return null;
	}

	public RestMethodResult syncCreate(Cursor cursor,
			Map<String, String> oparams) {
		return null;
	}

	public RestMethodResult syncUpdate(Cursor cursor) {
		return null;
	}

	public RestMethodResult syncDelete(Cursor cursor) {
		return null;
	}

	public String[] getSyncSelection() {
		return null;
	}

	public void syncSuccess(String actionType, Uri uri, int status) {
		ContentValues values = new ContentValues();
		// A successful delete is stored as "updated" with _deleted_at set to the current time in
		// seconds. No _result is written in this branch.
		if (actionType.equals("delete")) {
			values.put("_status", "updated");
			values.put("_deleted_at",
					System.currentTimeMillis() / 1000);
			getContext().getContentResolver().update(uri, values, null, null);
		} else {
			// 201 marks the row "created" and any other success status, such as 200, marks it
			// "updated". The status itself is kept in _result.
			if (status == 201) {
				values.put("_status", "created");
			} else {
				values.put("_status", "updated");
			}
			values.put("_result", status);
			getContext().getContentResolver().update(uri, values, null, null);
		}
	}

	public void syncFailureRecordInvalid(String actionType, Uri uri,
			Map<String, String> errors) {
		ContentValues values = new ContentValues();
		if (actionType.equals("delete")) {
			values.put("_status", "failed_delete");
		} else {
			values.put("_status", "failed_sync");
		}
		// _result is always 400 here, whatever the response code was. The errors are saved as JSON
		// text, so {name=blank} becomes {"name":"blank"}.
		values.put("_result", 400);
		values.put("_errors", new JSONObject(errors).toString());

		getContext().getContentResolver().update(uri, values, null, null);
	}

	public void syncFailureServerError(String actionType, Uri uri, int status) {
		ContentValues values = new ContentValues();
		if (actionType.equals("delete")) {
			values.put("_status", "failed_delete");
		} else {
			values.put("_status", "failed_sync");
		}
		values.put("_result", status);

		getContext().getContentResolver().update(uri, values, null, null);
	}

	public void updateSyncFailureQueueItem(Uri uri, int status) {
		ContentValues values = new ContentValues();
		// The integer status is written into _status. _last_attempt is in milliseconds, unlike the
		// seconds used for sync times and _deleted_at.
		values.put("_status", status);
		values.put("_last_attempt",
				System.currentTimeMillis());
		getContext().getContentResolver().update(uri, values, null, null);
	}

	protected void setLastSync(Uri uri, Long timestamp) {
		if (mPrefs != null) {
			String key = SYNC_PREFIX + uri.toString();
			SharedPreferences.Editor editor = mPrefs.edit();
			// A null or -1 removes the key, so the next getLastSync returns -1 and the fetch goes
			// out without last_sync.
			if (timestamp != null && timestamp != -1) {
				editor.putLong(key, timestamp);
			} else {
				editor.remove(key);
			}
			// commit writes to storage before it returns, so a later getLastSync sees the new
			// value.
			editor.commit();
		}
	}

	protected long getLastSync(Uri uri) {
		long lastSync = -1;
		if (mPrefs != null) {
			String key = SYNC_PREFIX + uri.toString();
			// A missing key yields -1, the same value returned when mPrefs is null.
			lastSync = mPrefs.getLong(key, -1);
		}

		return lastSync;
	}
}
