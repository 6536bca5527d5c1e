/*
 * Posts the caller's params to the authorization endpoint. On success it stores the returned
 * workout plan, each of its allocations, and the drill of each allocation in the local providers.
 * Each row is upserted by querying its item URI, then updating or inserting. Deleted allocations
 * and drills update existing rows but are never inserted. The status code is always passed to the
 * callback.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldelin.pure_sweat.api.v1.rest.RestMethod;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodFactory;
import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.models.Allocation;
import com.zaldelin.pure_sweat.models.Drill;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.providers.AllocationProvider;
import com.zaldelin.pure_sweat.providers.AuthorizationProviderContract;
import com.zaldelin.pure_sweat.providers.DrillProvider;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;

import java.util.Map;

public class WorkoutPlanAuthorizationProcessor extends ResourceProcessor {

    protected static final String TAG = WorkoutPlanAuthorizationProcessor.class.getSimpleName();

    private Context mContext;

    /**
     * This is the same name as UserWorkoutPlanProcessor's resource type. The factory's table map
     * sends "workout_plans" to that processor, so this one is reached only through code 10.
     */
    public static final String TABLE_NAME = "workout_plans";

    private final static String PARAM_KEY_PASSWORD = "password";


    public WorkoutPlanAuthorizationProcessor(Context context) {
        // Unlike the other processors, this constructor does not set mPrefs.
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return TABLE_NAME;
    }

    @Override
    public void postResourceAsync(Map<String, String> params, BasicProcessorCallback callback) {
        RestMethod<WorkoutPlan> postAuthorizationMethod;
        RestMethodResult<WorkoutPlan> result;

        // The params go to the authorization URI, not the workout plan URI, and the response is
        // parsed as a WorkoutPlan.
        postAuthorizationMethod = RestMethodFactory.getInstance(mContext).getRestMethod(AuthorizationProviderContract.CONTENT_URI, RestMethodFactory.Method.POST);
        result = postAuthorizationMethod.execute(params);
        if (result.isSuccess()) {
            updateProvider(result);
        }
        callback.send(result.getStatusCode());
    }

    private void updateProvider(RestMethodResult<WorkoutPlan> result) {
        Uri itemUri;
        Cursor c;
        ContentValues values;
        WorkoutPlan workoutPlan = result.getResource();

        // store if there is nothing stored with this ID.
        itemUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlan.getId()).build();
        c = mContext.getContentResolver().query(itemUri, null, null, null, null);

        values = new ContentValues();
        values.put("_id", workoutPlan.getId());
        values.put("_status", "retrieved");
        // The columns written here differ from the user plan sync: age, category and subcategory
        // are stored, while publicity and user_id are not.
        values.put("name", workoutPlan.getName());
        values.put("age", workoutPlan.getAge());
        values.put("category", workoutPlan.getCategory());
        values.put("subcategory", workoutPlan.getSubcategory());

        // The plan row has no deletion check, so it is inserted or updated in every case.
        if (c.moveToFirst()) {
            mContext.getContentResolver().update(itemUri, values, null, null);
        } else {
            mContext.getContentResolver().insert(WorkoutPlanProvider.CONTENT_URI, values);
        }
        c.close();

        // Each allocation row is written before its drill row.
        for (Allocation alloc : workoutPlan.getAllocations()) {
            itemUri = AllocationProvider.CONTENT_URI.buildUpon().appendPath(alloc.getId()).build();
            c = mContext.getContentResolver().query(itemUri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", alloc.getId());
            if (alloc.isDeleted()) {
                values.put("_deleted_at", alloc.getDeletedAt());
            }
            values.put("_status", "retrieved");
            values.put("pos", alloc.getPos());
            values.put("drill_id", alloc.getDrillId());
            values.put("workout_plan_id", alloc.getWorkoutPlanId());
            // As with plans elsewhere, a deleted allocation only updates a row that already
            // exists.
            if (c.moveToFirst()) {
                mContext.getContentResolver().update(itemUri, values, null, null);
            } else if (!alloc.isDeleted()) {
                mContext.getContentResolver().insert(AllocationProvider.CONTENT_URI, values);
            }
            c.close();

            // When several allocations share a drill, that drill is upserted once per allocation,
            // and each later write updates the same row.
            Drill drill = alloc.getDrill();
            itemUri = DrillProvider.CONTENT_URI.buildUpon().appendPath(drill.getId()).build();
            c = mContext.getContentResolver().query(itemUri, null, null, null, null);

            values = new ContentValues();
            values.put("_id", drill.getId());
            if (drill.isDeleted()) {
                values.put("_deleted_at", drill.getDeletedAt());
            }
            values.put("_status", "retrieved");
                values.put("name", drill.getName());
                values.put("description", drill.getDescription());
                values.put("video_id", drill.getVideoId());
                values.put("category", drill.getCategory());
                values.put("datatype", drill.getDatatype());
            if (c.moveToFirst()) {
                mContext.getContentResolver().update(itemUri, values, null, null);
            } else if (!drill.isDeleted()) {
                mContext.getContentResolver().insert(DrillProvider.CONTENT_URI, values);
            }
            c.close();
        }
    }

    @Override
    public boolean isSynchronized() {
        return false;
    }

    @Override
    public boolean supportsMethod(String method) {
        // Only the exact name "POST" is accepted.
        return (method.equals("POST"));
    }
}
