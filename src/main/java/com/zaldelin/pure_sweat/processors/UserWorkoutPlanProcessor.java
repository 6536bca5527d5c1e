/*
 * Syncs one user's workout plans with the server. Plans made or edited on the device are marked
 * pending by insertPending or updatePending. syncCreate reads such a row from the given cursor,
 * adds the plan's allocations as nested form fields and POSTs it. getResources fetches the plans
 * scoped to a user, upserts them into the workout plan provider and advances that user's sync time
 * on success.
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
import com.zaldelin.pure_sweat.providers.AllocationProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UserWorkoutPlanProcessor.java
 *
 * Process accessing a user's workout plans
 */
public class UserWorkoutPlanProcessor extends ResourceProcessor {

    protected static final String TAG = UserWorkoutPlanProcessor.class.getSimpleName();

    private Context mContext;


    public UserWorkoutPlanProcessor(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getResourceType() {
        return "workout_plans";
    }

    @Override
    public String[] getSyncSelection() {
        // The password column is part of the sync selection because syncCreate reads it from the
        // cursor.
        return new String[]{
            "_id",
            "_status",
            "_result",
            "name",
            "user_id",
            "publicity",
            "password",
        };
    }

    @Override
    public String insertPending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        String guid = params.get("_id");
        values.put("_id", guid);
        values.put("user_id", params.get("user_id"));
        values.put("name", params.get("name"));
        values.put("publicity", params.get("publicity"));
        values.put("password", params.get("password"));
        values.put("_status", "pending_creation");
        mContext.getContentResolver().insert(WorkoutPlanProvider.CONTENT_URI, values);
        return guid;
    }

    /**
     * Only the status column is written, and the other entries of params are not stored by this
     * method.
     */
    @Override
    public String updatePending(Map<String, String> params) {
        ContentValues values = new ContentValues();
        String guid = params.get("_id");
        values.put("_status", "pending_update");
        mContext.getContentResolver().update(
                WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(guid).build(),
                values, null, null);
        return guid;
    }

    @Override
    public RestMethodResult syncCreate(Cursor c, Map<String,String> oparams) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the cursor's first row is read, so the caller positions or filters it to the plan
        // being created.
        c.moveToFirst();
        String workoutPlanId = c.getString(c.getColumnIndex("_id"));
        String password = c.getString(c.getColumnIndex("password"));
        params.put("id", workoutPlanId);
        // The password and its confirmation are sent only when the column is non-null, and they
        // always carry the same value.
        if (password != null) {
            params.put("password", password);
            params.put("password_confirmation", password);
        }
        params.put("publicity", c.getString(c.getColumnIndex("publicity")));
        params.put("name", c.getString(c.getColumnIndex("name")));

        // Send the plan's allocations as nested attributes
        Uri uri = AllocationProviderContract.buildScopedUri(workoutPlanId);
        // The parameter c is reassigned to the allocation cursor. Only that cursor is closed here,
        // and the caller's cursor is left for the caller to close.
        c = mContext.getContentResolver().query(uri, AllocationProviderContract.AllocationTable.ALL_COLUMNS, null, null, null);
        int i = 0;
        while (c.moveToNext()) {
            // Example: the second allocation row has i = 1, giving the keys
            // allocations_attributes[1][identifier], allocations_attributes[1][drill_id] and
            // allocations_attributes[1][pos]. Indexes follow the cursor's row order.
            String idx = "[" + i + "]";
            String prefix = "allocations_attributes" + idx;
            params.put(prefix + "[identifier]", c.getString(c.getColumnIndex("_id")));
            params.put(prefix + "[drill_id]", c.getString(c.getColumnIndex("drill_id")));
            params.put(prefix + "[pos]", c.getString(c.getColumnIndex("pos")));
            i++;
        }
        c.close();

        RestMethod<WorkoutPlan> postWorkoutPlanMethod;
        postWorkoutPlanMethod = RestMethodFactory.getInstance(mContext).getRestMethod(WorkoutPlanProvider.CONTENT_URI, RestMethodFactory.Method.POST);
        // The POST result is returned without writing anything to the local provider.
        return postWorkoutPlanMethod.execute(params);
    }

    @Override
    public void getResources(Map<String, String> params, BasicProcessorCallback callback) {
        RestMethod<ResourceCollection<WorkoutPlan>> getWPsMethod;
        RestMethodResult<ResourceCollection<WorkoutPlan>> result;

        // user_id is removed so that it is not sent as a request parameter. It goes into the URI
        // instead, so the last sync time is tracked per user.
        String userId = params.remove("user_id");

        Uri resourceUri = WorkoutPlanProviderContract.buildUserScopedUri(userId);

        long lastSync = getLastSync(resourceUri);
        if (lastSync != -1) {
            params.put("last_sync", Long.valueOf(lastSync).toString());
        }

        getWPsMethod = RestMethodFactory.getInstance(mContext).getRestMethod(resourceUri, RestMethodFactory.Method.GET);
        result = getWPsMethod.execute(params);
        if (result.isSuccess()) {
            updateContentProviderList(resourceUri, result);
            // The time is stored in seconds, and only after the rows are written.
            setLastSync(resourceUri, System.currentTimeMillis() / 1000);
        }
        callback.send(result.getStatusCode());
    }

    private void updateContentProviderList(Uri resourceUri, RestMethodResult<ResourceCollection<WorkoutPlan>> result) {
        ResourceCollection<WorkoutPlan> resource = result.getResource();
        List<WorkoutPlan> workoutPlans = resource.getCollection();
        for (WorkoutPlan workoutPlan : workoutPlans) {
            // store if there is nothing stored with this ID.
            Uri itemUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlan.getId()).build();
            Cursor c = mContext.getContentResolver().query(itemUri, null, null, null, null);

            ContentValues values = new ContentValues();
            values.put("_id", workoutPlan.getId());
            if (workoutPlan.isDeleted())
                values.put("_deleted_at", workoutPlan.getDeletedAt());
            values.put("_status", "retrieved");
            values.put("name", workoutPlan.getName());
            values.put("publicity", workoutPlan.getPublicity());
            values.put("user_id", workoutPlan.getUserId());

            // Existing rows are updated even for deleted plans, so _deleted_at reaches the local
            // copy. A deleted plan with no local row is skipped.
            if (c.moveToFirst()) {
                mContext.getContentResolver().update(itemUri, values, null, null);
            } else if (!workoutPlan.isDeleted()) {
                mContext.getContentResolver().insert(WorkoutPlanProvider.CONTENT_URI, values);
            }
            c.close();
        }
    }

    @Override
    public boolean supportsMethod(String method) {
        // This processor accepts exactly three method names, compared case-sensitively.
        return (method.equals("GETMULTI") || method.equals("POST_DELAYED") || method.equals("POST"));
    }
}
