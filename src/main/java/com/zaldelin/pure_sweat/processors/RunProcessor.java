/*
 * Keeps local run rows in step with the server. insertPending stores a run made on the device with
 * status "pending_creation". getResources fetches runs with a GET REST method, sending the last
 * sync time, and writes each returned run into the local providers. For each run it first upserts
 * the embedded drill and workout, then the run itself. Each upsert queries the item URI, then
 * updates if a row exists or inserts otherwise. The sync time, kept by the base class against the
 * resource URI, moves forward only when the request succeeds.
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
import com.zaldelin.pure_sweat.models.Run;
import com.zaldelin.pure_sweat.models.Workout;
import com.zaldelin.pure_sweat.providers.DrillProvider;
import com.zaldelin.pure_sweat.providers.RunProvider;
import com.zaldelin.pure_sweat.providers.RunProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutProvider;

import java.util.List;
import java.util.Map;

/**
 * RunProcessor.java
 *
 * Process accessing runs
 */
public class RunProcessor extends ResourceProcessor {

    protected static final String TAG = RunProcessor.class.getSimpleName();

    /**
     * Used for the content resolver and for getting the REST method factory.
     */
    private Context mContext;


    public RunProcessor(Context context) {
        mContext = context;
        // mPrefs is an inherited field, and it is built from the application context rather than
        // the passed one.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "runs";
    }

    @Override
    public String[] getSyncSelection() {
        // The column list handed to the base class for sync holds the bookkeeping columns _id,
        // _status and _result next to the run fields that insertPending writes.
        return new String[]{
                "_id",
                "_status",
                "_result",
                "workout_id",
                "drill_id",
                "started_at",
                "finished_at",
                "sets",
                "reps",
                "makes",
                "number",
                "weight",
                "distance",
                "time",
        };
    }

    @Override
    public String insertPending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        // The caller supplies the id, and the same value is returned so the caller can refer to
        // the new local row.
        String guid = params.get("_id");
        values.put("_id", guid);
        values.put("workout_id", params.get("workout_id"));
        values.put("drill_id", params.get("drill_id"));
        values.put("started_at", params.get("started_at"));
        // The measurement fields are optional: a missing key puts nothing, so the provider's
        // default applies. time and finished_at are always put, as null when missing.
        if (params.containsKey("sets"))
            values.put("sets", params.get("sets"));
        if (params.containsKey("reps"))
            values.put("reps", params.get("reps"));
        if (params.containsKey("makes"))
            values.put("makes", params.get("makes"));
        if (params.containsKey("number"))
            values.put("number", params.get("number"));
        if (params.containsKey("weight"))
            values.put("weight", params.get("weight"));
        if (params.containsKey("distance"))
            values.put("distance", params.get("distance"));
        values.put("time", params.get("time"));
        values.put("finished_at", params.get("finished_at"));
        values.put("_status", "pending_creation");
        mContext.getContentResolver().insert(RunProvider.CONTENT_URI, values);
        return guid;
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        RestMethod<ResourceCollection<Run>> getRunsMethod;
        RestMethodResult<ResourceCollection<Run>> result;
        Uri resourceUri = RunProviderContract.CONTENT_URI;

        // A value of -1 sends no last_sync. Any other value is sent as text, so 1234 becomes
        // "1234".
        long lastSync = getLastSync(resourceUri);
        if (lastSync != -1) {
            // This mutates the caller's map, which gains the last_sync entry.
            params.put("last_sync", Long.valueOf(lastSync).toString());
        }

        getRunsMethod = RestMethodFactory.getInstance(mContext).getRestMethod(resourceUri, RestMethodFactory.Method.GET);
        result = getRunsMethod.execute(params);
        if (result.isSuccess()) {
            updateContentProviderList(resourceUri, result);
            // The time is stored in seconds to match the value sent as last_sync. It is set only
            // after the provider rows are written, so a failed request keeps the old time and the
            // next call asks for the same window again.
            setLastSync(resourceUri, System.currentTimeMillis() / 1000);
        }
        // The status code is sent whether or not the request succeeded.
        callback.send(result.getStatusCode());
    }

    private void updateContentProviderList(Uri resourceUri, RestMethodResult<ResourceCollection<Run>> result) {
        ResourceCollection<Run> resource = result.getResource();
        List<Run> runs = resource.getCollection();
        for (Run run : runs) {

            // The drill and workout rows are written before the run row, so when the run is stored
            // the rows named by its drill_id and workout_id are already present.
            Drill drill = run.getDrill();
            Uri itemUri = DrillProvider.CONTENT_URI.buildUpon().appendPath(drill.getId()).build();
            Cursor c = mContext.getContentResolver().query(itemUri, null, null, null, null);

            ContentValues values = new ContentValues();
            values.put("_id", drill.getId());
            values.put("_status", "retrieved");
            values.put("name", drill.getName());
            values.put("category", drill.getCategory());
            values.put("datatype", drill.getDatatype());
            values.put("description", drill.getDescription());
            values.put("video_id", drill.getVideoId());
            // _deleted_at is put only for deleted drills. For the rest the column is left out, so
            // an update keeps whatever value is already stored.
            if (drill.isDeleted())
                values.put("_deleted_at", drill.getDeletedAt());

            // moveToFirst is false when the query found no row, and the insert then goes to the
            // collection URI rather than the item URI.
            if (c.moveToFirst()) {
                mContext.getContentResolver().update(itemUri, values, null, null);
            } else {
                mContext.getContentResolver().insert(DrillProvider.CONTENT_URI, values);
            }
            // Each cursor is closed before the variable is reused for the next query.
            c.close();

            Workout workout = run.getWorkout();
            itemUri = WorkoutProvider.CONTENT_URI.buildUpon().appendPath(workout.getId()).build();
            c = mContext.getContentResolver().query(itemUri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", workout.getId());
            values.put("_status", "retrieved");
            values.put("started_at", workout.getStartedAt());
            values.put("finished_at", workout.getFinishedAt());
            values.put("workout_plan_id", workout.getWorkoutPlanId());

            if (c.moveToFirst()) {
                mContext.getContentResolver().update(itemUri, values, null, null);
            } else {
                mContext.getContentResolver().insert(WorkoutProvider.CONTENT_URI, values);
            }
            c.close();

            itemUri = RunProvider.CONTENT_URI.buildUpon().appendPath(run.getId()).build();
            c = mContext.getContentResolver().query(itemUri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", run.getId());
            values.put("_status", "retrieved");
            values.put("started_at", run.getStartedAt());
            values.put("finished_at", run.getFinishedAt());
            values.put("drill_id", run.getDrillId());
            values.put("workout_id", run.getWorkoutId());
            // Unlike insertPending, every measurement column is written here, including null
            // values from the server.
            values.put("sets", run.getSets());
            values.put("reps", run.getReps());
            values.put("makes", run.getMakes());
            values.put("number", run.getNumber());
            values.put("weight", run.getWeight());
            values.put("distance", run.getDistance());
            values.put("time", run.getTime());

            if (c.moveToFirst()) {
                mContext.getContentResolver().update(itemUri, values, null, null);
            } else {
                mContext.getContentResolver().insert(RunProvider.CONTENT_URI, values);
            }
            c.close();
        }
    }


    /**
     * The check uses exact, case-sensitive names: "POST" or "GET" return false, and a null method
     * throws.
     */
    @Override
    public boolean supportsMethod(String method) {
        return (method.equals("POST_DELAYED") || method.equals("GETMULTI"));
    }
}
