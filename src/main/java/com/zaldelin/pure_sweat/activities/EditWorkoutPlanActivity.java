/*
 * Hosts a WorkoutBuilderFragment for the plan whose ID arrives as an intent extra. While the
 * activity is resumed, it listens for request result broadcasts from the service helper. A 401 or
 * 403 code sends the user back to BootActivity and closes this screen.
 */
package com.zaldelin.pure_sweat.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.fragments.WorkoutBuilderFragment;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

public class EditWorkoutPlanActivity extends FragmentActivity {
	
	public final static String EXTRA_WORKOUT_PLAN_ID = "workout_plan_id";
	
	private String mWorkoutPlanId;

	private BroadcastReceiver mRequestReceiver;
	private WorkoutBuilderFragment mWorkoutBuilderFragment;
	
	@Override
	protected void onPause() {
		unregisterReceiver(mRequestReceiver);
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		if (mRequestReceiver != null) {
			IntentFilter filter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
			registerReceiver(mRequestReceiver, filter);
		}
		super.onResume();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_fragment);
		FragmentManager fm = getSupportFragmentManager();
		// Null when the extra is absent; it is passed to the fragment unchanged.
		mWorkoutPlanId = getIntent().getStringExtra(EXTRA_WORKOUT_PLAN_ID);
		
		if (mWorkoutBuilderFragment == null) {
			mWorkoutBuilderFragment = WorkoutBuilderFragment.newInstance(mWorkoutPlanId);
		}
		
		fm.beginTransaction()
				.add(R.id.fragment_container, mWorkoutBuilderFragment).commit();

		// Created here and registered only in onResume, so onPause always has a receiver to
		// unregister.
		mRequestReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra(
						PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
				// Forbidden or unauthorized: back to login
				if ((code == 403)
						|| (code == 401)) {
					Intent nintent = new Intent(EditWorkoutPlanActivity.this,
							BootActivity.class);
					startActivity(nintent);
					finish();
				}
			}
		};
	}
}
