/*
 * Defines how run records are addressed through the runs content authority: path patterns for a
 * UriMatcher, full Uris for the plain, workout-scoped and drill-scoped lists, and the column names
 * of the runs table. The scoped patterns put the parent collection first under this authority, so
 * one workout's runs live at workouts/{id}/runs and one drill's at drills/{id}/runs.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

public final class RunProviderContract {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.runs";
    public static final String TABLE_NAME = "runs";

    public static final String CONTENT_ID_URI_PATTERN = TABLE_NAME + "/*";
    public static final String CONTENT_URI_PATTERN = TABLE_NAME;
    public static final String SCOPED_CONTENT_URI_PATTERN = WorkoutProviderContract.TABLE_NAME + "/*/" + TABLE_NAME;
    public static final String DRILL_SCOPED_CONTENT_URI_PATTERN = "drills/*/" + TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_URI_PATTERN);
    public static final String URI_PREFIX = "content://" + AUTHORITY;

    private static final String SCHEME = "content://";

    public static Uri buildScopedUri(String workoutId) {
        return Uri.parse(SCHEME + AUTHORITY + "/" + WorkoutProviderContract.TABLE_NAME + "/" + workoutId + "/" + TABLE_NAME);
    }

    /**
     * Same shape as buildScopedUri with drills as the parent, matching
     * DRILL_SCOPED_CONTENT_URI_PATTERN.
     */
    public static Uri buildDrillScopedUri(String drillId) {
        return Uri.parse(SCHEME + AUTHORITY + "/drills/" + drillId + "/" + TABLE_NAME);
    }

    private RunProviderContract() {}

    public static final class RunTable implements ResourceTable {
        public static final String TABLE_ALIAS = "r";
        public static final String TABLE_NAME = "runs";
        public static final String WORKOUT_ID = "workout_id";
        public static final String DRILL_ID = "drill_id";
        public static final String DRILL_CATEGORY = "drill_category";
        public static final String DRILL_NAME = "drill_name";
        public static final String DRILL_DATATYPE = "drill_datatype";
        public static final String STARTED_AT = "started_at";
        public static final String FINISHED_AT = "finished_at";
        public static final String SETS = "sets";
        public static final String REPS = "reps";
        public static final String MAKES = "makes";
        public static final String NUMBER = "number";
        public static final String WEIGHT = "weight";
        public static final String DISTANCE = "distance";
        public static final String TIME = "time";

        /**
         * Every column, including the _status and _result bookkeeping columns; DISPLAY_COLUMNS
         * below is the same list in the same order without those two.
         */
        public static final String[] ALL_COLUMNS = {"_id", "_status", "_result", WORKOUT_ID, DRILL_ID, DRILL_CATEGORY,
                DRILL_NAME, DRILL_DATATYPE, STARTED_AT, FINISHED_AT, SETS, REPS, MAKES, NUMBER, WEIGHT, DISTANCE, TIME};

        public static final String[] DISPLAY_COLUMNS = {"_id", WORKOUT_ID, DRILL_ID, DRILL_CATEGORY, DRILL_NAME,
                DRILL_DATATYPE, STARTED_AT, FINISHED_AT, SETS, REPS, MAKES,  NUMBER, WEIGHT, DISTANCE, TIME};

        private RunTable() {}
    }
}
