/*
 * Serves workout plans from the workout_plans SQLite table through a content authority. A static
 * UriMatcher maps each incoming Uri to one of five codes. insert accepts only the plain list,
 * update and delete accept only a single plan id, and query serves the user-scoped, canonical,
 * single-plan and unsynced forms. Inserts and updates notify the Uri they were given and also the
 * user or canonical list the plan belongs to, so cursors that query registered on those list Uris
 * are told to reload.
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

public class WorkoutPlanProvider extends ContentProvider {
    public static final String AUTHORITY = WorkoutPlanProviderContract.AUTHORITY;
    public static final String TABLE_NAME = WorkoutPlanProviderContract.TABLE_NAME;
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + TABLE_NAME;
    public static final Uri CONTENT_URI = WorkoutPlanProviderContract.CONTENT_URI;

    /**
     * Match codes returned by sURIMatcher; each method switches on them and throws for any code it
     * does not handle, NO_MATCH included.
     */
    private static final int SCOPED_CANONICAL_WORKOUT_PLAN_DIR = 0;
    private static final int USER_SCOPED_WORKOUT_PLAN_DIR = 1;
    private static final int WORKOUT_PLAN_DIR = 2;
    private static final int WORKOUT_PLAN_ID = 3;
    private static final int UNSYNCED_WORKOUT_PLAN_DIR = 4;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, WorkoutPlanProviderContract.SCOPED_CANONICAL_CONTENT_URI_PATTERN, SCOPED_CANONICAL_WORKOUT_PLAN_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutPlanProviderContract.USER_SCOPED_CONTENT_URI_PATTERN, USER_SCOPED_WORKOUT_PLAN_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutPlanProviderContract.CONTENT_URI_PATTERN, WORKOUT_PLAN_DIR);
        sURIMatcher.addURI(AUTHORITY, WorkoutPlanProviderContract.UNSYNCED_CONTENT_URI_PATTERN, UNSYNCED_WORKOUT_PLAN_DIR);
        // Registered after the unsynced pattern because UriMatcher takes the first child added
        // that matches a segment, so workout_plans/unsynced hits the literal "unsynced" entry
        // before this wildcard can claim it as an id.
        sURIMatcher.addURI(AUTHORITY, WorkoutPlanProviderContract.CONTENT_ID_URI_PATTERN, WORKOUT_PLAN_ID);
    }

    private ProviderDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Each CRUD method opens its database from this helper when it runs, so onCreate must have
        // run first.
        mDbHelper = new ProviderDbHelper(getContext());

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sURIMatcher.match(uri);
        switch (match) {
            case WORKOUT_PLAN_DIR:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        // The returned item Uri is built from the caller-supplied _id, not from the row id that
        // insert reports, so values should carry the plan's _id for that Uri to name the new row.
        String id = values.getAsString("_id");
        // A failed insert returns null and notifies nobody.
        if (database.insert(TABLE_NAME, null, values) == -1) {
            return null;
        }
        Uri workoutUri = WorkoutPlanProviderContract.CONTENT_URI.buildUpon().appendPath(id).build();
        // Notifies the list Uri the call came in on, so cursors that query registered on it
        // refresh.
        getContext().getContentResolver().notifyChange(uri, null);

        // Then one scoped list is notified: the owner's list when user_id is present and non-null,
        // otherwise the canonical list built from the values' age, category and subcategory, which
        // are the same keys query filters those Uris on.
        if (values.containsKey(WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID) && values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID) != null) {
            getContext().getContentResolver().notifyChange(WorkoutPlanProviderContract.buildUserScopedUri(values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID)), null);
        } else {
            getContext().getContentResolver().notifyChange(WorkoutPlanProviderContract.buildScopedCanonicalUri(values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable.AGE),
                    values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable.CATEGORY),
                    values.getAsString(WorkoutPlanProviderContract.WorkoutPlanTable.SUBCATEGORY)), null);
        }

        return workoutUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sURIMatcher.match(uri);
        switch (match) {
            case WORKOUT_PLAN_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsDeleted;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The plan id is the Uri's last segment, escaped as an SQL literal. A caller selection is
        // wrapped in parentheses and ANDed on, so an OR inside it cannot reach rows with other
        // ids, and its ? placeholders bind to selectionArgs.
        String workoutPlanId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
            rowsDeleted = db.delete(TABLE_NAME, "_id=" + DatabaseUtils.sqlEscapeString(workoutPlanId), null);
        } else {
            rowsDeleted = db.delete(TABLE_NAME,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutPlanId) + " and (" + selection + ")",
                    selectionArgs);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sURIMatcher.match(uri);
        switch (match) {
            case WORKOUT_PLAN_ID:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsUpdated;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Same id-plus-parenthesized-selection scheme as delete; the count is 0 when the id is
        // absent or the selection excludes the row.
        String workoutPlanId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(selection)) {
            rowsUpdated = db.update(TABLE_NAME, values, "_id=" + DatabaseUtils.sqlEscapeString(workoutPlanId), null);
        } else {
            rowsUpdated = db.update(TABLE_NAME,
                    values,
                    "_id=" + DatabaseUtils.sqlEscapeString(workoutPlanId) + " and (" + selection + ")",
                    selectionArgs);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // The list notified is the one the plan belongs to after the update, as insert picks it:
        // the owner's list, or the canonical list named by the row's age, category and
        // subcategory. An update that changes those fields refreshes the new list, not the old one.
        Cursor cursor = db.query(TABLE_NAME, new String[] {WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID,
                WorkoutPlanProviderContract.WorkoutPlanTable.AGE, WorkoutPlanProviderContract.WorkoutPlanTable.CATEGORY,
                WorkoutPlanProviderContract.WorkoutPlanTable.SUBCATEGORY}, "_id=?", new String[] {workoutPlanId}, null, null, null);
        // The row is re-read by id alone, ignoring the caller's selection, and nothing more is
        // notified if no row has that id. Column 0 is user_id and columns 1 to 3 are age, category
        // and subcategory, in projection order.
        if (cursor.moveToFirst()) {
            getContext().getContentResolver().notifyChange(cursor.getString(0) != null
                    ? WorkoutPlanProviderContract.buildUserScopedUri(cursor.getString(0))
                    : WorkoutPlanProviderContract.buildScopedCanonicalUri(cursor.getString(1), cursor.getString(2), cursor.getString(3)), null);
        }
        cursor.close();

        return rowsUpdated;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int match = sURIMatcher.match(uri);
        // Each branch sets the table expression and a fixed WHERE, which SQLiteQueryBuilder ANDs
        // with the caller's selection when the query is built.
        switch (match) {
            case USER_SCOPED_WORKOUT_PLAN_DIR:
                // For users/{userId}/workout_plans the user id is segment 1, so segments [users,
                // u7, workout_plans] filter on user_id='u7'; plans with a non-null _deleted_at are
                // left out.
                List<String> userPathSegments = uri.getPathSegments();
                queryBuilder.appendWhere(WorkoutPlanProviderContract.WorkoutPlanTable.USER_ID + "=" + DatabaseUtils.sqlEscapeString(userPathSegments.get(1)));
                queryBuilder.appendWhere(" AND _deleted_at IS NULL");
                queryBuilder.setTables(TABLE_NAME + " " + WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS);
                break;
            case SCOPED_CANONICAL_WORKOUT_PLAN_DIR:
                // For workout_plans/canonical/{age}/{category}/{subcategory} the keys are segments
                // 2 to 4, so [workout_plans, canonical, A, B, C] gives age='A' AND category='B'
                // AND subcategory='C'.
                List<String> canonicalPathSegments = uri.getPathSegments();
                queryBuilder.appendWhere(WorkoutPlanProviderContract.WorkoutPlanTable.AGE + "=" + DatabaseUtils.sqlEscapeString(canonicalPathSegments.get(2)));
                queryBuilder.appendWhere(" AND " + WorkoutPlanProviderContract.WorkoutPlanTable.CATEGORY + "=" + DatabaseUtils.sqlEscapeString(canonicalPathSegments.get(3)));
                queryBuilder.appendWhere(" AND " + WorkoutPlanProviderContract.WorkoutPlanTable.SUBCATEGORY + "=" + DatabaseUtils.sqlEscapeString(canonicalPathSegments.get(4)));
                queryBuilder.appendWhere(" AND _deleted_at IS NULL");
                queryBuilder.setTables(TABLE_NAME + " " + WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS);
                break;
            case WORKOUT_PLAN_ID:
                // The single-plan form outer-joins bookmarks whose _deleted_at is null. A plan
                // with no such bookmark still comes back as one row with null bookmark columns,
                // and otherwise there is one row per bookmark.
                queryBuilder.appendWhere(WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS + "._id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                queryBuilder.appendWhere(" AND " + WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS + "._deleted_at IS NULL");
                queryBuilder.setTables(TABLE_NAME + " " + WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS +
                        " LEFT OUTER JOIN bookmarks b ON b.workout_plan_id=" +
                        WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS + "._id AND b._deleted_at IS NULL");
                break;
            case UNSYNCED_WORKOUT_PLAN_DIR:
                // Selects rows whose _status is 'failed_sync', with no _deleted_at filter.
                queryBuilder.appendWhere("_status='failed_sync'");
                queryBuilder.setTables(TABLE_NAME + " " + WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Qualify plain column names with the workout plan table alias
        if (projection != null) {
            for (int i = 0; i < projection.length; ++i) {
                // Rewrites the caller's array in place. A bare name such as "name" becomes
                // "wp.name", while "b._id" or "b._id AS bookmark_id" matches the pattern and is
                // kept as written, which keeps names present in both joined tables from being
                // ambiguous.
                projection[i] = projection[i].matches("\\w+\\.\\w+( AS \\w+)?") ? projection[i] :
                        WorkoutPlanProviderContract.WorkoutPlanTable.TABLE_ALIAS + "." + projection[i];
            }
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the Uri it was queried with, so a write that notifies that Uri makes
        // it reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        String contentType;
        // The list forms give the dir MIME type and a single plan id gives the item type; any
        // other code throws.
        switch (sURIMatcher.match(uri)) {
            case USER_SCOPED_WORKOUT_PLAN_DIR:
            case SCOPED_CANONICAL_WORKOUT_PLAN_DIR:
            case WORKOUT_PLAN_DIR:
                contentType = CONTENT_TYPE;
                break;
            case WORKOUT_PLAN_ID:
                contentType = CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return contentType;
    }
}
