/*
 * Exposes the sync queue table through a content provider, addressing entries by resource type and
 * resource id instead of a row id. Inserts, updates and deletes take only item URIs of the form
 * queue/type/id, while the bare queue URI can be read and is sorted oldest first. Update and
 * delete narrow their WHERE clause to the escaped type and id parsed from the URI. Each write then
 * notifies that same URI, and query registers its cursors on the URI it was called with.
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

import com.zaldelin.pure_sweat.providers.QueueProviderContract.QueueTable;

public class QueueProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.queue";
	public static final String TABLE_NAME = QueueTable.TABLE_NAME;
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;
    public static final Uri CONTENT_URI = QueueProviderContract.CONTENT_URI;
	/**
	 * Unregistered URIs match NO_MATCH, so they fall through to the default branches and throw.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * QUEUE_DIR matches the bare queue path, and QUEUE_ID matches the three-segment path
	 * queue/type/id.
	 */
	private static final int QUEUE_DIR = 0;
	private static final int QUEUE_ID = 1;
	/**
	 * Created in onCreate. It shares the database file and the open lock with every other
	 * ProviderDbHelper.
	 */
	private ProviderDbHelper mDbHelper;

	static {
	    sURIMatcher.addURI(AUTHORITY, QueueProviderContract.CONTENT_URI_PATTERN, QUEUE_DIR);
	    sURIMatcher.addURI(AUTHORITY, QueueProviderContract.CONTENT_ID_URI_PATTERN, QUEUE_ID);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database is opened lazily on the first read or write.
		mDbHelper = new ProviderDbHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    // Only item URIs are accepted. For example, .../queue/workouts/42 gives segment 1,
	    // "workouts", as the type and the last segment, "42", as the id.
	    int uriType = sURIMatcher.match(uri);

        switch (uriType) {
        	case QUEUE_ID:
        		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        		String resourceType = uri.getPathSegments().get(1);
        		String resourceId = uri.getLastPathSegment();
        		
        		// These keys are put into the caller's own ContentValues object and replace any
        		// type or id it held, so the stored row always matches its URI.
        		values.put(QueueTable._RESOURCE_ID, resourceId);
        		values.put(QueueTable._RESOURCE_TYPE, resourceType);
        		// Enqueue time in epoch milliseconds; it is the only sort key of the bare queue
        		// listing.
        		values.put(QueueTable._ENQUEUED_AT, System.currentTimeMillis());
        		
        		// The table has no unique constraint, so inserting the same type and id twice
        		// gives two rows.
        		db.insert(QueueTable.TABLE_NAME, null, values);
        		
        		// The returned URI is rebuilt from the parsed parts, so it has the same
        		// queue/type/id shape as the request.
        		Uri queueItemUri = QueueProviderContract.buildScopedItemUri(resourceType, resourceId);
        		
        		getContext().getContentResolver().notifyChange(uri, null);
        		
        		return queueItemUri;

    		default:
    			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;

        switch (uriType) {
        	case QUEUE_ID:
        		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        		String resourceType = uri.getPathSegments().get(1);
        		String resourceId = uri.getLastPathSegment();
	
    			// With no caller selection, only the type and id filter applies. With one, it is
    			// wrapped in parentheses so that an OR inside it stays inside the filter; for
    			// example, "_status=0 OR _status=1" becomes "... AND (_status=0 OR _status=1)".
    			if (TextUtils.isEmpty(selection)) {
    				rowsDeleted = db.delete(QueueTable.TABLE_NAME, 
    						QueueTable._RESOURCE_ID + "=" + DatabaseUtils.sqlEscapeString(resourceId) + " AND " + QueueTable._RESOURCE_TYPE + "=" + DatabaseUtils.sqlEscapeString(resourceType), 
    						null);
    			} else {
    				rowsDeleted = db.delete(QueueTable.TABLE_NAME, 
    						QueueTable._RESOURCE_ID + "=" + DatabaseUtils.sqlEscapeString(resourceId) + " AND " + QueueTable._RESOURCE_TYPE + "=" + DatabaseUtils.sqlEscapeString(resourceType) + " AND (" + selection + ")", 
    						selectionArgs);
    			}
    			
				// Observers are notified even when no row was deleted.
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

        switch (uriType) {
        	case QUEUE_ID:
        		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        		String resourceType = uri.getPathSegments().get(1);
        		String resourceId = uri.getLastPathSegment();
	
    			// Uses the same filtering as delete. The values may change any column, including
    			// type or id, which moves the row out of this URI's scope.
    			if (TextUtils.isEmpty(selection)) {
    				rowsUpdated = db.update(QueueTable.TABLE_NAME, values,
    						QueueTable._RESOURCE_ID + "=" + DatabaseUtils.sqlEscapeString(resourceId) + " AND " + QueueTable._RESOURCE_TYPE + "=" + DatabaseUtils.sqlEscapeString(resourceType),
    						null);
    			} else {
    				rowsUpdated = db.update(QueueTable.TABLE_NAME, values,
    						QueueTable._RESOURCE_ID + "=" + DatabaseUtils.sqlEscapeString(resourceId) + " AND " + QueueTable._RESOURCE_TYPE + "=" + DatabaseUtils.sqlEscapeString(resourceType) + " AND (" + selection + ")",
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
	    	case QUEUE_DIR:
	    		// Any sort order from the caller is replaced, so the bare queue always lists the
	    		// oldest enqueue time first; the caller's selection still applies.
	    		sortOrder = QueueTable._ENQUEUED_AT + " ASC";
	    		
	    		break;
	    	case QUEUE_ID:	
	    		String resourceType = uri.getPathSegments().get(1);
	    		String resourceId = uri.getLastPathSegment();
	    		// SQLiteQueryBuilder combines this appended filter with the caller's selection
	    		// using AND.
	    		queryBuilder.appendWhere(QueueTable._RESOURCE_ID + "=" + DatabaseUtils.sqlEscapeString(resourceId) + " AND " + QueueTable._RESOURCE_TYPE + "=" + DatabaseUtils.sqlEscapeString(resourceType));
	    		
	    		break;
	    	default:
	    		throw new IllegalArgumentException("Unknown URI: " + uri);	
		}
	    
	    queryBuilder.setTables(QueueTable.TABLE_NAME);
	    SQLiteDatabase db = mDbHelper.getReadableDatabase();
	    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    // The cursor watches this URI and its descendants, so a write notified on queue/type/id
	    // also refreshes a cursor taken from the bare queue URI.
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);

	    return cursor;
	}

	@Override
	public final String getType(Uri uri)
	{
		String type = "";
		
		// Gives vnd.android.cursor.dir/queue for the list and vnd.android.cursor.item/queue for
		// one entry; any other URI throws instead of returning a type.
		switch(sURIMatcher.match(uri))
		{
		case QUEUE_DIR:
			type = CONTENT_TYPE;
			break;
		case QUEUE_ID:
			type = CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		return type;
	}
}
