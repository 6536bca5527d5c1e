/*
 * Records that a workout plan is bookmarked, parsed from JSON with a required id and plan id, an
 * optional deletion time and an optional embedded plan.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark implements Resource {
	public static final String RESOURCE_KEY_ID = "id";
    public static final String RESOURCE_KEY_WORKOUT_PLAN_ID = "workout_plan_id";
	public static final String RESOURCE_KEY_WORKOUT_PLAN = "workout_plan";
	public static final String RESOURCE_KEY_DELETED_AT = "deleted_at";
	private String mId;
	private String mWorkoutPlanId;
	private Long mDeletedAt;
	private WorkoutPlan mWorkoutPlan;
	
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
	
	public WorkoutPlan getWorkoutPlan() {
		return mWorkoutPlan;
	}
	
	public void setWorkoutPlan(WorkoutPlan workoutPlan) {
		mWorkoutPlan = workoutPlan;
	}
	
	public Long getDeletedAt() {
		return mDeletedAt;
	}
	
	public void setDeletedAt(Long deletedAt) {
		mDeletedAt = deletedAt;
	}
	
	/**
	 * Any non-null deletion time, zero included, marks the bookmark deleted.
	 */
	public boolean isDeleted() {
		return (mDeletedAt != null);
	}

    /**
     * Unlike Allocation, the embedded plan never overwrites mWorkoutPlanId, so the flat
     * workout_plan_id is kept even if the nested plan carries a different id. A missing id or
     * workout_plan_id throws JSONException.
     */
    public Bookmark(JSONObject resource) throws JSONException {
    	mId = resource.getString(RESOURCE_KEY_ID);
    	mWorkoutPlanId = resource.getString(RESOURCE_KEY_WORKOUT_PLAN_ID);
    	if (!resource.isNull(RESOURCE_KEY_DELETED_AT)) mDeletedAt = resource.getLong(RESOURCE_KEY_DELETED_AT);
    	if (resource.has(RESOURCE_KEY_WORKOUT_PLAN)) mWorkoutPlan = new WorkoutPlan(resource.getJSONObject(RESOURCE_KEY_WORKOUT_PLAN));
    }
    
    public Bookmark() {}
}
