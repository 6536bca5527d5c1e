/*
 * Runs the main screen. An init fragment comes first, then four action bar tabs that switch the
 * single fragment container between the workouts, builder, my plans and stats fragments. The tabs
 * stay hidden until the init screen sends the user on. mCurrentTab holds the active tab and
 * survives recreation. The difference between the old and new tab positions chooses the slide
 * direction. Fragments can claim the back button through a TabBackHijacker, and the activity
 * schedules a repeating sync service alarm. Any request result with a 401 or 403 code returns the
 * user to BootActivity.
 */
package com.zaldelin.pure_sweat.activities;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.fragments.BackOverrideFragment;
import com.zaldelin.pure_sweat.fragments.HistoryFragment;
import com.zaldelin.pure_sweat.fragments.InfoFragment;
import com.zaldelin.pure_sweat.fragments.InitFragment;
import com.zaldelin.pure_sweat.fragments.MyWorkoutPlanListFragment;
import com.zaldelin.pure_sweat.fragments.WorkoutBuilderFragment;
import com.zaldelin.pure_sweat.fragments.WorkoutsFragment;
import com.zaldelin.pure_sweat.helpers.BackHijacker;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;
import com.zaldelin.pure_sweat.services.SyncService;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	private final static String TAG = "MainActivity";

	/**
	 * TAB_TAGS, TAB_TEXT and TAB_ICONS are parallel arrays indexed by tab position, so their
	 * orders must match, and onTabSelected relies on that position order for slide direction.
	 */
	private final static String[] TAB_TAGS = {"workouts", "builder", "myworkouts", "stats"};
	private final static String TAB_TAG_WORKOUTS = TAB_TAGS[0];
	private final static String TAB_TAG_BUILDER = TAB_TAGS[1];
	private final static String TAB_TAG_MY_WORKOUTS = TAB_TAGS[2];
	private final static String TAB_TAG_STATS = TAB_TAGS[3];
	private final static String[] TAB_TEXT = {"Workouts", "Workout Builder", "My Workouts", "Stats"};
	private final static int[] TAB_ICONS = {R.drawable.ic_tab_workout_light_enabled,
			  R.drawable.ic_tab_builder_light_enabled,
			  R.drawable.ic_tab_myworkouts_light_enabled,
			  R.drawable.ic_tab_stats_light_enabled};
	
	/**
	 * -1 means the init screen is showing and no tab is active. onTabSelected ignores selections
	 * in that state, including the automatic selection of the first tab that addTab makes.
	 */
	private int mCurrentTab = -1;
	private static final String STATE_CURRENT_TAB = "current_tab";

	private BroadcastReceiver mRequestReceiver;
	// Fragments
	private BackOverrideFragment mBackOverride;
	private WorkoutBuilderFragment mBuilderFragment;

	private InitFragment mInitFragment;
	private InfoFragment mInfoFragment;

	private MyWorkoutPlanListFragment mPersonalWorkoutPlansFragment;
	private HistoryFragment mHistoryFragment;
	private WorkoutsFragment mWorkoutsFragment;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_fragment);
		final ActionBar actionBar = getActionBar();
		// The tabs are set up now but hidden until the user leaves the init screen.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.hide();
		 for (int i = 0; i < TAB_TAGS.length; i++) {
			 ActionBar.Tab tab = createTab(actionBar, TAB_TAGS[i], TAB_ICONS[i], TAB_TEXT[i]);
	         actionBar.addTab(tab);
	     }

		FragmentManager fm = getSupportFragmentManager();

		setSyncAlarm();

		// Each builder first looks up a fragment restored under its class-name tag, so a recreated
		// activity reuses it and only reattaches listeners and back hijackers that point at the
		// new instance.
		buildInitFragment();
		buildInfoFragment();
		buildWorkoutsFragment();
		buildPersonalWorkoutPlansFragment();
		buildHistoryFragment();
		buildBuilderFragment();

		// A recreated activity gets its fragments back from the saved state, and its tab again.
		if (savedInstanceState == null) {
			// Tagged with its class name so buildInitFragment can find it after recreation.
			fm.beginTransaction().add(R.id.fragment_container, mInitFragment,
					InitFragment.class.getName()).commit();
		} else if (savedInstanceState.getInt(STATE_CURRENT_TAB, -1) >= 0) {
			mCurrentTab = savedInstanceState.getInt(STATE_CURRENT_TAB);
			actionBar.show();
			actionBar.setSelectedNavigationItem(mCurrentTab);
		}

		mRequestReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra(
						PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
				// Forbidden or unauthorized: back to login
				if ((code == 403)
						|| (code == 401)) {
					Intent nintent = new Intent(MainActivity.this,
							BootActivity.class);
					startActivity(nintent);
					finish();
				}
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves -1 while the init screen is up, so the restore branch in onCreate is skipped.
		outState.putInt(STATE_CURRENT_TAB, mCurrentTab);
	}

	private ActionBar.Tab createTab(ActionBar actionBar, String tag, int icon, String text) {
		ActionBar.Tab tab = actionBar.newTab();
		// The tag set here is what onTabSelected compares against the TAB_TAG constants.
		tab.setCustomView(R.layout.tabbar_tab);
		tab.setTag(tag);
		TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
		tv.setText(text);
		ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
		iv.setImageDrawable(getResources().getDrawable(icon));
		tab.setTabListener(this);
		return tab;
	}
	
	private void setSyncAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent syncIntent = new Intent(getApplicationContext(), SyncService.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, which serves as the
		// "alarm already scheduled" check; the intent and request code 0 must match those used
		// below.
		boolean alarmUp = (PendingIntent.getService(getApplicationContext(), 0,
		        syncIntent, PendingIntent.FLAG_NO_CREATE) != null);

		if (alarmUp == false) {
		    PendingIntent syncPendingIntent = PendingIntent.getService(getApplicationContext(), 0,
		            syncIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		    // With ELAPSED_REALTIME, a trigger time of INTERVAL_HALF_DAY means twelve hours after
		    // boot, so on a device that has been up longer the first sync is due right away. The
		    // alarm does not wake the device.
		    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
		            AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, syncPendingIntent);
		}
	}
	
	private void buildInfoFragment() {
		if (mInfoFragment == null) {
			mInfoFragment = InfoFragment.newInstance();
		}
	}
	
	private void buildInitFragment() {
		mInitFragment = (InitFragment) getSupportFragmentManager().findFragmentByTag(InitFragment.class.getName());
		if (mInitFragment == null) {
			mInitFragment = InitFragment.newInstance();
		}
		mInitFragment.setInitListener(new InitFragment.InitListener() {

			@Override
			public void onInfo() {
				// The info screen goes on the back stack, so back returns to the init screen.
				goToFragment(mInfoFragment);
			}

			@Override
			public void onWorkouts() {
				// Tab 0 is already selected by addTab, so the fragment is switched directly. No
				// back stack entry is added, so back does not return to the init screen.
				mCurrentTab = 0;
				getActionBar().show();
				goToFragment(mWorkoutsFragment, false);
			}

			@Override
			public void onCreateWorkouts() {
				mCurrentTab = 1;
				getActionBar().show();
				// Selecting tab 1 triggers onTabSelected, but mCurrentTab is already 1, so the
				// explicit goToFragment below does the switch.
				getActionBar().setSelectedNavigationItem(mCurrentTab);
				goToFragment(mBuilderFragment, false);
			}
		});
	}

	private void buildPersonalWorkoutPlansFragment() {
		if (mPersonalWorkoutPlansFragment == null) {
			mPersonalWorkoutPlansFragment = MyWorkoutPlanListFragment
					.newInstance();
		}
	}

	private void buildWorkoutsFragment() {
		mWorkoutsFragment = (WorkoutsFragment) getSupportFragmentManager().findFragmentByTag(WorkoutsFragment.class.getName());
		if (mWorkoutsFragment == null) {
			mWorkoutsFragment = WorkoutsFragment.newInstance();
		}
		// Lets the fragment claim the back button; see onBackPressed.
		mWorkoutsFragment.setBackHijacker(new TabBackHijacker());
	}

	private void buildHistoryFragment() {
		mHistoryFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(HistoryFragment.class.getName());
		if (mHistoryFragment == null) {
			mHistoryFragment = HistoryFragment.newInstance();
		}
		mHistoryFragment.setBackHijacker(new TabBackHijacker());
	}

	private void buildBuilderFragment() {
		mBuilderFragment = (WorkoutBuilderFragment) getSupportFragmentManager().findFragmentByTag(WorkoutBuilderFragment.class.getName());
		if (mBuilderFragment == null) {
			mBuilderFragment = WorkoutBuilderFragment.newInstance();
		}
		mBuilderFragment.setBackHijacker(new TabBackHijacker());
	}

	/**
	 * A positive direction slides the new fragment in from the right (moving to a higher tab);
	 * zero or negative slides the other way. The four-argument form, available from API 13, also
	 * sets the animations played when the back stack pops.
	 */
	private void goToFragment(Fragment fragment, int direction,
			boolean addToStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (direction > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				ft.setCustomAnimations(R.anim.slide_left_enter,
						R.anim.slide_left_exit, R.anim.slide_right_enter,
						R.anim.slide_right_exit);
			} else {
				ft.setCustomAnimations(R.anim.slide_left_enter,
						R.anim.slide_left_exit);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				ft.setCustomAnimations(R.anim.slide_right_enter,
						R.anim.slide_right_exit, R.anim.slide_left_enter,
						R.anim.slide_left_exit);
			} else {
				ft.setCustomAnimations(R.anim.slide_right_enter,
						R.anim.slide_right_exit);
			}
		}
		// The class-name tag is what the build methods look up after recreation.
		ft.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
		if (addToStack) {
			ft.addToBackStack("puresweat");
		}
		ft.commit();
	}

	private void goToFragment(Fragment fragment) {
		goToFragment(fragment, 1, true);
	}

	private void goToFragment(Fragment fragment, boolean addToStack) {
		goToFragment(fragment, 1, addToStack);
	}

	private void goToFragment(Fragment fragment, int direction) {
		goToFragment(fragment, direction, false);
	}

	/*
	 * TAB LISTENER
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Example: going from stats (3) to builder (1) gives a direction of -2, a rightward slide.
		// Tab switches never use the back stack.
		if ((mCurrentTab >= 0) && (tab.getPosition() != mCurrentTab)) {
			// The fragment that may have claimed back is being replaced, so its claim is dropped.
			mBackOverride = null;

			if (tab.getTag().equals(TAB_TAG_WORKOUTS)) {
				goToFragment(mWorkoutsFragment, tab.getPosition()
						- mCurrentTab);
			} else if (tab.getTag().equals(TAB_TAG_BUILDER)) {
				goToFragment(mBuilderFragment, tab.getPosition()
						- mCurrentTab);
			} else if (tab.getTag().equals(TAB_TAG_MY_WORKOUTS)) {
				goToFragment(mPersonalWorkoutPlansFragment, tab.getPosition()
						- mCurrentTab);
			} else {
				goToFragment(mHistoryFragment, tab.getPosition()
						- mCurrentTab);
			}
			mCurrentTab = tab.getPosition();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	/**
	 * Only one claim is held at a time: the last fragment to hijack wins, and any release clears
	 * the claim whoever holds it.
	 */
	private class TabBackHijacker implements BackHijacker {

		TabBackHijacker() {
		}

		@Override
		public void onBackHijacked(BackOverrideFragment fragment) {
			mBackOverride = fragment;
		}

		@Override
		public void onBackReleased(BackOverrideFragment fragment) {
			mBackOverride = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a fragment holds the claim, it gets the back press instead of the default pop or
		// finish.
		if (mBackOverride != null) {
			mBackOverride.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
