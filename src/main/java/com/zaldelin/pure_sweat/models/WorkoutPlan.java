/*
 * Models a workout plan with a name, category, subcategory, age, owner user id, publicity,
 * optional deletion time and its drill allocations. The JSON constructor requires id and name and
 * reads the other scalars only when they are non-null. Each allocation is built through
 * Allocation's own constructor, which may in turn parse nested drills and plans. The default
 * constructor and setters let a plan be assembled by hand, and toString returns the name.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutPlan implements Resource {
	public static final String RESOURCE_KEY_ID = "id";
    public static final String RESOURCE_KEY_NAME = "name";
    public static final String RESOURCE_KEY_CATEGORY = "category";
    public static final String RESOURCE_KEY_SUBCATEGORY = "subcategory";
    public static final String RESOURCE_KEY_AGE = "age";
    public static final String RESOURCE_KEY_USER_ID = "user_id";
	public static final String RESOURCE_KEY_PUBLICITY = "publicity";
    public static final String RESOURCE_KEY_ALLOCATIONS = "allocations";
    public static final String RESOURCE_KEY_DELETED_AT = "deleted_at";
    public static final String RESOURCE_KEY_ALLOCATIONS_ATTRIBUTES = "allocations_attributes";
    public static final String RESOURCE_KEY_PASSWORD_CONFIRMATION = "password_confirmation";
    public static final String RESOURCE_KEY_PASSWORD = "password";
	/**
	 * Set only through setPassword; the JSON constructor never reads it.
	 */
	private String mPassword;
	private String mId;
    private String mName;
	private String mCategory;
	private String mSubcategory;
	private String mAge;
	private String mUserId;
	private String mPublicity;
	private Long mDeletedAt;
    /**
     * Null unless the JSON held an allocations key, while an empty array yields an empty list, so
     * callers must handle both cases.
     */
    private List<Allocation> mAllocations;
    
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getCategory() {
		return mCategory;
	}
	
	public void setCategory(String category) {
		mCategory = category;
	}
	
	public String getSubcategory() {
		return mSubcategory;
	}
	
	public void setSubcategory(String subcategory) {
		mSubcategory = subcategory;
	}

	public String getAge() {
		return mAge;
	}
	
	public void setAge(String age) {
		mAge = age;
	}	
	
	public List<Allocation> getAllocations() {
		return mAllocations;
	}
	
	public void setAllocations(List<Allocation> allocations) {
		mAllocations = allocations;
	}	
	
	public Long getDeletedAt() {
		return mDeletedAt;
	}
	
	public void setDeletedAt(Long deletedAt) {
		mDeletedAt = deletedAt;
	}
	
	public String getPublicity() {
		return mPublicity;
	}
	
	public void setPublicity(String publicity) {
		mPublicity = publicity;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public void setUserId(String userId) {
		mUserId = userId;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}	

	/**
	 * Any non-null deletion time, zero included, marks the plan deleted.
	 */
	public boolean isDeleted() {
		return (mDeletedAt != null);
	}
	
	/**
	 * Returns mName as is, so a plan whose name was never set returns null.
	 */
	public String toString() {
		return mName;
	}
	
	public WorkoutPlan() {}

    /**
     * id and name are read with getString and throw JSONException when missing. This aborts the
     * whole plan, including when the plan is nested inside an Allocation or a Bookmark.
     */
    public WorkoutPlan(JSONObject resultObj) throws JSONException {
    	mId = resultObj.getString(RESOURCE_KEY_ID);
    	mName = resultObj.getString(RESOURCE_KEY_NAME);

    	// Optional string fields use isNull, so absent and JSON null both leave the field unset.
    	if (!resultObj.isNull(RESOURCE_KEY_CATEGORY)) mCategory = resultObj.getString(RESOURCE_KEY_CATEGORY);
    	if (!resultObj.isNull(RESOURCE_KEY_SUBCATEGORY)) mSubcategory = resultObj.getString(RESOURCE_KEY_SUBCATEGORY);
    	if (!resultObj.isNull(RESOURCE_KEY_AGE)) mAge = resultObj.getString(RESOURCE_KEY_AGE);
    	if (!resultObj.isNull(RESOURCE_KEY_USER_ID)) mUserId = resultObj.getString(RESOURCE_KEY_USER_ID);
    	if (!resultObj.isNull(RESOURCE_KEY_PUBLICITY)) mPublicity = resultObj.getString(RESOURCE_KEY_PUBLICITY);
    	if (!resultObj.isNull(RESOURCE_KEY_DELETED_AT)) mDeletedAt = resultObj.getLong(RESOURCE_KEY_DELETED_AT);

    	// Gated by has, so the key must hold an array, and each element must be an object with id
    	// and pos, or Allocation's JSONException aborts this plan too. For example, an array of
    	// three allocation objects yields a three-element list in the same order.
    	if (resultObj.has(RESOURCE_KEY_ALLOCATIONS)) {
    		JSONArray array = resultObj.getJSONArray(RESOURCE_KEY_ALLOCATIONS);
    		mAllocations = new ArrayList<Allocation>();
    		for (int i = 0; i < array.length(); i++) mAllocations.add(new Allocation(array.getJSONObject(i)));
    	}
    }
}
