/*
 * Serves the runs table as a content provider: runs are inserted through the bare runs URI,
 * changed or removed by id, and listed either per workout or per drill. The two scoped listings
 * join runs with drills, and also with workouts for the per-workout case. They set their own sort
 * order and rewrite the projection so that run columns are named through the r alias. Reads and
 * writes go through a ProviderDbHelper on the shared database, and each write notifies the URI it
 * was called with.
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

public class RunProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.runs";
	public static final String TABLE_NAME = "runs";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;
	public static final Uri CONTENT_URI = RunProviderContract.CONTENT_URI;
	/**
	 * Aliases used in the joined queries. The drills table is aliased d directly in each join
	 * string.
	 */
	public static final String RUN_TABLE_ALIAS = "r";
	public static final String WORKOUT_TABLE_ALIAS = "w";
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int SCOPED_RUN_DIR = 0;
	private static final int DRILL_SCOPED_RUN_DIR = 1;
	/**
	 * The bare runs path is accepted only by insert and getType; query, update and delete throw
	 * for it.
	 */
	private static final int RUN_DIR = 2;
	private static final int RUN_ID = 3;
	private ProviderDbHelper mDbHelper;

	static {
	    // For workouts/42/runs, segment 1, "42", is the workout id. drills/7/runs likewise gives
	    // the drill id.
	    sURIMatcher.addURI(AUTHORITY, "workouts/*/runs", SCOPED_RUN_DIR);
	    sURIMatcher.addURI(AUTHORITY, "drills/*/runs", DRILL_SCOPED_RUN_DIR);
	    sURIMatcher.addURI(AUTHORITY, "runs", RUN_DIR);
	    sURIMatcher.addURI(AUTHORITY, "runs/*", RUN_ID);
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new ProviderDbHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    int uriType = sURIMatcher.match(uri);

        switch (uriType) {
        	case RUN_DIR:
        		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        		// The id is read from the values rather than assigned by SQLite, because _id is a
        		// TEXT column that the caller fills in. It becomes the last segment of the
        		// returned URI.
        		String id = values.getAsString("_id");
        		// A failed insert returns null before any notification, so observers hear only
        		// about rows that were written.
        		if (db.insert(TABLE_NAME, null, values) == -1) {
        			return null;
        		}
        		
        		Uri runUri = CONTENT_URI.buildUpon().appendPath(id).build();
        		
        		getContext().getContentResolver().notifyChange(uri, null);
        		// Also notifies observers of the workout's runs and of the completed-drill URI, so
        		// cursors registered there requery after a run is added.
        		getContext().getContentResolver().notifyChange(
        				RunProviderContract.buildScopedUri(values.getAsString("workout_id")), null);
        		getContext().getContentResolver().notifyChange(DrillProviderContract.COMPLETED_CONTENT_URI, null);
        		
        		return runUri;

    		default:
    			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;
        String id;

        switch (uriType) {
        	case RUN_ID:
        		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        		id = uri.getLastPathSegment();
	
    			// With no caller selection, only the id matches. Otherwise the selection is put in
    			// parentheses and joined with AND, so the id match always applies.
    			if (TextUtils.isEmpty(selection)) {
    				rowsDeleted = db.delete(TABLE_NAME, 
    						"_id=" + DatabaseUtils.sqlEscapeString(id), 
    						null);
    			} else {
    				rowsDeleted = db.delete(TABLE_NAME, 
    						"_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")", 
    						selectionArgs);
    			}
    			
				// Only the run's own URI is notified here, whereas insert also notifies the
				// workout and completed-drill URIs.
				getContext().getContentResolver().notifyChange(uri, null);
				
        		break;

    		default:
    			throw new IllegalArgumentException("Unknown URI: " + uri);	    				        			
        }
        
        return rowsDeleted;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    int uriType = sURIMatcher.match(uri);
        int rowsUpdated = 0;
        String id;

        switch (uriType) {
        	case RUN_ID:
        		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        		id = uri.getLastPathSegment();
	
    			// Uses the same id filter as delete. The values may change workout_id, and only
    			// this run's URI is notified.
    			if (TextUtils.isEmpty(selection)) {
    				rowsUpdated = db.update(TABLE_NAME, values,
    						"_id=" + DatabaseUtils.sqlEscapeString(id),
    						null);
    			} else {
    				rowsUpdated = db.update(TABLE_NAME, values,
    						"_id=" + DatabaseUtils.sqlEscapeString(id) + " and (" + selection + ")",
    						selectionArgs);
    			}
					        				        				
				getContext().getContentResolver().notifyChange(uri, null);
				
        		break;

    		default:
    			throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        
        return rowsUpdated;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	    int uriType = sURIMatcher.match(uri);
	    
	    switch (uriType) {
	    	case SCOPED_RUN_DIR:
                List<String> segs = uri.getPathSegments();
                String workoutId = segs.get(1);
                
                // Filters on the workout alias w. The inner joins drop any run whose workout or
                // drill row is missing.
                queryBuilder.appendWhere(WORKOUT_TABLE_ALIAS + "._id=" + DatabaseUtils.sqlEscapeString(workoutId));
                queryBuilder.setTables("runs " + RUN_TABLE_ALIAS + " INNER JOIN " + 
                		"workouts " + WORKOUT_TABLE_ALIAS + " ON " + 
                		WORKOUT_TABLE_ALIAS + "._id" +
                		"=" + RUN_TABLE_ALIAS + ".workout_id" + " INNER JOIN " +
                		"drills d" + " ON " +
                		RUN_TABLE_ALIAS + ".drill_id" +
                		"=" + "d._id");

                // The caller's sortOrder is replaced: runs are grouped by drill category, then
                // ordered by start time within each category.
                sortOrder = "d.category ASC, " + RUN_TABLE_ALIAS + ".started_at ASC";

                // Qualify bare column names with the runs alias to avoid ambiguity in the join
                projection = projection.clone();
                for (int i = 0; i < projection.length; i++) {
                	// projection must be non-null here, and a copy of it is changed, so the
                	// caller's array stays as it was. For example, {"_id", "d.name"} becomes
                	// {"r._id", "d.name"}. Anything not of the form word.word, such as an
                	// expression, is prefixed too.
                	if (!projection[i].matches("\\w+\\.\\w+")) {
                		projection[i] = RUN_TABLE_ALIAS + "." + projection[i];
                	}
                }

	    		break;
	    	case DRILL_SCOPED_RUN_DIR:
                segs = uri.getPathSegments();
                String drillId = segs.get(1);
                
                // Filters on the drill alias d. Workouts are not joined here, so the projection
                // and selection can refer only to r and d.
                queryBuilder.appendWhere("d._id=" + DatabaseUtils.sqlEscapeString(drillId));
                queryBuilder.setTables("runs " + RUN_TABLE_ALIAS + " INNER JOIN " + 
                		"drills d" + " ON " +
                		"d._id" +
                		"=" + RUN_TABLE_ALIAS + ".drill_id");

                // Ordered by finish time, oldest first, replacing any order from the caller.
                sortOrder = RUN_TABLE_ALIAS + ".finished_at ASC";

                projection = projection.clone();
                for (int i = 0; i < projection.length; i++) {
                	// Same qualification of a copy as the workout case, and projection must not be
                	// null here either.
                	if (!projection[i].matches("\\w+\\.\\w+")) {
                		projection[i] = RUN_TABLE_ALIAS + "." + projection[i];
                	}
                }

	    		break;
	    	case RUN_ID:
	    		String resourceId = uri.getLastPathSegment();
	    		// Uses the plain table without aliases, so the caller's projection and sortOrder
	    		// are used as given.
	    		queryBuilder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(resourceId));
	    		
	    		queryBuilder.setTables(TABLE_NAME);

	    		break;
	    	default:
	    		throw new IllegalArgumentException("Unknown URI: " + uri);	
		}
	    
	    SQLiteDatabase db = mDbHelper.getReadableDatabase();
	    // Only the projection is rewritten. In the join cases the caller's selection, which is
	    // added after the appended filter with AND, must qualify ambiguous columns such as _id
	    // itself.
	    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    // The cursor is registered on the requested URI and its descendants. For a scoped listing
	    // that is the workouts/.../runs or drills/.../runs URI, not a single run's URI.
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);

	    return cursor;
	}

	@Override
	public final String getType(Uri uri)
	{
		String type = "";
		
		// Both scoped listings and the bare runs path report vnd.android.cursor.dir/runs, and a
		// single run reports vnd.android.cursor.item/runs.
		switch(sURIMatcher.match(uri))
		{
		case SCOPED_RUN_DIR:
		case DRILL_SCOPED_RUN_DIR:
			type = CONTENT_TYPE;
			break;
		case RUN_DIR:
			type = CONTENT_TYPE;
			break;
		case RUN_ID:
			type = CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		return type;
	}
}
