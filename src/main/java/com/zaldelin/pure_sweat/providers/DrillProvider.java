/*
 * Serves drills from the SQLite database opened through ProviderDbHelper, mapping each request URI
 * through a static UriMatcher and throwing IllegalArgumentException for URIs an operation does not
 * support. Queries cover drills allocated to one workout plan, drills that have runs, the distinct
 * categories, drills in one category and a single drill, each hiding rows with a _deleted_at
 * value. Insert, update and delete write the drills table, then notify the request URI and,
 * through updateResolversForDrillId, each plan-scoped drill list whose allocations reference the
 * drill; insert and update also notify the category lists.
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

import java.util.List;

/**
 * Insert accepts only the drills collection URI, update and delete only a single-drill URI, and
 * query every match code except the bare collection.
 */
public class DrillProvider extends ContentProvider {

    /**
     * CATEGORY_DRILL_DIR: Matches all drills for a category
     * DRILL_ID: Matches a drill ID passed through the URI
     *   use getLastPathSegment() to only get the id of the drill
     */
    private static final int SCOPED_DRILL_DIR = 0;
    /**
     * COMPLETED_DRILL_DIR stands for drills/completed and CATEGORIES_DRILL_DIR for the bare
     * categories path.
     */
    private static final int COMPLETED_DRILL_DIR = 1;
    private static final int CATEGORIES_DRILL_DIR = 2;
    private static final int CATEGORY_DRILL_DIR  = 3;
    private static final int DRILL_DIR = 4;
    private static final int DRILL_ID = 5;

    public static final String AUTHORITY = DrillProviderContract.AUTHORITY;

    public static final Uri CONTENT_URI = DrillProviderContract.CONTENT_URI;

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/drills";
    public static final String CONTENT_ITEM_TYPE ="vnd.android.cursor.item/drills";


    public static final String TABLE_NAME = DrillProviderContract.DrillTable.TABLE_NAME;
    /**
     * Aliases used in the joins built by query: d for drills and a for allocations; the runs join
     * writes r directly.
     */
    public static final String DRILL_TABLE_ALIAS = "d";
    public static final String ALLOCATION_TABLE_ALIAS = "a";

