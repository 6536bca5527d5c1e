/*
 * Models a single drill with a name, description, category, datatype, video id and duration, plus
 * an optional deletion time. It is parsed from JSON either directly, through ResourceFactory, or
 * as the nested drill of an Allocation or a Run. The no-argument constructor leaves every field
 * null so the drill can be built through setters.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Drill implements Resource {
	public static final String RESOURCE_KEY_ID = "id";
    public static final String RESOURCE_KEY_NAME = "name";
    public static final String RESOURCE_KEY_DESCRIPTION = "description";
    public static final String RESOURCE_KEY_CATEGORY = "category";
    public static final String RESOURCE_KEY_DATATYPE = "datatype";
    public static final String RESOURCE_KEY_VIDEO_ID = "video_id";
    public static final String RESOURCE_KEY_DELETED_AT = "deleted_at";
    public static final String RESOURCE_KEY_DURATION = "duration";
    private String mId;
    private String mName;
	private String mDescription;
	private String mCategory;
	private String mDatatype;
	private String mVideoId;
	/**
	 * Stays null unless deleted_at was present and non-null; isDeleted depends only on this field.
	 */
	private Long mDeletedAt;
	private Long mDuration;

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
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public String getCategory() {
		return mCategory;
	}
	
	public void setCategory(String category) {
		mCategory = category;
	}
	
	public String getDatatype() {
		return mDatatype;
	}
	
	public void setDatatype(String datatype) {
		mDatatype = datatype;
	}
	
	public String getVideoId() {
		return mVideoId;
	}
	
	public void setVideoId(String videoId) {
		mVideoId = videoId;
	}
	
	public Long getDeletedAt() {
		return mDeletedAt;
	}
	
	public void setDeletedAt(Long deletedAt) {
		mDeletedAt = deletedAt;
	}
	
	public boolean isDeleted() {
		return (mDeletedAt != null);
	}
	
	public Long getDuration() {
		return mDuration;
	}
	
	public void setDuration(Long duration) {
		mDuration = duration;
	}	
	
	public Drill() {}

    /**
     * Every key except deleted_at is required, because getString and getLong throw JSONException
     * when a key is absent. A partial drill object therefore fails the whole parse, including any
     * enclosing Allocation or Run being built.
     */
    public Drill(JSONObject resource) throws JSONException {
    	mId = resource.getString(RESOURCE_KEY_ID);
    	// deleted_at is checked with isNull, so an absent key and a JSON null both leave
    	// mDeletedAt null.
    	if (!resource.isNull(RESOURCE_KEY_DELETED_AT)) mDeletedAt = resource.getLong(RESOURCE_KEY_DELETED_AT);
    	mName = resource.getString(RESOURCE_KEY_NAME);
    	mDescription = resource.getString(RESOURCE_KEY_DESCRIPTION);
    	mCategory = resource.getString(RESOURCE_KEY_CATEGORY);
    	mDatatype = resource.getString(RESOURCE_KEY_DATATYPE);
        mVideoId = resource.getString(RESOURCE_KEY_VIDEO_ID);
        mDuration = resource.getLong(RESOURCE_KEY_DURATION);
    }
}
