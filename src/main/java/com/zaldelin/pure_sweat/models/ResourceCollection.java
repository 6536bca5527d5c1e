/*
 * Holds one page of a paged listing: the paging totals plus a list of items, each built by
 * ResourceFactory from the class passed in. appendPage merges later pages into the list and
 * advances the current page.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCollection<T extends Resource> implements Resource {
	public static final String RESOURCE_KEY_TOTAL_PAGES = "total_pages";
	public static final String RESOURCE_KEY_TOTAL_RECORDS = "total_records";
	public static final String RESOURCE_KEY_CURRENT_PAGE = "current_page";
	public static final String RESOURCE_KEY_COLLECTION = "collection";
	private int mTotalPages;
	private int mTotalRecords;
	private int mCurrentPage;
	private List<T> mCollection;
	
	/**
	 * klass chooses the element type. For a class that ResourceFactory does not handle, each
	 * element becomes null and is still added, and the cast to T is not checked at runtime.
	 */
	public ResourceCollection(JSONObject resource, Class klass) throws JSONException {
        mTotalPages = resource.getInt(RESOURCE_KEY_TOTAL_PAGES);
        mTotalRecords = resource.getInt(RESOURCE_KEY_TOTAL_RECORDS);
        mCurrentPage = resource.getInt(RESOURCE_KEY_CURRENT_PAGE);
        mCollection = new ArrayList<T>();

        JSONArray coll = resource.getJSONArray(RESOURCE_KEY_COLLECTION);
        for (int i = 0; i < coll.length(); i++) {
        	mCollection.add((T) ResourceFactory.createFromJSON(klass, coll.getJSONObject(i)));
        }		
	}
	
	/**
	 * Only the items and the current page change, while the totals keep the first page's values.
	 * For example, page 1 with 20 items plus page 2 with 20 items gives 40 items and current page
	 * 2.
	 */
	public void appendPage(ResourceCollection<T> collection) throws JSONException {
        mCollection.addAll(collection.getCollection());
        mCurrentPage = collection.getCurrentPage();
	}
	
	public T get(int pos) {
		return mCollection.get(pos);
	}
	
	/**
	 * Returns the internal list itself, so changes made through it alter this collection.
	 */
	public List<T> getCollection() {
		return mCollection;
	}
	
	public int getTotalPages() {
		return mTotalPages;
	}
	
	public int getTotalRecords() {
		return mTotalRecords;
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
}
