/*
 * Maps a content Uri plus an HTTP verb to the RestMethod that performs that API call. getInstance
 * creates one shared factory lazily, and its constructor registers every authority and path
 * pattern with a UriMatcher once. getRestMethod then turns the Uri into a route code and checks
 * the verb. Each match returns a new method object built with the application Context. An
 * unregistered Uri or an unsupported verb yields null, so callers must check the result.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.zaldelin.pure_sweat.api.v1.methods.DeleteBookmarkRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.GetBookmarksRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.GetCanonicalWorkoutPlansRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.GetDrillsRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.GetRunsRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.GetUserWorkoutPlansRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.GetWorkoutPlanRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.PostAccessTokenRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.PostBookmarkRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.PostConsumerRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.PostWorkoutPlanAuthorizationRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.PostWorkoutPlanRestMethod;
import com.zaldelin.pure_sweat.api.v1.methods.PostWorkoutRestMethod;

public class RestMethodFactory {

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static RestMethodFactory instance;
    private UriMatcher uriMatcher;
    /**
     * Guards creation so that concurrent first calls build only one factory.
     */
    private static Object lock = new Object();

    private Context mContext;

    /**
     * Route codes returned by uriMatcher.match. Each one only needs to differ from the others and
     * from UriMatcher.NO_MATCH.
     */
    private static final int CONSUMER = 1;
    private static final int ACCESS_TOKEN = 2;
    private static final int CANONICAL_WORKOUT_PLANS = 3;
    private static final int WORKOUT_PLAN = 4;
    private static final int WORKOUT = 5;
    private static final int RUN = 6;
    private static final int BOOKMARK = 7;
    private static final int DRILL = 8;
    private static final int WORKOUT_PLANS = 9;
    private static final int USER_WORKOUT_PLANS = 10;
    private static final int AUTHORIZATION = 11;

    private RestMethodFactory(Context context) {
        // The application context is kept rather than the caller's, because the singleton outlives
        // any single caller.
        mContext = context.getApplicationContext();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zaldelin.pure_sweat.consumers", "preferences", CONSUMER);
        uriMatcher.addURI("com.zaldelin.pure_sweat.access_tokens",
                "preferences", ACCESS_TOKEN);
        // Each * matches exactly one path segment, so this route needs three segments after
        // canonical, such as workout_plans/canonical/a/b/c.
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.workout_plans",
                "workout_plans/canonical/*/*/*",
                CANONICAL_WORKOUT_PLANS);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.workout_plans",
                "users/*/workout_plans",
                USER_WORKOUT_PLANS);
        // Matches any two-segment path under workout_plans, so workout_plans/canonical with
        // nothing after it is treated as a plan whose id is canonical.
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.workout_plans", "workout_plans/*", WORKOUT_PLAN);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.workout_plans",
                "workout_plans",
                WORKOUT_PLANS);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.workouts", "workouts", WORKOUT);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.bookmarks", "bookmarks", BOOKMARK);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.runs", "runs", RUN);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.drills", "drills", DRILL);
        uriMatcher.addURI("com.zaldelin.pure_sweat.providers.authorizations",
                "authorizations",
                AUTHORIZATION);
    }

    /**
     * The route decides which verbs are allowed. A GET on the bookmarks Uri returns
     * GetBookmarksRestMethod, while a PUT on it returns null. Bookmarks is the only route that
     * accepts more than one verb.
     */
    public RestMethod getRestMethod(Uri resourceUri, Method method) {
        switch (uriMatcher.match(resourceUri)) {
            case CONSUMER: {
                return (method == Method.POST) ? new PostConsumerRestMethod(mContext) : null;
            }
            case ACCESS_TOKEN: {
                return (method == Method.POST) ? new PostAccessTokenRestMethod(mContext) : null;
            }
            case CANONICAL_WORKOUT_PLANS: {
                return (method == Method.GET) ? new GetCanonicalWorkoutPlansRestMethod(mContext) : null;
            }
            case USER_WORKOUT_PLANS: {
                return (method == Method.GET) ? new GetUserWorkoutPlansRestMethod(mContext) : null;
            }
            case WORKOUT_PLAN: {
                return (method == Method.GET) ? new GetWorkoutPlanRestMethod(mContext) : null;
            }
            case WORKOUT_PLANS: {
                return (method == Method.POST) ? new PostWorkoutPlanRestMethod(mContext) : null;
            }
            case WORKOUT: {
                return (method == Method.POST) ? new PostWorkoutRestMethod(mContext) : null;
            }
            case RUN: {
                return (method == Method.GET) ? new GetRunsRestMethod(mContext) : null;
            }
            case BOOKMARK: {
                if (method == Method.GET) {
                    return new GetBookmarksRestMethod(mContext);
                } else if (method == Method.POST) {
                    return new PostBookmarkRestMethod(mContext);
                } else if (method == Method.DELETE) {
                    return new DeleteBookmarkRestMethod(mContext);
                } else {
                    return null;
                }
            }
            case DRILL: {
                return (method == Method.GET) ? new GetDrillsRestMethod(mContext) : null;
            }
            case AUTHORIZATION: {
                return (method == Method.POST) ? new PostWorkoutPlanAuthorizationRestMethod(mContext) : null;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Later calls ignore their context argument and return the factory built by the first call.
     */
    public static RestMethodFactory getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new RestMethodFactory(context);
            }
        }

        return instance;
    }

    /**
     * The same verbs are used by Request, which turns each one into the matching Apache request
     * class.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }
}
