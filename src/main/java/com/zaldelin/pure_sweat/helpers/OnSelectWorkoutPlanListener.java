/*
 * Callback that receives the id string of a selected workout plan.
 */
package com.zaldelin.pure_sweat.helpers;

public interface OnSelectWorkoutPlanListener {
    public void onSelectWorkoutPlan(String id);
}
