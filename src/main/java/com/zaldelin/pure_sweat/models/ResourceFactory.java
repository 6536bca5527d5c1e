/*
 * Turns a JSON object into a model by matching the requested class against Drill, Run, WorkoutPlan
 * and Bookmark and calling that class's JSON constructor.
 */
package com.zaldelin.pure_sweat.models;

import com.zaldelin.pure_sweat.api.v1.rest.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceFactory {
    public static Resource createFromJSON(Class klass, JSONObject resource) throws JSONException {
        Resource resourceObject;
    	
        if (klass.equals(Drill.class)) resourceObject = new Drill(resource);
        else if (klass.equals(Run.class)) resourceObject = new Run(resource);
        else if (klass.equals(WorkoutPlan.class)) resourceObject = new WorkoutPlan(resource);
        else if (klass.equals(Bookmark.class)) resourceObject = new Bookmark(resource);
        else resourceObject = null;

        // For any other class, including Allocation, Workout, AccessToken and Consumer,
        // resourceObject stays null and null is returned instead of an exception.
        return resourceObject;
    }   
}
