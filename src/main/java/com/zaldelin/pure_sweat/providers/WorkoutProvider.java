/*
 * Serves workout sessions from the workouts table through a content authority. A static UriMatcher
 * maps each Uri to a code. insert accepts only the plain list, update and delete accept only a
 * single workout id, and query serves one workout, the list for one plan and the unsynced list.
 * The single and per-plan queries inner-join workout_plans on the workout's plan id, so plan
 * columns can be projected, and a workout with no matching plan row is not returned. Each write
 * notifies only the Uri it was called with.
 */
package com.zaldelin.pure_sweat.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class WorkoutProvider extends ContentProvider {
    public static final String AUTHORITY = WorkoutProviderContract.AUTHORITY;
    public static final String TABLE_NAME = WorkoutProviderContract.TABLE_NAME;
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + TABLE_NAME;
    public static final Uri CONTENT_URI = WorkoutProviderContract.CONTENT_URI;
    public static final String WORKOUT_TABLE_ALIAS = WorkoutProviderContract.WorkoutTable.TABLE_ALIAS;
    public static final String WORKOUT_PLAN_TABLE_ALIAS = WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS;

    private static final int SCOPED_WORKOUT_DIR = 0;
    private static final int WORKOUT_DIR = 1;
    private static final int WORKOUT_ID = 2;
    private static final int UNSYNCED_WORKOUT_DIR = 3;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.SCOPED_CONTENT_URI_PATTERN, SCOPED_WORKOUT_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.CONTENT_URI_PATTERN, WORKOUT_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.UNSYNCED_CONTENT_URI_PATTERN, UNSYNCED_WORKOUT_DIR);
        // Added after the unsynced pattern because UriMatcher takes the first child added that
        // matches, so workouts/unsynced resolves to the literal segment rather than being taken as
        // an id.
        sURIMatcher.addURI(AUTHORITY, WorkoutProviderContract.CONTENT_ID_URI_PATTERN, WORKOUT_ID);
    }

    private ProviderDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // The join in query needs the workout_plans table to be in the database this helper opens.
        mDbHelper = new ProviderDbHelper(getContext());

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sURIMatcher.match(uri);
        switch(match) {
            case WORKOUT_DIR:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The returned item Uri is built from the caller-supplied _id, not from the row id that
        // insert reports.
        String id = values.getAsString("_id");
        db.insert(TABLE_NAME, null, values);
        Uri workoutUri = CONTENT_URI.buildUpon().appendPath(id).build();
        getContext().getContentResolver().notifyChange(uri, null);

        return workoutUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sURIMatcher.match(uri);
        switch(match) {
            case WORKOUT_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsDeleted;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The id comes from the last segment, escaped as a literal; a caller selection is
        // parenthesized and ANDed on, so it can only narrow that one row.
        String workoutId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
            rowsDeleted = db.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(workoutId), null);
        } else {
            rowsDeleted = db.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(workoutId) + " and (" + selection + ")", selectionArgs);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sURIMatcher.match(uri);
        switch(match) {
            case WORKOUT_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsUpdated;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Same id-plus-selection scheme as delete; the count is 0 when the id is absent or the
        // selection excludes the row.
        String workoutId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
            rowsUpdated = db.update(TABLE_NAME, values, "_id=" + DatabaseUtils.sqlEscapeString(workoutId), null);
        } else {
            rowsUpdated = db.update(TABLE_NAME,
                    values,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutId) + " and (" + selection + ")",
                    selectionArgs);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int match = sURIMatcher.match(uri);
        switch(match) {
            // For workouts/{id}, w._id must equal the last segment; the inner join lets callers
            // project plan columns such as wp.name alongside workout columns.
            case WORKOUT_ID:
                queryBuilder.appendWhere(WORKOUT_TABLE_ALIAS + "._id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                queryBuilder.setTables(TABLE_NAME + " " + WORKOUT_TABLE_ALIAS
                        + " INNER JOIN " + WorkoutPlanProviderContract.TABLE_NAME + " " + WORKOUT_PLAN_TABLE_ALIAS + " ON "
                        + WORKOUT_PLAN_TABLE_ALIAS + "._id"
                        + "=" + WORKOUT_TABLE_ALIAS + "." + WorkoutProviderContract.WorkoutTable.WORKOUT_PLAN_ID);
                break;
            case SCOPED_WORKOUT_DIR:
                // For workout_plans/{planId}/workouts the plan id is segment 1, so [workout_plans,
                // 7, workouts] filters on wp._id='7', which through the join selects workouts
                // whose workout_plan_id is 7.
                List<String> pathSegments = uri.getPathSegments();
                queryBuilder.appendWhere(WORKOUT_PLAN_TABLE_ALIAS + "._id="
                        + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                queryBuilder.setTables(TABLE_NAME + " " + WORKOUT_TABLE_ALIAS
                        + " INNER JOIN " + WorkoutPlanProviderContract.TABLE_NAME + " " + WORKOUT_PLAN_TABLE_ALIAS + " ON "
                        + WORKOUT_PLAN_TABLE_ALIAS + "._id"
                        + "=" + WORKOUT_TABLE_ALIAS + "." + WorkoutProviderContract.WorkoutTable.WORKOUT_PLAN_ID);
                break;
            case UNSYNCED_WORKOUT_DIR:
                // Reads workouts alone, without the join, so wp columns cannot be projected for
                // this list.
                queryBuilder.appendWhere(WORKOUT_TABLE_ALIAS + "._status='failed_sync'");
                queryBuilder.setTables(TABLE_NAME + " " + WORKOUT_TABLE_ALIAS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Qualify plain column names with the workout table alias
        if (projection != null) {
            for (int i = 0; i < projection.length; ++i) {
                // Rewrites the caller's array in place: "started_at" becomes "w.started_at", while
                // a table.column entry such as "wp.name" is kept. Qualifying names keeps columns
                // like _id, which both joined tables have, from being ambiguous.
                projection[i] = projection[i].matches("\\w+\\.\\w+") ? projection[i] : WORKOUT_TABLE_ALIAS + "." + projection[i];
            }
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the queried Uri, so a write that notifies that Uri makes it
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        String contentType;
        // The list forms give the dir type and a single id gives the item type; any other code
        // throws.
        switch (sURIMatcher.match(uri)) {
            case WORKOUT_DIR:
            case SCOPED_WORKOUT_DIR:
                contentType = CONTENT_TYPE;
                break;
            case WORKOUT_ID:
                contentType = CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return contentType;
    }
}
