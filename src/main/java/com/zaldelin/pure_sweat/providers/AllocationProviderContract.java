/*
 * Constants shared by the allocation provider and its callers: the authority, the UriMatcher path
 * patterns, the table and column names, and a builder for URIs scoped to one workout plan.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

public final class AllocationProviderContract
{
    public static final String AUTHORITY =
            "com.zaldelin.pure_sweat.providers.allocations";

    public static final String CONTENT_URI_PATTERN =
            "allocations";

    /**
     * "*" in a UriMatcher pattern matches one path segment of any text, so this pattern takes
     * "allocations/<id>".
     */
    public static final String CONTENT_ID_URI_PATTERN =
            CONTENT_URI_PATTERN + "/*";

    public static final String SCOPED_CONTENT_URI_PATTERN =
            WorkoutPlanProviderContract.TABLE_NAME
            + "/*/" + CONTENT_URI_PATTERN;

    static final String SCHEME = "content://";
    public static final String URI_PREFIX = SCHEME + AUTHORITY;

    public static final String TABLE_NAME = CONTENT_URI_PATTERN;

    public static final Uri CONTENT_URI =
            Uri.parse(URI_PREFIX + "/" + CONTENT_URI_PATTERN);

    private AllocationProviderContract()
    {
    }

    /**
     * Produces a URI matching SCOPED_CONTENT_URI_PATTERN; for parent id "7" the path is the
     * workout-plan table name, then "7", then "allocations".
     */
    public static Uri buildScopedUri(String parentTableId)
    {
        return Uri.parse(URI_PREFIX + "/" + WorkoutPlanProviderContract.TABLE_NAME
                + "/" + parentTableId
                + "/" + TABLE_NAME);
    }

    public static final class AllocationTable implements ResourceTable
    {
        public static final String TABLE_NAME = "allocations";
        public static final String POS = "pos";
        public static final String DRILL_ID = "drill_id";
        public static final String WORKOUT_PLAN_ID = "workout_plan_id";
        /**
         * ALL_COLUMNS adds the sync bookkeeping columns to the displayed ones; neither list
         * includes "_deleted_at".
         */
        public static final String[] ALL_COLUMNS = {"_id", "_status", "_result", POS, DRILL_ID, WORKOUT_PLAN_ID};
        public static final String[] DISPLAY_COLUMNS = {"_id", POS, DRILL_ID, WORKOUT_PLAN_ID};

        private AllocationTable()
        {
        }
    }
}
