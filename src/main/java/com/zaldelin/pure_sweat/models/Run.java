/*
 * Models one performed drill within a workout: the workout and drill it belongs to, its start and
 * finish times, and measured results such as sets, reps, makes, number, weight, distance and time.
 * It is parsed from JSON, where the ids and the start time are required and every measurement is
 * optional. The workout and the drill may also arrive as nested objects parsed by their own
 * constructors. The drill's name, category and datatype are kept as separate strings beside the
 * optional nested Drill. The default constructor leaves everything null so a run can be built
 * through setters.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Run implements Resource {
	public static final String RESOURCE_KEY_IDENTIFIER = "identifier";
	public static final String RESOURCE_KEY_ID = "id";
    public static final String RESOURCE_KEY_WORKOUT_ID = "workout_id";
    public static final String RESOURCE_KEY_DRILL = "drill";
    public static final String RESOURCE_KEY_DRILL_ID = "drill_id";
    public static final String RESOURCE_KEY_STARTED_AT = "started_at";
    public static final String RESOURCE_KEY_FINISHED_AT = "finished_at";
    public static final String RESOURCE_KEY_DRILL_NAME = "drill_name";
    public static final String RESOURCE_KEY_DRILL_CATEGORY = "drill_category";
    public static final String RESOURCE_KEY_DRILL_DATATYPE = "drill_datatype";
    public static final String RESOURCE_KEY_WORKOUT = "workout";
    public static final String RESOURCE_KEY_SETS = "sets";
    public static final String RESOURCE_KEY_REPS = "reps";
    public static final String RESOURCE_KEY_MAKES = "makes";
    public static final String RESOURCE_KEY_NUMBER = "number";
    public static final String RESOURCE_KEY_WEIGHT = "weight";
    public static final String RESOURCE_KEY_DISTANCE = "distance";
    public static final String RESOURCE_KEY_TIME = "time";
    private String mId;
	private String mWorkoutId;
	/**
	 * Read from drill_id alone; unlike in Allocation, a nested drill never replaces it.
	 */
	private String mDrillId;
	/**
	 * These are held apart from mDrill, so they can be set even when no nested drill object was
	 * sent. They are null when their JSON value is null or absent.
	 */
	private String mDrillName;
	private String mDrillCategory;
	private String mDrillDatatype;
	private Long mStartedAt;
	/**
	 * Null when the JSON gives no finished_at, whereas mStartedAt is set whenever the JSON
	 * constructor completes.
	 */
	private Long mFinishedAt;
	/**
	 * All measures use boxed types so that null can mark a value as not recorded, as distinct from
	 * a recorded zero.
	 */
	private Long mSets;
	private Long mReps;
	private Long mMakes;
	private Long mNumber;
	private Drill mDrill;
	private Workout mWorkout;
	/**
	 * Weight and distance are doubles read with getDouble, while the other measures are Longs read
	 * with getLong.
	 */
	private Double mWeight;
	private Double mDistance;
	private Long mTime;

	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}

	public String getWorkoutId() {
		return mWorkoutId;
	}
	
	public void setWorkoutId(String workoutId) {
		mWorkoutId = workoutId;
	}
	
	public String getDrillId() {
		return mDrillId;
	}
	
	public void setDrillId(String drillId) {
		mDrillId = drillId;
	}

	public String getDrillName() {
		return mDrillName;
	}
	
	public void setDrillName(String drillName) {
		mDrillName = drillName;
	}

	public String getDrillCategory() {
		return mDrillCategory;
	}
	
	public void setDrillCategory(String drillCategory) {
		mDrillCategory = drillCategory;
	}

	public String getDrillDatatype() {
		return mDrillDatatype;
	}
	
	public void setDrillDatatype(String drillDatatype) {
		mDrillDatatype = drillDatatype;
	}

	public Long getStartedAt() {
		return mStartedAt;
	}
	
	public void setStartedAt(Long startedAt) {
		mStartedAt = startedAt;
	}
	
	public Long getFinishedAt() {
		return mFinishedAt;
	}
	
	public void setFinishedAt(Long finishedAt) {
		mFinishedAt = finishedAt;
	}

	public Long getSets() {
		return mSets;
	}
	
	public void setSets(Long sets) {
		mSets = sets;
	}
		
	public Long getReps() {
		return mReps;
	}
	
	public void setReps(Long reps) {
		mReps = reps;
	}
	
	public Long getMakes() {
		return mMakes;
	}
	
	public void setMakes(Long makes) {
		mMakes = makes;
	}	
	
	public Long getNumber() {
		return mNumber;
	}
	
	public void setNumber(Long number) {
		mNumber = number;
	}	
	
	public Double getWeight() {
		return mWeight;
	}
	
	public void setWeight(Double weight) {
		mWeight = weight;
	}
	
	public Double getDistance() {
		return mDistance;
	}
	
	public void setDistance(Double distance) {
		mDistance = distance;
	}

	public Long getTime() {
		return mTime;
	}
	
	public void setTime(Long time) {
		mTime = time;
	}
	
	public Drill getDrill() {
		return mDrill;
	}
	
	public void setDrill(Drill drill) {
		mDrill = drill;
	}
	
	public Workout getWorkout() {
		return mWorkout;
	}
	
	public void setWorkout(Workout workout) {
		mWorkout = workout;
	}	
	
	public Run() {}

    /**
     * id, workout_id, drill_id and started_at are read without checks, so if any of them is
     * missing, JSONException is thrown and no Run is built.
     */
    public Run(JSONObject resource) throws JSONException {
    	mId = resource.getString(RESOURCE_KEY_ID);
    	mWorkoutId = resource.getString(RESOURCE_KEY_WORKOUT_ID);
    	// Nested objects are gated by has, not isNull. A key holding JSON null passes that test,
    	// and getJSONObject then throws JSONException; the scalar fields below use isNull instead.
    	if (resource.has(RESOURCE_KEY_WORKOUT)) mWorkout = new Workout(resource.getJSONObject(RESOURCE_KEY_WORKOUT));
    	if (resource.has(RESOURCE_KEY_DRILL)) mDrill = new Drill(resource.getJSONObject(RESOURCE_KEY_DRILL));
        mDrillId = resource.getString(RESOURCE_KEY_DRILL_ID);
        mStartedAt = resource.getLong(RESOURCE_KEY_STARTED_AT);
        // From here on every key uses isNull, so an absent key and an explicit null both leave the
        // field null. For example, a run with only sets 3 and reps 10 keeps makes, weight,
        // distance and time null.
        if (!resource.isNull(RESOURCE_KEY_FINISHED_AT)) mFinishedAt = resource.getLong(RESOURCE_KEY_FINISHED_AT);
        if (!resource.isNull(RESOURCE_KEY_DRILL_NAME)) mDrillName = resource.getString(RESOURCE_KEY_DRILL_NAME);
        if (!resource.isNull(RESOURCE_KEY_DRILL_CATEGORY)) mDrillCategory = resource.getString(RESOURCE_KEY_DRILL_CATEGORY);
        if (!resource.isNull(RESOURCE_KEY_DRILL_DATATYPE)) mDrillDatatype = resource.getString(RESOURCE_KEY_DRILL_DATATYPE);
        if (!resource.isNull(RESOURCE_KEY_SETS)) mSets = resource.getLong(RESOURCE_KEY_SETS);
        if (!resource.isNull(RESOURCE_KEY_REPS)) mReps = resource.getLong(RESOURCE_KEY_REPS);
        if (!resource.isNull(RESOURCE_KEY_MAKES)) mMakes = resource.getLong(RESOURCE_KEY_MAKES);
        if (!resource.isNull(RESOURCE_KEY_NUMBER)) mNumber = resource.getLong(RESOURCE_KEY_NUMBER);
        if (!resource.isNull(RESOURCE_KEY_WEIGHT)) mWeight = resource.getDouble(RESOURCE_KEY_WEIGHT);
        if (!resource.isNull(RESOURCE_KEY_DISTANCE)) mDistance = resource.getDouble(RESOURCE_KEY_DISTANCE);
        if (!resource.isNull(RESOURCE_KEY_TIME)) mTime = resource.getLong(RESOURCE_KEY_TIME);
    }
}
