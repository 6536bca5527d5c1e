/*
 * Exercises three end-to-end paths under Robolectric: the Stats tab listing completed drills and
 * opening one drill's runs, the alarm-driven retry of a plan and workout whose upload failed, and
 * logging out when the server refuses a saved token. Each test starts from AppHost.reset() and a
 * login. It then drives either MainActivity's views or PuresweatServiceHelper directly, and calls
 * AppHost.settle() after every action so the next assertion reads the state that action left.
 * tearDown turns the server back on because the sync test switches it off partway through.
 */
package com.zaldelin.pure_sweat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldelin.pure_sweat.activities.BootActivity;
import com.zaldelin.pure_sweat.activities.MainActivity;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.models.Run;
import com.zaldelin.pure_sweat.models.Workout;
import com.zaldelin.pure_sweat.providers.RunProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Stats tab, the background sync and logging out when the server refuses the token. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSyncTest {

    /**
     * Set by startMain; tab, statsList and both status queries read it, so startMain must run
     * before any of them.
     */
    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.logIn("sweat123");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.setServerReachable(true);
    }

    private void startMain() {
        // setup() takes the activity through create, start and resume before settling, so the home
        // buttons exist when the caller clicks them.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
    }

    private void tab(int position) {
        // Opens the workouts screen first, whose action bar carries the tabs, then selects the tab
        // at the given position; the tests use position 3 for the Stats list.
        mActivity.findViewById(R.id.workouts_button).performClick();
        AppHost.settle();
        mActivity.getActionBar().selectTab(mActivity.getActionBar().getTabAt(position));
        AppHost.settle();
    }

    private ListView statsList() {
        return (ListView) mActivity.findViewById(R.id.list_view);
    }

    /**
     * Linear scan of the adapter's cursor rows by the "name" column, returning the first match or
     * -1; with rows [Free Throws, Bench Press] and "Bench Press" it returns 1. Calling equals on
     * the argument also copes with a null column value.
     */
    private int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (name.equals(row.getString(row.getColumnIndex("name")))) {
                return i;
            }
        }
        return -1;
    }

    /** Runs one Bench Press of a plan through the app's helper and persists the workout. */
    private Run finishWorkout() {
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication());
        // The plan must be loaded before createWorkout names it, and every call settles so each
        // step's work is done before the next step builds on it.
        helper.loadWorkoutPlan("a0000000-0000-4000-8000-000000000008");
        AppHost.settle();
        // A fresh random id each call, so every call to finishWorkout makes a new workout.
        String workoutId = UUID.randomUUID().toString();
        helper.createWorkout("a0000000-0000-4000-8000-000000000008", workoutId);
        AppHost.settle();
        Run run = new Run();
        run.setId(UUID.randomUUID().toString());
        run.setWorkoutId(workoutId);
        run.setDrillId("d0000000-0000-4000-8000-000000000004");
        // Start 1000 and finish 1100 give the stored time of 100; weight 82.5, 3 sets and 10 reps
        // are what the Stats test later expects to read as "82.50/3/10".
        run.setStartedAt(1000L);
        run.setFinishedAt(1100L);
        run.setTime(100L);
        run.setWeight(82.5);
        run.setSets(3L);
        run.setReps(10L);
        helper.createRun(run);
        AppHost.settle();
        // Only the id and finish time are set; the workout is persisted after its run has been
        // created.
        Workout workout = new Workout();
        workout.setId(workoutId);
        workout.setFinishedAt(1200L);
        helper.persistWorkout(workout);
        AppHost.settle();
        return run;
    }

    @Test
    public void statsShowsTheDrillsRunAndEachDrillsRuns() throws Exception {
        // A finished workout with one Bench Press run, sent to the server and then forgotten here.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Run run = finishWorkout();
        // Addressing the run by its own id removes only that row; the Bench Press row and its
        // score are still expected on the Stats screen below.
        context.getContentResolver().delete(RunProviderContract.CONTENT_URI.buildUpon()
                .appendPath(run.getId()).build(), null, null);
        // Loading the drills while the completed drills load goes out too.
        PuresweatServiceHelper helper = PuresweatServiceHelper.getInstance(context);
        // Requires the two calls to return different values, so starting the drills load does not
        // fold it into the completed-drills load already issued.
        assertFalse(helper.loadCompletedDrills() == helper.loadDrills());

        startMain();
        tab(3);
        int row = rowOf(statsList(), "Bench Press");
        assertTrue(row >= 0);
        // The view passed is the laid-out child at the row's index, which matches the adapter
        // position only while the list is scrolled to the top.
        statsList().performItemClick(statsList().getChildAt(row), row, 0);
        AppHost.settle();
        // The history fragment holds its own child fragment in a container with the same id, and
        // that inner ListFragment holds the runs.
        Fragment history = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView runs = ((android.support.v4.app.ListFragment) history.getChildFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        boolean found = false;
        for (int i = 0; i < runs.getChildCount(); i++) {
            // The expected text is weight to two decimals, then sets and reps: 82.5 formats as
            // "82.50", giving "82.50/3/10". The |= keeps scanning, and only laid-out children are
            // checked.
            found |= String.format("%.2f", 82.5).concat("/3/10").equals(((TextView) runs.getChildAt(i)
                    .findViewById(R.id.list_item_score_text)).getText().toString());
        }
        assertTrue(found);
        // Back from the runs must return to the Stats list and not close the activity.
        mActivity.onBackPressed();
        AppHost.settle();
        assertEquals(android.view.View.VISIBLE, statsList().getVisibility());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void alarmSyncPushesAPlanWhoseSyncFailed() throws Exception {
        startMain();
        mActivity.findViewById(R.id.create_workout_button).performClick();
        PuresweatServiceHelper.getInstance(mActivity).loadWorkoutPlan("a0000000-0000-4000-8000-000000000008");
        AppHost.settle();
        // The server goes down only after the plan has loaded, so only the save below and the
        // workout sync meet the failure.
        AppHost.setServerReachable(false);
        ((TextView) mActivity.findViewById(R.id.workout_name_field)).setText("Offline Plan");
        com.zaldelin.pure_sweat.fragments.WorkoutBuilderFragment builder =
                (com.zaldelin.pure_sweat.fragments.WorkoutBuilderFragment) mActivity
                        .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Adds a drill as if it had been picked, so the saved plan has one drill.
        builder.onDrillAdded("d0000000-0000-4000-8000-000000000001", "Free Throws");
        mActivity.findViewById(R.id.save_workout_button).performClick();
        AppHost.settle();
        String userId = AuthorizationManager.getInstance(mActivity).getUserId();
        // The saved plan and then the finished workout both wait as failed_sync until the alarm
        // fires.
        assertEquals("failed_sync", status(userId));
        Run run = finishWorkout();
        assertEquals("failed_sync", workoutStatus(run.getWorkoutId()));

        AppHost.setServerReachable(true);
        AlarmManager alarms = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns null when nothing is scheduled, so this line also fails
        // the test if the failed syncs scheduled no alarm; send() fires its PendingIntent as the
        // alarm would.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        AppHost.settle();
        assertEquals("created", status(userId));
        assertEquals("created", workoutStatus(run.getWorkoutId()));
    }

    /**
     * The result of moveToFirst is not checked, so a missing workout row makes getString throw
     * rather than return null.
     */
    private String workoutStatus(String workoutId) {
        try (Cursor workouts = mActivity.getContentResolver().query(
                com.zaldelin.pure_sweat.providers.WorkoutProviderContract.CONTENT_URI.buildUpon()
                        .appendPath(workoutId).build(), new String[] {"_status"}, null, null, null)) {
            workouts.moveToFirst();
            return workouts.getString(0);
        }
    }

    /**
     * Reads only the first row of the user-scoped list, so it assumes the user owns just the one
     * plan the test saved; column 1 is wp._status.
     */
    private String status(String userId) {
        try (Cursor plans = mActivity.getContentResolver().query(
                WorkoutPlanProviderContract.buildUserScopedUri(userId),
                new String[] {"wp._id", "wp._status"}, null, null, null)) {
            plans.moveToFirst();
            return plans.getString(1);
        }
    }

    @Test
    public void unknownTokenLogsOutToTheLoginScreen() throws Exception {
        // The token is saved before AppHost.reset(), so the app starts holding a token the server
        // does not accept, and the Stats tab's request is where it is refused.
        AuthorizationManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveAccessToken("token-from-before-a-restart");
        AppHost.reset();
        startMain();
        tab(3);
        assertFalse(AuthorizationManager.getInstance(mActivity).loggedIn());
        // The logout must start BootActivity, which is then built from that same intent to check
        // that its login button shows.
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity boot = Robolectric.buildActivity(BootActivity.class, next).setup().get();
        AppHost.settle();
        assertEquals(android.view.View.VISIBLE, boot.findViewById(R.id.login_button).getVisibility());
    }
}
