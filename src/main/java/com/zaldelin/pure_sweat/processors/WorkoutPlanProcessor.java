/*
 * Fetches one workout plan from the REST API and mirrors it, with its allocations and their
 * drills, into the local content providers. getResource builds the plan's item URI from the "id"
 * parameter and asks RestMethodFactory for a GET method on that URI. Only on success does
 * updateContentProvider write the records; the HTTP status goes to the callback either way. Each
 * record is upserted: it is queried by its item URI, updated if a row comes back, otherwise
 * inserted, and every written row is stamped "_status" = "retrieved".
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
import com.zaldelin.pure_sweat.models.Allocation;
import com.zaldelin.pure_sweat.models.Drill;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.providers.AllocationProvider;
import com.zaldelin.pure_sweat.providers.DrillProvider;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;

import java.util.Map;

public class WorkoutPlanProcessor extends ResourceProcessor
{
    protected static final String TAG = WorkoutPlanProcessor.class.getSimpleName();

    private Context mContext;

    /**
     * Keeps the context for content-resolver and REST-factory calls; mPrefs, inherited from
     * ResourceProcessor, is read from the application context's default shared preferences.
     */
    public WorkoutPlanProcessor (Context context) {
        this.mContext = context;
        this.mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Columns named in the sync selection for this resource: the row id, the sync bookkeeping
     * columns "_status" and "_result", and the plan's own fields.
     */
    @Override
    public String[] getSyncSelection() {
        return new String[] {
                "_id",
                "_status",
                "_result",
                "name",
                "user_id",
                "publicity"
        };
    }

    @Override
    public void getResource(Map<String, String> params, BasicProcessorCallback callback) {
        Uri contentUri = WorkoutPlanProvider.CONTENT_URI.buildUpon()
                .appendPath(params.get("id")).build();

        RestMethod<WorkoutPlan> restMethod = RestMethodFactory
                .getInstance(mContext).getRestMethod(
                        contentUri, RestMethodFactory.Method.GET);
        RestMethodResult<WorkoutPlan> result = restMethod.execute(params);

        if (result.isSuccess()) {
            updateContentProvider(contentUri, result);
       }

        // Sent on failure as well, so the callback always learns the outcome even when nothing was
        // written locally.
        callback.send(result.getStatusCode());
    }

    /**
     * Row URIs are rebuilt from the ids inside the returned resource rather than taken from uri,
     * so the plan, each allocation and each drill are addressed by their own ids.
     */
    private void updateContentProvider(Uri uri, RestMethodResult<WorkoutPlan> result) {
        ContentValues values;
        WorkoutPlan workoutPlan = result.getResource();

        Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon()
                .appendPath(workoutPlan.getId()).build();
        Cursor workoutPlanCursor = mContext.getContentResolver()
                .query(workoutPlanUri, null, null, null, null);

        values = new ContentValues();
        values.put("_id", workoutPlan.getId());
        values.put("_status", "retrieved");
        values.put("name", workoutPlan.getName());
        values.put("age", workoutPlan.getAge());
        values.put("category",
                workoutPlan.getCategory());
        values.put("subcategory",
                workoutPlan.getSubcategory());

        // Upsert: a row returned for the plan's id means it exists locally and is updated in
        // place; otherwise a new row is inserted on the collection URI.
        if (workoutPlanCursor.moveToFirst()) {
            mContext.getContentResolver().update(
                    workoutPlanUri, values, null, null);
        } else {
            mContext.getContentResolver().insert(
                    WorkoutPlanProvider.CONTENT_URI, values);
        }

        // Closed before the loop so only one cursor per record stays open at a time.
        workoutPlanCursor.close();

        for (Allocation allocation : workoutPlan.getAllocations()) {
            Uri allocationUri = AllocationProvider.CONTENT_URI.buildUpon().appendPath(allocation.getId()).build();
            Cursor allocationCursor = mContext.getContentResolver().query(
                    allocationUri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", allocation.getId());
            // "_deleted_at" is only put for deleted allocations, so updating a live allocation
            // leaves that column as it is.
            if (allocation.isDeleted()) {
                values.put("_deleted_at",
                        allocation.getDeletedAt());
            }
            values.put("_status", "retrieved");
            values.put("pos",
                    allocation.getPos());
            values.put("drill_id",
                    allocation.getDrillId());
            values.put("workout_plan_id",
                    allocation.getWorkoutPlanId());

            // Deleted records are only updated locally, never inserted
            if (allocationCursor.moveToFirst()) {
                mContext.getContentResolver().update(
                        allocationUri, values, null, null);
            } else if (!allocation.isDeleted()) {
                mContext.getContentResolver().insert(
                        AllocationProvider.CONTENT_URI, values);
            }

            allocationCursor.close();

            // Each allocation carries its drill, which is upserted the same way; a drill used by
            // several allocations is written once for each of them.
            Drill drill = allocation.getDrill();
            Uri drillUri = DrillProvider.CONTENT_URI.buildUpon().appendPath(drill.getId()).build();
            Cursor drillCursor = mContext.getContentResolver().query(
                    drillUri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", drill.getId());
            // Same rule as for allocations: a deleted drill gets its deletion time, and the branch
            // below updates it if it is stored but never inserts it.
            if (drill.isDeleted()) {
                values.put("_deleted_at", drill.getDeletedAt());
            }
            values.put("duration", drill.getDuration());
            values.put("_status", "retrieved");
            values.put("name", drill.getName());
            values.put("description", drill.getDescription());
            values.put("video_id", drill.getVideoId());
            values.put("category", drill.getCategory());
            values.put("datatype", drill.getDatatype());

            if (drillCursor.moveToFirst()) {
                mContext.getContentResolver().update(
                        drillUri, values, null, null);
            } else if (!drill.isDeleted()) {
                mContext.getContentResolver().insert(
                        DrillProvider.CONTENT_URI, values);
            }

            drillCursor.close();
        }
    }

    @Override
    public boolean supportsMethod(String method) {
        if (method.equals("GET")) {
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
        return "workout_plans";
    }
}
