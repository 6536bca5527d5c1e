/*
 * Models a workout with its own id, the id of its workout plan, a start time and an optional
 * finish time. It is parsed from JSON or built empty and filled through setters.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Workout implements Resource {
	public static final String RESOURCE_KEY_ID = "id";
    public static final String RESOURCE_KEY_PLAN_ID = "plan_id";
    public static final String RESOURCE_KEY_RUNS_ATTRIBUTES = "runs_attributes";
    public static final String RESOURCE_KEY_STARTED_AT = "started_at";
    public static final String RESOURCE_KEY_FINISHED_AT = "finished_at";
    private String mId;
    /**
     * Filled from the plan_id key, not from the workout_plan_id key that Allocation and Bookmark
     * use.
     */
    private String mWorkoutPlanId;
    private Long mFinishedAt;
    private Long mStartedAt;
    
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
	
	public String getWorkoutPlanId() {
		return mWorkoutPlanId;
	}
	
	public void setWorkoutPlanId(String workoutPlanId) {
		mWorkoutPlanId = workoutPlanId;
	}

	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	/**
	 * id, plan_id and started_at are required and throw JSONException when absent. finished_at is
	 * left null both when it is missing and when it is JSON null.
	 */
	public Workout(JSONObject resource) throws JSONException {
    	mId = resource.getString(RESOURCE_KEY_ID);
    	mWorkoutPlanId = resource.getString(RESOURCE_KEY_PLAN_ID);
    	mStartedAt = resource.getLong(RESOURCE_KEY_STARTED_AT);
        if (!resource.isNull(RESOURCE_KEY_FINISHED_AT)) mFinishedAt = resource.getLong(RESOURCE_KEY_FINISHED_AT);
	}	

    public Workout() {}
}
