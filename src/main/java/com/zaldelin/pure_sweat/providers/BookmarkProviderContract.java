/*
 * Defines the authority, table and column names and the URI paths shared by the bookmark provider
 * and its callers; the path patterns feed the provider's UriMatcher and the parsed Uri constants
 * are what callers pass in.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BookmarkProviderContract {

    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.bookmarks";

    public static final String TABLE_NAME = "bookmarks";


    /**
     * Call this class like: BookmarkProviderContract.BookmarkTable...
     */
    public static final class BookmarkTable implements ResourceTable {

        public static final String TABLE_NAME = "bookmarks";
        /**
         * Alias the provider uses to qualify bookmark columns in its joined queries.
         */
        public static final String TABLE_ALIAS = "b";

        /**
         * Column linking a bookmark to its workout plan; the provider joins it to
         * workout_plans._id and reads it to build the plan URI it notifies.
         */
        public static final String WORKOUT_PLAN_ID = "workout_plan_id";

        /**
         * Columns to use in retrieving full result set from database (ALL_COLUMNS)
         */
        public static final String[] ALL_COLUMNS = {
                BaseColumns._ID,
                "_status",
                "_result",
                WORKOUT_PLAN_ID
        };

        /**
         * Columns to use in displaying result set
         */
        public static final String[] DISPLAY_COLUMNS = {
                BaseColumns._ID,
                WORKOUT_PLAN_ID
        };

        private BookmarkTable() {

        }
    }

    private static final String SCHEME = "content://";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;


    /**
     * Path for the whole collection; the id, unsynced and undeleted patterns all extend it.
     */
    public static final String CONTENT_URI_PATTERN =
            BookmarkTable.TABLE_NAME;

    /**
     * URI that matches a bookmark
     */
    public static final String CONTENT_ID_URI_PATTERN =
            CONTENT_URI_PATTERN + "/*";

    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);

    /**
     * matches all unsynced bookmarks    Uri = BookmarkProviderContract.UNSYNCED_CONTENT_URI
     */
    public static final String UNSYNCED_CONTENT_URI_PATTERN =
            CONTENT_URI_PATTERN + "/unsynced";

    /**
     * Ends in /unsynced, which the id wildcard would also match, so the provider registers this
     * pattern before the wildcard.
     */
    public static final Uri UNSYNCED_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + UNSYNCED_CONTENT_URI_PATTERN);

    /**
     * matches all undeleted bookmarks    Uri = BookmarkProviderContract.UNDELETED_CONTENT_URI
     */
    public static final String UNDELETED_CONTENT_URI_PATTERN =
            CONTENT_URI_PATTERN + "/undeleted";

    public static final Uri UNDELETED_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + UNDELETED_CONTENT_URI_PATTERN);

    private BookmarkProviderContract() {

    }
}
