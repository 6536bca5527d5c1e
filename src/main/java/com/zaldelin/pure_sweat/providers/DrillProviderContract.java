/*
 * Holds the drill provider's authority, table and column names, the URI path patterns its
 * UriMatcher registers, and builders for URIs that take a plan id or category. The built URIs have
 * to keep matching the patterns, since the provider registers one set and notifies the other.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DrillProviderContract {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.drills";

    public static final String TABLE_NAME = "drills";

    /**
     * The _DELETED_AT name the provider filters on is not declared here but inherited from
     * ResourceTable.
     */
    public static final class DrillTable implements ResourceTable {

        private DrillTable() {

        }

        public static final String TABLE_NAME = "drills";
        /**
         * Same letter as DrillProvider.DRILL_TABLE_ALIAS.
         */
        public static final String TABLE_ALIAS = "d";


        public static final String NAME = "name";
        /**
         * Category text; the provider lists its distinct values and builds category URIs from it.
         */
        public static final String CATEGORY = "category";
        public static final String DATATYPE = "datatype";
        public static final String DESCRIPTION = "description";
        public static final String DURATION = "duration";
        public static final String VIDEO_ID = "video_id";

        /**
         * Columns to use in retrieving full result set from database (ALL_COLUMNS)
         */
        public static final String[] ALL_COLUMNS = {
            BaseColumns._ID,
            "_status",
            "_result",
            NAME,
            CATEGORY,
            DATATYPE,
            DESCRIPTION,
            DURATION,
            VIDEO_ID
        };

        /**
         * Columns to use in displaying result set
         */
        public static final String[] DISPLAY_COLUMNS = {
                BaseColumns._ID,
                NAME,
                CATEGORY,
                DATATYPE,
                DESCRIPTION,
                DURATION,
                VIDEO_ID
        };
    }

    private static final String SCHEME = "content://";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;


    /**
     * Base path drills; the single-drill and completed patterns extend it.
     */
    public static final String CONTENT_URI_PATTERN = DrillTable.TABLE_NAME;

    /**
     * all drill categories
     */
    public static final String CATEGORIES_CONTENT_URI_PATTERN =
            "categories";

    /**
     * drills in a category
     */
    public static final String CATEGORIES_SCOPED_CONTENT_URI_PATTERN =
            CATEGORIES_CONTENT_URI_PATTERN + "/*/drills";

    /**
     * drills in this scope
     */
    public static final String SCOPED_CONTENT_URI_PATTERN =
        "workout_plans/*/drills";

    /**
     * URI pattern for a single drill
     */
    public static final String CONTENT_ID_URI_PATTERN =
            CONTENT_URI_PATTERN + "/*";

    public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);
    /**
     * Lists the distinct categories; every insert and update notifies it.
     */
    public static final Uri CATEGORIES_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + CATEGORIES_CONTENT_URI_PATTERN);

    /**
     * matches all completed drills for all workout plans
     *    Uri = DrillProviderContract.COMPLETED_CONTENT_URI
     */
    public static final String COMPLETED_CONTENT_URI_PATTERN =
            CONTENT_URI_PATTERN + "/completed";

    /**
     * drills/completed, which the single-drill wildcard would also match if that pattern were
     * registered first.
     */
    public static final Uri COMPLETED_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + COMPLETED_CONTENT_URI_PATTERN);

    public static Uri buildScopedUri(String planId) {
        return Uri.parse(URI_PREFIX + "/workout_plans/" + planId + "/drills");
    }

    /**
     * The category is concatenated without encoding, so it must form a single path segment for the
     * result to match CATEGORIES_SCOPED_CONTENT_URI_PATTERN.
     */
    public static Uri buildCategoryScopedUri(String category) {
        return Uri.parse(URI_PREFIX + "/" + CATEGORIES_CONTENT_URI_PATTERN + "/" + category + "/drills");
    }
    private DrillProviderContract() {

    }
}
