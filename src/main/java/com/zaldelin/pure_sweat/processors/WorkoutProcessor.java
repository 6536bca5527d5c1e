/*
 * Records workouts locally first and uploads them later. insertPending writes a new row marked
 * "pending_creation", and updatePending sets the finish time and marks the row "pending_update".
 * syncCreate reads a pending workout row, collects that workout's runs from the run provider and
 * sends everything in a single POST, with each run flattened into indexed nested keys. The REST
 * result is returned to the caller; nothing here writes the server's reply back to the local
 * tables.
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
import com.zaldelin.pure_sweat.models.Run;
import com.zaldelin.pure_sweat.models.Workout;
import com.zaldelin.pure_sweat.providers.RunProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutProvider;

import java.util.HashMap;
import java.util.Map;

public class WorkoutProcessor extends ResourceProcessor
{
    protected static final String TAG = WorkoutProcessor.class.getSimpleName();

    private Context mContext;

    /**
     * Keeps the context for resolver and REST-factory calls; the inherited mPrefs comes from the
     * application context's default shared preferences.
     */
    public WorkoutProcessor (Context context) {
        this.mContext = context;
        this.mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Sync-selection columns: the row id, the "_status"/"_result" bookkeeping columns and the
     * workout's plan, start and finish fields.
     */
    @Override
    public String[] getSyncSelection() {
        return new String[] {
                "_id",
                "_status",
                "_result",
                "workout_plan_id",
                "started_at",
                "finished_at"
        };
    }

    @Override
    public String insertPending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        String id = params.get("_id");
        values.put("_id", id);
        values.put("workout_plan_id",
                params.get("workout_plan_id"));
        values.put("started_at",
                params.get("started_at"));
        values.put("_status",
                "pending_creation");

        mContext.getContentResolver().insert(
                WorkoutProvider.CONTENT_URI, values);

        return id;
    }

    @Override
    public String updatePending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        String id = params.get("_id");
        values.put("finished_at",
                params.get("finished_at"));
        values.put("_status",
                "pending_update");

        Uri contentUri = WorkoutProvider.CONTENT_URI.buildUpon()
                .appendPath(id).build();

        mContext.getContentResolver().update(
                contentUri, values, null, null);

        return id;
    }

    @Override
    public RestMethodResult syncCreate(Cursor pendingCursor, Map<String, String> oparams) {
        Map<String, String> params = new HashMap<>();
        pendingCursor.moveToFirst();
        String id = pendingCursor.getString(
                pendingCursor.getColumnIndex("_id"));
        params.put("id", id);
        params.put("plan_id", pendingCursor.getString(
                pendingCursor.getColumnIndex("workout_plan_id")));
        params.put("started_at", pendingCursor.getString(
                pendingCursor.getColumnIndex("started_at")));
        params.put("finished_at", pendingCursor.getString(
                pendingCursor.getColumnIndex("finished_at")));

        // Runs are looked up through the URI scoped to this workout's id, so only runs belonging
        // to it are attached.
        Uri runContentUri = RunProviderContract.buildScopedUri(id);
        Cursor runCursor = mContext.getContentResolver().query(runContentUri,
                RunProviderContract.RunTable.ALL_COLUMNS,
                null, null, null);
        // count indexes runs in cursor order starting at 0, so the third run's sets go under
        // Workout.RESOURCE_KEY_RUNS_ATTRIBUTES + "[2][sets]".
        int count = 0;
        // Runs are sent as nested attributes: runs_attributes[i][field]
        while (runCursor.moveToNext()) {
            String keyPartial = Workout.RESOURCE_KEY_RUNS_ATTRIBUTES + "[" + count + "]";
            params.put(keyPartial + "[" + Run.RESOURCE_KEY_IDENTIFIER + "]",
                    runCursor.getString(
                            runCursor.getColumnIndex("_id")));
            params.put(keyPartial + "[drill_id]", runCursor.getString(
                    runCursor.getColumnIndex("drill_id")));
            params.put(keyPartial + "[started_at]", runCursor.getString(
                    runCursor.getColumnIndex("started_at")));
            params.put(keyPartial + "[finished_at]", runCursor.getString(
                    runCursor.getColumnIndex("finished_at")));
            params.put(keyPartial + "[sets]", runCursor.getString(
                    runCursor.getColumnIndex("sets")));
            params.put(keyPartial + "[reps]", runCursor.getString(
                    runCursor.getColumnIndex("reps")));
            params.put(keyPartial + "[makes]", runCursor.getString(
                    runCursor.getColumnIndex("makes")));
            params.put(keyPartial + "[number]", runCursor.getString(
                    runCursor.getColumnIndex("number")));
            params.put(keyPartial + "[weight]", runCursor.getString(
                    runCursor.getColumnIndex("weight")));
            params.put(keyPartial + "[distance]", runCursor.getString(
                    runCursor.getColumnIndex("distance")));
            params.put(keyPartial + "[time]", runCursor.getString(
                    runCursor.getColumnIndex("time")));
            count++;
        }
        runCursor.close();

        // POST goes to the workouts collection URI; the run keys built above travel in the same
        // request as the workout fields.
        RestMethod<Workout> restMethod = RestMethodFactory
                .getInstance(mContext).getRestMethod(
                        WorkoutProvider.CONTENT_URI, RestMethodFactory.Method.POST);
        return restMethod.execute(params);
    }

    @Override
    public boolean supportsMethod(String method) {
        if (method.equals("POST_DELAYED") || method.equals("POST")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "workouts";
    }
}
