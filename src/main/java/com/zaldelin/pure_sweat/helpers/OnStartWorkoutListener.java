package com.zaldelin.pure_sweat.helpers;

/**
 * Receives the workout as a string when the workout is started.
 */
public interface OnStartWorkoutListener {
    public void onStartWorkout(String workout);
}
