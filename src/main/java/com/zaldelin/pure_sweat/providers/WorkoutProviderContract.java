/*
 * Defines how the workouts authority is addressed: the UriMatcher path patterns, the plain and
 * unsynced list Uris, a builder for one plan's workout list, and the workouts column names that
 * WorkoutProvider uses in its filters, joins and projections.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

public final class WorkoutProviderContract {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.workouts";
    public static final String TABLE_NAME = "workouts";

    public static final String CONTENT_ID_URI_PATTERN = TABLE_NAME + "/*";
    public static final String CONTENT_URI_PATTERN = TABLE_NAME;
    public static final String SCOPED_CONTENT_URI_PATTERN = WorkoutPlanProviderContract.TABLE_NAME + "/*/" + TABLE_NAME;
    public static final String UNSYNCED_CONTENT_URI_PATTERN = TABLE_NAME + "/unsynced";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_URI_PATTERN);
    public static final String URI_PREFIX = "content://" + AUTHORITY;
    public static final Uri UNSYNCED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + UNSYNCED_CONTENT_URI_PATTERN);

    private static final String SCHEME = "content://";

    public static Uri buildScopedUri(String workoutPlanId) {
        return Uri.parse(SCHEME + AUTHORITY + "/" + WorkoutPlanProviderContract.TABLE_NAME + "/" + workoutPlanId + "/" + TABLE_NAME);
    }

    private WorkoutProviderContract() {}

    public static final class WorkoutTable implements ResourceTable {
        public static final String TABLE_NAME = "workouts";
        /**
         * WorkoutProvider adds this prefix to plain projection names and uses it in its join and
         * filter conditions.
         */
        public static final String TABLE_ALIAS = "w";
        public static final String WORKOUT_PLAN_ID = "workout_plan_id";
        public static final String STARTED_AT = "started_at";
        public static final String FINISHED_AT = "finished_at";

        /**
         * DISPLAY_COLUMNS is this list without _status and _result.
         */
        public static final String[] ALL_COLUMNS = {"_id", "_status", "_result", WORKOUT_PLAN_ID, STARTED_AT, FINISHED_AT};
        public static final String[] DISPLAY_COLUMNS = {"_id", WORKOUT_PLAN_ID, STARTED_AT, FINISHED_AT};

        private WorkoutTable() {}
    }
}
