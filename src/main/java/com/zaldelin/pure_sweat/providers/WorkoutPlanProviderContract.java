/*
 * Defines how the workout plans authority is addressed: the UriMatcher path patterns, prebuilt
 * Uris for the plain, canonical and unsynced lists, builders for canonical and user-scoped list
 * Uris, and the workout_plans column names. The builders produce the shapes that the provider's
 * query reads segment by segment, and the provider's insert and update call them to choose which
 * list to notify.
 */
package com.zaldelin.pure_sweat.providers;

import android.net.Uri;

public final class WorkoutPlanProviderContract {
    public static final String AUTHORITY = "com.zaldelin.pure_sweat.providers.workout_plans";
    public static final String TABLE_NAME = "workout_plans";

    public static final String CONTENT_ID_URI_PATTERN = TABLE_NAME + "/*";
    public static final String CONTENT_URI_PATTERN = TABLE_NAME;
    public static final String SCOPED_CANONICAL_CONTENT_URI_PATTERN = TABLE_NAME + "/canonical/*/*/*";
    public static final String USER_SCOPED_CONTENT_URI_PATTERN = "users/*/" + TABLE_NAME;
    public static final String UNSYNCED_CONTENT_URI_PATTERN = TABLE_NAME + "/unsynced";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_URI_PATTERN);
    public static final String URI_PREFIX = "content://" + AUTHORITY;
    public static final Uri CANONICAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/canonical");
    public static final Uri UNSYNCED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/unsynced");

    private static final String SCHEME = "content://";

    public static Uri buildScopedCanonicalUri(String age, String category, String subcategory) {
        return CANONICAL_CONTENT_URI.buildUpon().appendPath(age).appendPath(category).appendPath(subcategory).build();
    }

    /**
     * Concatenates the id without encoding; "u7" gives .../users/u7/workout_plans, which matches
     * USER_SCOPED_CONTENT_URI_PATTERN with the id in segment 1.
     */
    public static Uri buildUserScopedUri(String userId) {
        return Uri.parse(SCHEME + AUTHORITY + "/users/" + userId + "/" + TABLE_NAME);
    }

    private WorkoutPlanProviderContract() {}

    public static final class WorkoutPlanTable implements ResourceTable {
        public static final String TABLE_NAME = "workout_plans";
        public static final String TABLE_ALIAS = "wp";
        public static final String NAME = "name";
        public static final String USER_ID = "user_id";
        public static final String PUBLICITY = "publicity";
        public static final String CATEGORY = "category";
        public static final String SUBCATEGORY = "subcategory";
        public static final String AGE = "age";
        public static final String PASSWORD = "password";

        /**
         * DISPLAY_COLUMNS is this list without _status, _result and password.
         */
        public static final String[] ALL_COLUMNS = {"_id", "_status", "_result", NAME, USER_ID, PUBLICITY, CATEGORY, SUBCATEGORY, AGE, PASSWORD};
        public static final String[] DISPLAY_COLUMNS = {"_id", NAME, USER_ID, PUBLICITY, CATEGORY, SUBCATEGORY, AGE};

        private WorkoutPlanTable() {}
    }
}
