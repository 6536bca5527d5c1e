/*
 * Models one placement of a drill within a workout plan, with a position and an optional deletion
 * time, parsed from JSON. The drill and the plan may arrive as bare ids or as nested objects.
 * Nested objects are parsed through their own constructors and then take over the matching id. The
 * no-argument constructor leaves every field null so an instance can be built through setters.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Allocation implements Resource {
	public static final String RESOURCE_KEY_IDENTIFIER = "identifier";
	public static final String RESOURCE_KEY_ID = "id";
    public static final String RESOURCE_KEY_WORKOUT_PLAN_ID = "workout_plan_id";
    public static final String RESOURCE_KEY_WORKOUT_PLAN = "workout_plan";
    public static final String RESOURCE_KEY_POS = "pos";
    public static final String RESOURCE_KEY_DELETED_AT = "deleted_at";
    public static final String RESOURCE_KEY_DRILL = "drill";
    public static final String RESOURCE_KEY_DRILL_ID = "drill_id";
    private String mId;
    private Long mDeletedAt;
	private String mDrillId;
	private Drill mDrill;
	private String mWorkoutPlanId;
	private WorkoutPlan mWorkoutPlan;
	private Long mPos;
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}

	public String getWorkoutPlanId() {
		return mWorkoutPlanId;
	}
	
	public void setWorkoutPlanId(String workoutPlanId) {
		mWorkoutPlanId = workoutPlanId;
	}
	
	public WorkoutPlan getWorkoutPlan() {
		return mWorkoutPlan;
	}
	
	public void setWorkoutPlan(WorkoutPlan workoutPlan) {
		mWorkoutPlan = workoutPlan;
	}

	public String getDrillId() {
		return mDrillId;
	}
	
	public void setDrillId(String drillId) {
		mDrillId = drillId;
	}
	
	public Drill getDrill() {
		return mDrill;
	}
	
	public void setDrill(Drill drill) {
		mDrill = drill;
	}
	
	public Long getPos() {
		return mPos;
	}
	
	public void setPos(Long pos) {
		mPos = pos;
	}	
	
	public Long getDeletedAt() {
		return mDeletedAt;
	}
	
	public void setDeletedAt(Long deletedAt) {
		mDeletedAt = deletedAt;
	}
	
	/**
	 * Deletion is signalled by presence alone, so any stored value, including zero, counts as
	 * deleted.
	 */
	public boolean isDeleted() {
		return (mDeletedAt != null);
	}
	
	public Allocation() {}

    /**
     * The id and pos keys are required and throw JSONException when absent; the other keys are
     * read only when present.
     */
    public Allocation(JSONObject resource) throws JSONException {
    	mId = resource.getString(RESOURCE_KEY_ID);
    	mPos = resource.getLong(RESOURCE_KEY_POS);
    	// isNull is true both for a missing key and for an explicit JSON null, so either case
    	// leaves mDeletedAt null.
    	if (!resource.isNull(RESOURCE_KEY_DELETED_AT)) mDeletedAt = resource.getLong(RESOURCE_KEY_DELETED_AT);
    	if (resource.has(RESOURCE_KEY_DRILL_ID)) mDrillId = resource.getString(RESOURCE_KEY_DRILL_ID);
    	// The nested drill is read after drill_id, so when both exist and the drill has a non-null
    	// id, that id replaces the flat one; e.g. drill_id "a" with drill {id "b"} ends with
    	// mDrillId "b". The workout plan below follows the same order.
    	if (resource.has(RESOURCE_KEY_DRILL)) {
    		mDrill = new Drill(resource.getJSONObject(RESOURCE_KEY_DRILL));
    		if (mDrill.getId() != null) mDrillId = mDrill.getId();
    	}
    	if (resource.has(RESOURCE_KEY_WORKOUT_PLAN_ID)) mWorkoutPlanId = resource.getString(RESOURCE_KEY_WORKOUT_PLAN_ID);
    	if (resource.has(RESOURCE_KEY_WORKOUT_PLAN)) {
    		mWorkoutPlan = new WorkoutPlan(resource.getJSONObject(RESOURCE_KEY_WORKOUT_PLAN));
    		if (mWorkoutPlan.getId() != null) mWorkoutPlanId = mWorkoutPlan.getId();
    	}
    }	
}
