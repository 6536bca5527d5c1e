/*
 * Maps datatype names to int codes and codes to new entry fragments. The string overload looks up
 * the code in DATATYPES_TO_DATATYPE_CODES and passes it with the time to the int overload. That
 * overload's switch calls the matching newInstance, so each call builds a fresh fragment.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import java.util.HashMap;
import java.util.Map;

public class RunEntryFragmentFactory {
    public static final String DATATYPE_LIFTING = "lifting";
    public static final String DATATYPE_MOVEMENT = "movement";
    public static final String DATATYPE_QUANTITATIVE = "quantitative";
    public static final String DATATYPE_SHOOTING = "shooting";
    public static final String DATATYPE_TIME_BASED = "time_based";

    /**
     * The codes follow their own order, not the order of the name constants above, and both the
     * map and the switch rely on these values.
     */
    public static final int DATATYPE_LIFTING_CODE = 0;
    public static final int DATATYPE_MOVEMENT_CODE = 1;
    public static final int DATATYPE_TIME_BASED_CODE = 2;
    public static final int DATATYPE_SHOOTING_CODE = 3;
    public static final int DATATYPE_QUANTITATIVE_CODE = 4;

    public static final Map<String, Integer> DATATYPES_TO_DATATYPE_CODES = new HashMap<String, Integer>();
    static {
        DATATYPES_TO_DATATYPE_CODES.put(DATATYPE_LIFTING, DATATYPE_LIFTING_CODE);
        DATATYPES_TO_DATATYPE_CODES.put(DATATYPE_MOVEMENT, DATATYPE_MOVEMENT_CODE);
        DATATYPES_TO_DATATYPE_CODES.put(DATATYPE_TIME_BASED, DATATYPE_TIME_BASED_CODE);
        DATATYPES_TO_DATATYPE_CODES.put(DATATYPE_SHOOTING, DATATYPE_SHOOTING_CODE);
        DATATYPES_TO_DATATYPE_CODES.put(DATATYPE_QUANTITATIVE, DATATYPE_QUANTITATIVE_CODE);
    }

    /**
     * Only static members are used, so no instance is made.
     */
    private RunEntryFragmentFactory() {}

    public static RunEntryFragment getFragment(int datatypeCode, int time) {
        RunEntryFragment fragment = null;
        switch (datatypeCode) {
            case DATATYPE_LIFTING_CODE:
                fragment = LiftingRunEntryFragment.newInstance(time);
                break;
            case DATATYPE_MOVEMENT_CODE:
                fragment = MovementRunEntryFragment.newInstance(time);
                break;
            case DATATYPE_QUANTITATIVE_CODE:
                fragment = QuantitativeRunEntryFragment.newInstance(time);
                break;
            case DATATYPE_SHOOTING_CODE:
                fragment = ShootingRunEntryFragment.newInstance(time);
                break;
            case DATATYPE_TIME_BASED_CODE:
                fragment = TimeBasedRunEntryFragment.newInstance(time);
                break;
        }
        // An int code outside 0 to 4 matches no case and yields null.
        return fragment;
    }

    public static RunEntryFragment getFragment(String datatype, int time) {
        // A name missing from the map makes get return null, and unboxing that for the int
        // parameter throws NullPointerException.
        return getFragment(DATATYPES_TO_DATATYPE_CODES.get(datatype), time);
    }
}