    /**
     * COMPLETED_CONTENT_URI_PATTERN is registered before CONTENT_ID_URI_PATTERN, whose wildcard
     * would also match drills/completed; UriMatcher takes the first matching child in registration
     * order.
     */
    private static final UriMatcher sURIMatcher= new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, DrillProviderContract.SCOPED_CONTENT_URI_PATTERN, SCOPED_DRILL_DIR);
        sURIMatcher.addURI(AUTHORITY, DrillProviderContract.COMPLETED_CONTENT_URI_PATTERN, COMPLETED_DRILL_DIR);
        sURIMatcher.addURI(AUTHORITY, DrillProviderContract.CATEGORIES_CONTENT_URI_PATTERN, CATEGORIES_DRILL_DIR);
        sURIMatcher.addURI(AUTHORITY, DrillProviderContract.CATEGORIES_SCOPED_CONTENT_URI_PATTERN, CATEGORY_DRILL_DIR);
        sURIMatcher.addURI(AUTHORITY, DrillProviderContract.CONTENT_URI_PATTERN, DRILL_DIR);
        sURIMatcher.addURI(AUTHORITY, DrillProviderContract.CONTENT_ID_URI_PATTERN, DRILL_ID);
    }


    /**
     * Created in onCreate and used by every operation and by updateResolversForDrillId.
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
        String id;

        switch (uriType) {
            case SCOPED_DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case CATEGORY_DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case DRILL_DIR:
                sqlDB = mDbHelper.getWritableDatabase();
                id = values.getAsString(BaseColumns._ID);
                sqlDB.insert(TABLE_NAME, null, values);
                break;
            case DRILL_ID:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        final Uri drillUri = DrillProviderContract.CONTENT_URI.buildUpon().appendPath(id).build();
        final Uri categoryUri = DrillProviderContract.CATEGORIES_CONTENT_URI;
        // The scoped list notified is the one for the category in values, e.g. Cardio gives
        // categories/Cardio/drills.
        final Uri scopedCategoryUri = DrillProviderContract.buildCategoryScopedUri(
                values.getAsString(DrillProviderContract.DrillTable.CATEGORY));

        getContext().getContentResolver().notifyChange(uri, null);
        // The categories list is notified too, since a new drill can add a value to the distinct
        // categories that query returns.
        getContext().getContentResolver().notifyChange(categoryUri, null);
        getContext().getContentResolver().notifyChange(scopedCategoryUri, null);

        // find all scoped uris for a drill, and  notify each of them
        updateResolversForDrillId(id);

        return drillUri;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB;
        int rowsAffected;
        String id;
        switch (uriType) {
            case SCOPED_DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case CATEGORY_DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case DRILL_ID:
                sqlDB = mDbHelper.getWritableDatabase();
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // sqlEscapeString quotes the id, so a URI ending in 42 deletes where _id='42'.
                    rowsAffected = sqlDB.delete(TABLE_NAME,
                            BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id),
                            null);
                } else {
                    rowsAffected = sqlDB.delete(TABLE_NAME,
                            BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(id)
                                    + " and (" + selection + ")", selectionArgs);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                // Notifies the drill list of each plan whose allocations rows reference this id,
                // as read after the delete has run.
                updateResolversForDrillId(id);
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
        String id;
        switch (uriType) {
            case SCOPED_DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case CATEGORY_DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case DRILL_ID:
                sqlDB = mDbHelper.getWritableDatabase();
                id = uri.getLastPathSegment();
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

                final Uri categoryUri = DrillProviderContract.CATEGORIES_CONTENT_URI;
                // The category comes from values, not the stored row; when values sets no
                // category, getAsString gives null and Java string concatenation turns that into
                // the segment null.
                final Uri scopedCategoryUri = DrillProviderContract.buildCategoryScopedUri(
                        values.getAsString(DrillProviderContract.DrillTable.CATEGORY));

                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(categoryUri, null);
                getContext().getContentResolver().notifyChange(scopedCategoryUri, null);

                // find all scoped uris for a drill, and  notify each of them
                updateResolversForDrillId(id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return rowsAffected;
    }

    @SuppressWarnings("DuplicateBranchesInSwitch")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase sqlDB;
        Cursor cursor;
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);
        // For the scoped patterns index 1 is the wildcard segment: the plan id in
        // workout_plans/7/drills or the category in categories/Cardio/drills.
        List<String> segs = uri.getPathSegments();
        switch (uriType) {
            case SCOPED_DRILL_DIR:
                // Drills allocated to the plan named in segment 1, reached through the allocations
                // join and excluding soft-deleted drills.
                query.appendWhere(ALLOCATION_TABLE_ALIAS + "." +
                        AllocationProviderContract.AllocationTable.WORKOUT_PLAN_ID + "=");
                query.appendWhereEscapeString(segs.get(1));
                query.appendWhere(" AND " + DRILL_TABLE_ALIAS + "." +
                        DrillProviderContract.DrillTable._DELETED_AT + " IS NULL");
                // The caller's sortOrder is replaced, so drills come back in the allocations' pos
                // order.
                sortOrder = ALLOCATION_TABLE_ALIAS + "." +
                        AllocationProviderContract.AllocationTable.POS + " ASC";
                // A drill allocated to the same plan more than once appears once per allocation
                // row.
                query.setTables(TABLE_NAME + " " + DRILL_TABLE_ALIAS + " INNER JOIN allocations "
                        + ALLOCATION_TABLE_ALIAS +
                        " ON " + ALLOCATION_TABLE_ALIAS + "." +
                        AllocationProviderContract.AllocationTable.DRILL_ID +
                        "=" + DRILL_TABLE_ALIAS + "." +
                        BaseColumns._ID);
                // Bare column names get the d alias, e.g. name becomes d.name while a.pos stays,
                // so they refer to the drills table; this branch needs a non-null projection and
                // changes the caller's array in place.
                for (int i = 0; i < projection.length; i++) {
                    if (!projection[i].matches("\\w+\\.\\w+"))
                        projection[i] = DRILL_TABLE_ALIAS + "." + projection[i];
                }
                break;
            case COMPLETED_DRILL_DIR:
                // Drills with at least one row in runs; DISTINCT collapses the repeats the join
                // yields for drills with several runs, as long as only drill columns are
                // projected.
                query.appendWhere(DRILL_TABLE_ALIAS + "." +
                        DrillProviderContract.DrillTable._DELETED_AT + " IS NULL");
                query.setTables(TABLE_NAME + " " + DRILL_TABLE_ALIAS + " INNER JOIN runs r ON r."+
                        RunProviderContract.RunTable.DRILL_ID + "=" + DRILL_TABLE_ALIAS + "."
                        + BaseColumns._ID);
                query.setDistinct(true);
                // The caller's sortOrder is replaced by category order.
                sortOrder = DRILL_TABLE_ALIAS + "." + DrillProviderContract.DrillTable.CATEGORY + " ASC";
                for (int i = 0; i < projection.length; i++) {
                    if (!projection[i].matches("\\w+\\.\\w+"))
                        projection[i] = DRILL_TABLE_ALIAS + "." + projection[i];
                }
                break;
            case CATEGORIES_DRILL_DIR:
                // Distinct categories of non-deleted drills, each returned in a column named _id
                // as CursorAdapter requires, e.g. a row holding Cardio under _id; the caller's
                // projection is discarded.
                query.appendWhere(DrillProviderContract.DrillTable._DELETED_AT + " IS NULL");
                query.setTables(TABLE_NAME);
                query.setDistinct(true);
                projection = new String[]{DrillProviderContract.DrillTable.CATEGORY + " AS " + BaseColumns._ID};
                break;
            case CATEGORY_DRILL_DIR:
                // Non-deleted drills whose category equals segment 1, read from drills alone with
                // the caller's projection as given.
                query.appendWhere(DrillProviderContract.DrillTable.CATEGORY + "=");
                query.appendWhereEscapeString(segs.get(1));
                query.appendWhere(" AND " + DrillProviderContract.DrillTable._DELETED_AT + " IS NULL");
                query.setTables(TABLE_NAME);
                break;
            case DRILL_DIR:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            case DRILL_ID:
                // A single drill by id, returned only if it has no _deleted_at value.
                query.appendWhere(BaseColumns._ID + "=");
                query.appendWhereEscapeString(uri.getLastPathSegment());
                query.appendWhere(" AND " + DrillProviderContract.DrillTable._DELETED_AT + " IS NULL");
                query.setTables(TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        sqlDB = mDbHelper.getReadableDatabase();
        cursor = query.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, the same kinds of URI the write methods notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public final String getType(Uri uri) {
        String returnValue;
        switch (sURIMatcher.match(uri)) {
            case SCOPED_DRILL_DIR:
                returnValue =  CONTENT_TYPE;
                break;
            case COMPLETED_DRILL_DIR:
                returnValue =  CONTENT_TYPE;
                break;
            case CATEGORIES_DRILL_DIR:
            case CATEGORY_DRILL_DIR:
            case DRILL_DIR:
                returnValue =  CONTENT_TYPE;
                break;
            case DRILL_ID:
                returnValue =  CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return returnValue;
    }

    /**
     * Reads every allocations row for the drill and notifies that row's workout plan drill list,
     * built by buildScopedUri so it matches SCOPED_DRILL_DIR; a plan holding the drill in several
     * allocations is notified once per row.
     */
    private void updateResolversForDrillId(String drillId) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.appendWhere(AllocationProviderContract.AllocationTable.DRILL_ID + "=");
        query.appendWhereEscapeString(String.valueOf(drillId));
        query.setTables("allocations");
        SQLiteDatabase sqlDBr = mDbHelper.getReadableDatabase();
        Cursor cursor = query.query(sqlDBr, new String[]{"workout_plan_id"}, null, null, null, null, null);
        while(cursor.moveToNext()) {
            String workoutPlanId = cursor.getString(cursor.getColumnIndex("workout_plan_id"));
            final Uri workoutPlanUri = DrillProviderContract.buildScopedUri(workoutPlanId);
            getContext().getContentResolver().notifyChange(workoutPlanUri, null);
        }
        cursor.close();
    }
}
