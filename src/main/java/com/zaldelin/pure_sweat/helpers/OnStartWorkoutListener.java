package com.zaldelin.pure_sweat.helpers;

/**
 * Receives the id of the workout plan whose workout is started.
 */
public interface OnStartWorkoutListener {
    public void onStartWorkout(String workoutPlanId);
}
