/*
 * Content provider for allocation rows, stored in an SQLite table opened through ProviderDbHelper.
 * A UriMatcher sorts URIs into three shapes: the whole collection, one allocation by id, and the
 * allocations of one workout plan. Inserts are accepted only on the collection URI, updates and
 * deletes only on a single-id URI, and queries on all three. Every query hides rows whose
 * "_deleted_at" is set. Writes notify observers of the URI they were given, and query cursors
 * register for notifications on their own URI.
 */
package com.zaldelin.pure_sweat.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class AllocationProvider extends ContentProvider
{
    /**
     * Created in onCreate and used for every read and write below.
     */
    private ProviderDbHelper mDbHelper;

    public static final String AUTHORITY =
            AllocationProviderContract.AUTHORITY;

    public static final String TABLE_NAME =
            AllocationProviderContract.TABLE_NAME;

    public static final Uri CONTENT_URI =
            AllocationProviderContract.CONTENT_URI;

    /**
     * MIME types returned by getType: the directory type for the collection and plan-scoped URIs,
     * the item type for single-id URIs.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;

    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;

    /**
     * Match codes that UriMatcher returns for each URI shape; any other URI yields NO_MATCH and
     * reaches the default branches, which throw.
     */
    private static final int ALLOCATION_DIR = 0;
    private static final int SCOPED_ALLOCATION_DIR = 1;
    private static final int ALLOCATION_ID = 2;


    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static
    {
        sURIMatcher.addURI(AUTHORITY,
                AllocationProviderContract.SCOPED_CONTENT_URI_PATTERN,
                SCOPED_ALLOCATION_DIR);

        sURIMatcher.addURI(AUTHORITY,
                AllocationProviderContract.CONTENT_URI_PATTERN,
                ALLOCATION_DIR);

        sURIMatcher.addURI(AUTHORITY,
                AllocationProviderContract.CONTENT_ID_URI_PATTERN,
                ALLOCATION_ID);
    }

    @Override
    public boolean onCreate()
    {
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            case ALLOCATION_DIR:
                SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
                String id = values.getAsString("_id");
                sqlDB.insert(AllocationProviderContract.TABLE_NAME, null, values);

                Uri insertUri = AllocationProviderContract.CONTENT_URI.buildUpon()
                        .appendPath(id).build();
                // Observers of the collection URI are notified after the insert.
                getContext().getContentResolver().notifyChange(uri, null);

                return insertUri;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;

        switch (uriType) {
            case ALLOCATION_ID:
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                String id = uri.getLastPathSegment();
                // The id is quoted with sqlEscapeString; any extra selection is ANDed in
                // parentheses so an OR inside it cannot reach other ids, e.g. id "a1" with "pos>2"
                // gives "_id='a1' and (pos>2)".
                if (TextUtils.isEmpty(selection)) {
                    // Removes the row itself; it does not set "_deleted_at".
                    rowsDeleted = db.delete(AllocationProviderContract.TABLE_NAME,
                            "_id=" + DatabaseUtils.sqlEscapeString(id),
                            null);
                } else {
                    rowsDeleted = db.delete(AllocationProviderContract.TABLE_NAME,
                            "_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Notifies observers even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {

        int uriType = sURIMatcher.match(uri);
        int rowsUpdated = 0;

        switch (uriType) {
            case ALLOCATION_ID:
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                String id = uri.getLastPathSegment();
                // Same id-plus-parenthesised-selection scheme as delete, so an update can only
                // touch the row named in the URI.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(AllocationProviderContract.TABLE_NAME,
                            values, "_id=" + DatabaseUtils.sqlEscapeString(id), null);
                } else {
                    rowsUpdated = db.update(AllocationProviderContract.TABLE_NAME, values,
                            "_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            case SCOPED_ALLOCATION_DIR:
                // For a URI such as workout_plans/7/allocations the segments are [workout_plans,
                // 7, allocations], so get(1) is the plan id "7" and the clause becomes
                // "_deleted_at IS NULL AND workout_plan_id='7'".
                List<String> pathSegments = uri.getPathSegments();
                queryBuilder.appendWhere(AllocationProviderContract.AllocationTable._DELETED_AT
                        + " IS NULL");
                // appendWhere concatenates text with no separator, hence the explicit " AND ".
                queryBuilder.appendWhere(" AND " +
                        AllocationProviderContract.AllocationTable.WORKOUT_PLAN_ID
                        + "=");
                queryBuilder.appendWhereEscapeString(pathSegments.get(1));
                break;
            case ALLOCATION_DIR:
                queryBuilder.appendWhere(AllocationProviderContract.AllocationTable._DELETED_AT
                        + " IS NULL");
                break;
            // Soft-deleted rows are excluded even when fetched by id, so a row with "_deleted_at"
            // set looks absent to callers.
            case ALLOCATION_ID:
                queryBuilder.appendWhere(AllocationProviderContract.AllocationTable._ID
                        + "=");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                queryBuilder.appendWhere(" AND " +
                        AllocationProviderContract.AllocationTable._DELETED_AT
                        + " IS NULL");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        queryBuilder.setTables(AllocationProviderContract.TABLE_NAME);
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        // SQLiteQueryBuilder ANDs the caller's selection with the clauses appended above, so
        // callers can narrow results but cannot reveal deleted rows.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null,
                sortOrder);

        // Lets the cursor's observers hear notifyChange calls made for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public final String getType(Uri uri)
    {
        switch (sURIMatcher.match(uri)) {
            case ALLOCATION_DIR:
            case SCOPED_ALLOCATION_DIR:
                return CONTENT_TYPE;
            case ALLOCATION_ID:
                return CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
