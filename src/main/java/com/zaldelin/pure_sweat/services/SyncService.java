/*
 * Pushes locally changed records to the server when an intent arrives: if no sync is marked
 * running and a network is up, it reads the ids under each provider's unsynced URI for workout
 * plans, workouts and bookmarks, in that order, and hands each to the matching
 * PuresweatServiceHelper method. Bookmarks under the undeleted URI then get a delete by id. A
 * static flag, set before the pass and cleared after it, makes an intent handled while it is set
 * return without syncing.
 */
package com.zaldelin.pure_sweat.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zaldelin.pure_sweat.models.Bookmark;
import com.zaldelin.pure_sweat.models.Workout;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.providers.BookmarkProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutProviderContract;

public class SyncService extends IntentService {
    /**
     * Static, so it is shared across instances and readable through the public isRunning.
     */
    private static boolean sRunning = false;

    public static final String TAG = "PuresweatSyncService";

    private static final int SYNC_SERVICE_NOTIFICATION_ID = 1;
    /**
     * 60 * 60 * 1000 ms, one hour.
     */
    private static final int SYNC_INTERVAL = 60 * 60 * 1000;

    public SyncService() {
        super("PuresweatSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Handling SyncService Intent");

        // An intent handled while the flag is set does nothing and is not retried later.
        if (!isRunning()) {
            setRunning(true);
            doSync();
            setRunning(false);
        }
    }

    private void doSync() {
        // Offline, the pass ends with no query, leaving unsynced rows for a later intent.
        if (isOnline()) {
            syncWorkoutPlans();
            syncWorkouts();
            syncBookmarks();
        }
    }

    private void syncWorkoutPlans() {
        String[] projection = new String [] { "_id" };
        Cursor cursor = getContentResolver().query(
            WorkoutPlanProviderContract.UNSYNCED_CONTENT_URI,
            projection,
            null,
            null,
            null
        );
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(getApplicationContext());
        while (cursor.moveToNext()) {
            // Only the id is filled in before the object goes to the helper.
            WorkoutPlan workoutPlan = new WorkoutPlan();
            workoutPlan.setId(cursor.getString(cursor.getColumnIndex("_id")));
            helper.persistWorkoutPlan(workoutPlan);
        }
        cursor.close();
    }

    private void syncWorkouts() {
        String[] projection = new String [] { "_id", "finished_at" };
        Cursor cursor = getContentResolver().query(
                WorkoutProviderContract.UNSYNCED_CONTENT_URI,
                projection,
                null,
                null,
                null
        );
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(getApplicationContext());
        while (cursor.moveToNext()) {
            // Each row becomes a Workout carrying only its id and finished_at.
            Workout workout = new Workout();
            workout.setId(cursor.getString(cursor.getColumnIndex("_id")));
            // persistWorkout sends finished_at again, so it must be set.
            workout.setFinishedAt(cursor.getLong(cursor.getColumnIndex("finished_at")));
            helper.persistWorkout(workout);
        }
        cursor.close();
    }

    private void syncBookmarks() {
        String[] projection = new String [] { "_id" };
        Cursor cursor = getContentResolver().query(
                BookmarkProviderContract.UNSYNCED_CONTENT_URI,
                projection,
                null,
                null,
                null
        );
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(getApplicationContext());
        while (cursor.moveToNext()) {
            // Only the id is filled in before the object goes to the helper.
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getString(cursor.getColumnIndex("_id")));
            helper.persistBookmark(bookmark);
        }
        cursor.close();

        // The same cursor variable is reused, once closed, for the second query, which passes
        // bookmarks under UNDELETED_CONTENT_URI to deleteBookmark by id.
        cursor = getContentResolver().query(
                BookmarkProviderContract.UNDELETED_CONTENT_URI,
                projection,
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getString(cursor.getColumnIndex("_id")));
            // Only the id read from the row is passed on; the Bookmark object just holds it.
            helper.deleteBookmark(bookmark.getId());
        }
        cursor.close();
    }
    
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * The parameter shadows the field, so the class name qualifies the assignment.
     */
    public static void setRunning(boolean sRunning) {
        SyncService.sRunning = sRunning;
    }
}
