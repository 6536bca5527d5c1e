/*
 * Serves bookmark rows through a content provider backed by the SQLite database from
 * ProviderDbHelper, which onCreate builds and every operation then opens. Each call first maps its
 * URI through the static UriMatcher to a match code and throws IllegalArgumentException for any
 * code that operation does not handle. Writes go to the bookmarks table and then notify both the
 * request URI and the URI of the bookmark's workout plan, so observers of that plan hear of the
 * change too. Queries join bookmarks to workout_plans for the full list and a single item, and
 * read the bookmarks table alone for the failed-sync and failed-delete lists.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Insert takes only the collection URI, update and delete take only a single-item URI, and query
 * accepts all four match codes.
 */
public class BookmarkProvider extends ContentProvider {


    public static final String AUTHORITY = BookmarkProviderContract.AUTHORITY;


    public static final Uri CONTENT_URI = BookmarkProviderContract.CONTENT_URI;

    /**
     * getType returns the dir type for the full, unsynced and undeleted lists and the item type
     * for a single bookmark.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/bookmarks";
    public static final String CONTENT_ITEM_TYPE ="vnd.android.cursor.item/bookmarks";


    public static final String TABLE_NAME = BookmarkProviderContract.BookmarkTable.TABLE_NAME;
    public static final String BOOKMARK_TABLE_ALIAS = BookmarkProviderContract.BookmarkTable.TABLE_ALIAS;
    /**
     * Alias for workout_plans in the join built by query; BOOKMARK_TABLE_ALIAS names the bookmarks
     * side of the same join.
     */
    public static final String WORKOUT_PLAN_TABLE_ALIAS = "wp";

    /**
     * Match codes returned by sURIMatcher; every switch in this class branches on them.
     */
    private static final int BOOKMARK_DIR = 0;
    private static final int BOOKMARK_ID = 1;
    private static final int UNSYNCED_BOOKMARK_DIR = 2;
    private static final int UNDELETED_BOOKMARK_DIR = 3;

    /**
     * The root is NO_MATCH, so a URI matching no registered path yields that code and reaches the
     * default branch, which throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, TABLE_NAME,                    BOOKMARK_DIR);
        // the fixed paths go before the wildcard, the first matching path wins
        sURIMatcher.addURI(AUTHORITY, BookmarkProviderContract.UNSYNCED_CONTENT_URI_PATTERN,   UNSYNCED_BOOKMARK_DIR);
        sURIMatcher.addURI(AUTHORITY, BookmarkProviderContract.UNDELETED_CONTENT_URI_PATTERN,   UNDELETED_BOOKMARK_DIR);
        sURIMatcher.addURI(AUTHORITY, BookmarkProviderContract.CONTENT_ID_URI_PATTERN,   BOOKMARK_ID);
    }


    /**
     * Set in onCreate; each call fetches a readable or writable database from it when it runs.
     */
    private ProviderDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB;
        String workoutPlanID;

