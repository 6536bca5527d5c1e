/*
 * Builds resource processors from an integer type code, and also from a table name through a
 * lookup map. Each call to getProcessor creates a new processor around the caller's Context, and
 * nothing is cached. The string overload turns the name into a code and hands it to the int
 * overload. All members are static.
 */
package com.zaldelin.pure_sweat.processors;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * ResourceProcessorFactory.java
 *
 * Create instances of ResourceProcessor
 */
public class ResourceProcessorFactory {


    /**
     * Codes 0 to 10 are the keys of the switch in getProcessor, so adding a code also needs a
     * matching case there.
     */
    public static final int RESOURCE_TYPE_CONSUMER = 0;
    public static final int RESOURCE_TYPE_ACCESS_TOKEN = 1;
    public static final int RESOURCE_TYPE_CANONICAL_WORKOUT_PLAN = 2;
    public static final int RESOURCE_TYPE_WORKOUT = 3;
    public static final int RESOURCE_TYPE_RUN = 4;
    public static final int RESOURCE_TYPE_BOOKMARK = 5;
    public static final int RESOURCE_TYPE_DRILL = 6;
    public static final int RESOURCE_TYPE_ALLOCATION = 7;
    public static final int RESOURCE_TYPE_USER_WORKOUT_PLAN = 8;
    public static final int RESOURCE_TYPE_WORKOUT_PLAN = 9;
    public static final int RESOURCE_TYPE_AUTHORIZATION = 10;

    /**
     * Only six table names are mapped. "workout_plans" goes to RESOURCE_TYPE_USER_WORKOUT_PLAN
     * (8), not RESOURCE_TYPE_WORKOUT_PLAN (9). The consumer, access token, canonical plan, workout
     * plan and authorization codes can be reached only through the int overload.
     */
    public static final Map<String, Integer> RESOURCE_TABLES_TO_TYPES;
    static
    {
        RESOURCE_TABLES_TO_TYPES = new HashMap<String, Integer>();
        RESOURCE_TABLES_TO_TYPES.put("workout_plans", RESOURCE_TYPE_USER_WORKOUT_PLAN);
        RESOURCE_TABLES_TO_TYPES.put("bookmarks", RESOURCE_TYPE_BOOKMARK);
        RESOURCE_TABLES_TO_TYPES.put("workouts", RESOURCE_TYPE_WORKOUT);
        RESOURCE_TABLES_TO_TYPES.put("runs", RESOURCE_TYPE_RUN);
        RESOURCE_TABLES_TO_TYPES.put("drills", RESOURCE_TYPE_DRILL);
        RESOURCE_TABLES_TO_TYPES.put("allocations", RESOURCE_TYPE_ALLOCATION);

    }

    /**
     * Returns an instance of ResourceProcessor given an ID
     * @param resourceType Integer ID of the type of processor to instantiate.
     * @return ResourceProcessor Processor which is capable of processing the rest call, or null for an unknown ID.
     */
    public static ResourceProcessor getProcessor(int resourceType, Context context) {
        ResourceProcessor processor;

        // The default label is written first but is taken only when no case matches, so an unknown
        // code such as 11 yields null.
        switch(resourceType) {

            default:
                processor = null;
                break;

            case RESOURCE_TYPE_CONSUMER:
                processor = new ConsumerProcessor(context);
                break;

            case RESOURCE_TYPE_ACCESS_TOKEN:
                processor = new AccessTokenProcessor(context);
                break;

            case RESOURCE_TYPE_CANONICAL_WORKOUT_PLAN:
                processor = new CanonicalWorkoutPlanProcessor(context);
                break;

            case RESOURCE_TYPE_WORKOUT:
                processor = new WorkoutProcessor(context);
                break;

            case RESOURCE_TYPE_RUN:
                processor = new RunProcessor(context);
                break;

            case RESOURCE_TYPE_BOOKMARK:
                processor = new BookmarkProcessor(context);
                break;

            case RESOURCE_TYPE_DRILL:
                processor = new DrillProcessor(context);
                break;

            case RESOURCE_TYPE_ALLOCATION:
                processor = new AllocationProcessor(context);
                break;

            case RESOURCE_TYPE_USER_WORKOUT_PLAN:
                processor = new UserWorkoutPlanProcessor(context);
                break;

            case RESOURCE_TYPE_WORKOUT_PLAN:
                processor = new WorkoutPlanProcessor(context);
                break;

            case RESOURCE_TYPE_AUTHORIZATION:
                processor = new WorkoutPlanAuthorizationProcessor(context);
                break;
        }

        return processor;
    }

    public static ResourceProcessor getProcessor(String resourceType, Context context) {
        // Example: "runs" maps to 4, which builds a RunProcessor. A name missing from the map gets
        // null from get, and intValue on that null throws NullPointerException rather than
        // returning null.
        return getProcessor(RESOURCE_TABLES_TO_TYPES.get(resourceType).intValue(), context);
    }

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ResourceProcessorFactory() {}
}
