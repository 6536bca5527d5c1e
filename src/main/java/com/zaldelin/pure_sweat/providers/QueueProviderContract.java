/*
 * Holds the names shared by the queue provider and its callers: authority, URI patterns, table and
 * column names, action types and status codes. buildScopedItemUri produces the queue/type/id URIs
 * that QueueProvider's item pattern matches and takes apart.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

public final class QueueProviderContract {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.queue";
	private static final String SCHEME = "content://";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;
    public static final String TABLE_NAME = "queue";
    public static final String CONTENT_URI_PATTERN = "queue";
    /**
     * Each * matches exactly one segment, so only a path of three segments, queue/type/id, is an
     * item URI.
     */
    public static final String CONTENT_ID_URI_PATTERN = "queue/*/*";
    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + "/" + TABLE_NAME);
    
    public static final String ACTION_TYPE_CREATE = "create";
    public static final String ACTION_TYPE_UPDATE = "update";
    public static final String ACTION_TYPE_DELETE = "delete";
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_EXECUTING = 1;
    public static final int STATUS_401 = 401;
    public static final int STATUS_403 = 403;
    public static final int STATUS_500 = 500;
    public static final int STATUS_506 = 506;
    public static final int STATUS_507 = 507;
    
    private QueueProviderContract() {}
    
    public static Uri buildScopedItemUri(String resourceType, String resourceId) {
        return Uri.parse(URI_PREFIX + "/" + TABLE_NAME + "/" + resourceType + "/" + resourceId);
    }
    
    public static final class QueueTable {
    	public static final String TABLE_NAME = "queue";
    	public static final String _ACTION_TYPE = "_action_type";
    	public static final String _RESOURCE_ID = "_resource_id";
    	public static final String _RESOURCE_TYPE = "_resource_type";
    	public static final String _STATUS = "_status";
    	public static final String _LAST_ATTEMPT = "_last_attempt";
    	public static final String _ENQUEUED_AT = "_enqueued_at";
    	
    	/**
    	 * Both arrays hold the same five names in the same order, and neither includes
    	 * _ENQUEUED_AT.
    	 */
    	public static final String[] ALL_COLUMNS = {
    		_STATUS,
    		_ACTION_TYPE,
    		_RESOURCE_TYPE,
    		_RESOURCE_ID,
   			_LAST_ATTEMPT
    	};

    	public static final String[] DISPLAY_COLUMNS = {
    		_STATUS,
    		_ACTION_TYPE,
    		_RESOURCE_TYPE,
    		_RESOURCE_ID,
    		_LAST_ATTEMPT    		
    	};
    	
	    private QueueTable() {}
    }
}