        switch (uriType) {
            case BOOKMARK_DIR:
                sqlDB = mDbHelper.getWritableDatabase();
                // The plan id comes from the values being inserted, and it is what the plan URI
                // below is built from.
                workoutPlanID = values.getAsString(BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID);
                sqlDB.insert(TABLE_NAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // For a plan id of 12 this is WorkoutPlanProvider.CONTENT_URI with the segment 12
        // appended.
        final Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanID).build();
        // Both the bookmark URI and the plan URI are notified, so observers of either see the new
        // bookmark.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(workoutPlanUri, null);
        return workoutPlanUri;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB;
        int rowsAffected;
        switch (uriType) {
            case BOOKMARK_ID:
                sqlDB = mDbHelper.getWritableDatabase();
                String id = uri.getLastPathSegment();
                // Reads the plan id before deleting, because once the row is gone the plan URI
                // can't be built. A bookmark that isn't there deletes nothing.
                SQLiteQueryBuilder query = new SQLiteQueryBuilder();
                query.appendWhere(BaseColumns._ID + "=");
                query.appendWhereEscapeString(id);
                query.setTables(BookmarkProviderContract.BookmarkTable.TABLE_NAME);
                Cursor cursor = query.query(sqlDB, new String[] {BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID}, null, null, null, null, null);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return 0;
                }
                String workoutPlanID = cursor.getString(0);
                cursor.close();
                // With no extra selection only the id filters; sqlEscapeString quotes it, so a URI
                // ending in 5 deletes where _id='5'.
                if (TextUtils.isEmpty(selection)) {
                    rowsAffected = sqlDB.delete(TABLE_NAME,
                            BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id),
                            null);
                } else {
                    // A caller selection is ANDed in parentheses, e.g. _id='5' and (_status=?),
                    // with selectionArgs bound to its placeholders.
                    rowsAffected = sqlDB.delete(TABLE_NAME,
                            BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id)
                            + " and (" + selection + ")", selectionArgs);
                }
                final Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanID).build();
                // Notifications are sent whenever the id existed beforehand, even when the extra
                // selection left the row in place and the count is 0.
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(workoutPlanUri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB;
        int rowsAffected;
        switch (uriType) {
            case BOOKMARK_ID:
                sqlDB = mDbHelper.getWritableDatabase();
                String id = uri.getLastPathSegment();
                SQLiteQueryBuilder query = new SQLiteQueryBuilder();
                query.appendWhere(BaseColumns._ID + "=");
                query.appendWhereEscapeString(id);
                query.setTables(BookmarkProviderContract.BookmarkTable.TABLE_NAME);
                // The plan id is read before the update, so if values changes workout_plan_id the
                // plan notified below is the one the row pointed to before.
                Cursor cursor = query.query(sqlDB, new String[] {BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID}, null, null, null, null, null);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return 0;
                }
                String workoutPlanID = cursor.getString(0);
                cursor.close();
                if (TextUtils.isEmpty(selection)) {
                    rowsAffected = sqlDB.update(TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id),
                            null);
                } else {
                    rowsAffected = sqlDB.update(TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id)
                                    + " and ("
                                    + selection + ")", selectionArgs);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                final Uri workoutPlanUri = WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(workoutPlanID).build();
                getContext().getContentResolver().notifyChange(workoutPlanUri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowsAffected;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase sqlDB;
        Cursor cursor;
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case BOOKMARK_DIR:
                // The full list leaves out bookmarks marked pending_delete or carrying a
                // _deleted_at value.
                query.appendWhere(BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable._STATUS +
                        "!='pending_delete'");
                query.appendWhere(" AND " + BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable._STATUS +
                        "!='pending_delete'");
                query.appendWhere(" AND " + BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable._DELETED_AT + " IS NULL");
                // The inner join drops any bookmark whose workout_plan_id has no matching
                // workout_plans row, and lets callers select plan columns as wp.column.
                query.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS + " INNER JOIN workout_plans "
                        + WORKOUT_PLAN_TABLE_ALIAS +
                        " ON " + WORKOUT_PLAN_TABLE_ALIAS + "." +
                        BaseColumns._ID +
                        "=" + BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID);
                break;
            case BOOKMARK_ID:
                // A single bookmark is found by id with no status or deleted filter, so
                // pending-delete rows are still returned here.
                query.appendWhere(BOOKMARK_TABLE_ALIAS + "." +
                        BaseColumns._ID + "=");
                query.appendWhereEscapeString(uri.getLastPathSegment());
                query.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS + " INNER JOIN workout_plans "
                        + WORKOUT_PLAN_TABLE_ALIAS +
                        " ON " + WORKOUT_PLAN_TABLE_ALIAS + "." +
                        BaseColumns._ID +
                        "=" + BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable.WORKOUT_PLAN_ID);
                break;
            case UNSYNCED_BOOKMARK_DIR:
                // Bookmarks whose sync failed, read from the bookmarks table alone without the
                // plan join, so wp columns can't be selected in this case.
                query.appendWhere(BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable._STATUS +
                        "='failed_sync'");
                query.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS);
                break;
            case UNDELETED_BOOKMARK_DIR:
                // Likewise for bookmarks whose delete failed.
                query.appendWhere(BOOKMARK_TABLE_ALIAS + "." +
                        BookmarkProviderContract.BookmarkTable._STATUS +
                        "='failed_delete'");
                query.setTables(TABLE_NAME + " " + BOOKMARK_TABLE_ALIAS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }



        // Any entry not already in alias.column form gets the bookmark alias, e.g. _id becomes
        // b._id while wp.name stays, so bare names refer to the bookmarks table; the caller's
        // array is changed in place.
        if (projection != null) {
            for (int i = 0; i < projection.length; i++) {
                if (!projection[i].matches("\\w+\\.\\w+"))
                    projection[i] = BOOKMARK_TABLE_ALIAS + "." + projection[i];
            }
        }

        sqlDB = mDbHelper.getReadableDatabase();
        // Grouping and having are null; sortOrder is passed through as given.
        cursor = query.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, so a notifyChange on that URI reaches the
        // cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }




    @Override
    public final String getType(Uri uri) {
        String returnValue;
        switch (sURIMatcher.match(uri)) {
            case BOOKMARK_DIR:
            case UNSYNCED_BOOKMARK_DIR:
            case UNDELETED_BOOKMARK_DIR:
                returnValue = CONTENT_TYPE;
                break;
            case BOOKMARK_ID:
                returnValue = CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return returnValue;
    }
}
