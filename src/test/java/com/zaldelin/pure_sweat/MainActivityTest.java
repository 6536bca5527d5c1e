/*
 * Drives MainActivity's home buttons, its action-bar tabs and the nested browse lists of canonical
 * plans. setUp logs in and starts the activity. shown() finds the fragment in the activity's
 * container, and browseList() looks one level deeper, in that fragment's child container, for the
 * list of the current browse level. Every tap and back press settles, so the next lookup sees the
 * level it produced.
 */
package com.zaldelin.pure_sweat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zaldelin.pure_sweat.activities.MainActivity;
import com.zaldelin.pure_sweat.activities.WorkoutActivity;
import com.zaldelin.pure_sweat.fragments.HistoryFragment;
import com.zaldelin.pure_sweat.fragments.InfoFragment;
import com.zaldelin.pure_sweat.fragments.MyWorkoutPlanListFragment;
import com.zaldelin.pure_sweat.fragments.WorkoutsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home screen, tabs and browsing the canonical plans. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set in setUp; the recreation test swaps in the activity from its own controller.
     */
    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.logIn("sweat123");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
    }

    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rows of the list that the browse screen shows now. */
    private ListView browseList() {
        Fragment workouts = shown();
        // The same container id is looked up again through the child fragment manager, which gives
        // the browse level nested inside the workouts fragment.
        Fragment level = workouts.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return (ListView) level.getView().findViewById(R.id.list_view);
    }

    private void tapRow(int position) {
        ListView list = browseList();
        // getChildAt counts laid-out rows, so the position is right only while the list is
        // scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, 0);
        AppHost.settle();
    }

    @Test
    public void homeButtonsOpenInfoAndWorkouts() {
        mActivity.findViewById(R.id.info_button).performClick();
        AppHost.settle();
        assertTrue(shown() instanceof InfoFragment);
        // Back from the info screen must return to the home buttons before the workouts button can
        // be clicked.
        mActivity.onBackPressed();
        AppHost.settle();
        mActivity.findViewById(R.id.workouts_button).performClick();
        AppHost.settle();
        assertTrue(shown() instanceof WorkoutsFragment);
        assertTrue(mActivity.getActionBar().isShowing());
    }

    @Test
    public void createOpensTheBuilderTabWhichARecreatedScreenKeeps() {
        // The test builds its own controller because recreate() needs it; the activity from setUp
        // is left unused.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        mActivity.findViewById(R.id.create_workout_button).performClick();
        AppHost.settle();
        // Index 1 is the builder tab that the create button selects; after recreate() the builder
        // fragment and the selected index must both still be there.
        assertEquals(1, mActivity.getActionBar().getSelectedNavigationIndex());
        controller.recreate();
        mActivity = controller.get();
        AppHost.settle();
        assertTrue(shown() instanceof com.zaldelin.pure_sweat.fragments.WorkoutBuilderFragment);
        assertEquals(1, mActivity.getActionBar().getSelectedNavigationIndex());
        // Switching to tab 0 afterwards must replace the restored builder with the workouts
        // screen.
        mActivity.getActionBar().selectTab(mActivity.getActionBar().getTabAt(0));
        AppHost.settle();
        assertTrue(shown() instanceof WorkoutsFragment);
    }

    @Test
    public void tabsSwitchScreens() {
        mActivity.findViewById(R.id.workouts_button).performClick();
        AppHost.settle();
        mActivity.getActionBar().selectTab(mActivity.getActionBar().getTabAt(3));
        AppHost.settle();
        assertTrue(shown() instanceof HistoryFragment);
        mActivity.getActionBar().selectTab(mActivity.getActionBar().getTabAt(2));
        AppHost.settle();
        assertTrue(shown() instanceof MyWorkoutPlanListFragment);
    }

    @Test
    public void browseToAPlanOpensIt() {
        mActivity.findViewById(R.id.workouts_button).performClick();
        AppHost.settle();
        tapRow(2); // NCAA/NBA
        tapRow(0); // Strength & Conditioning
        tapRow(0); // Pre-season
        ListView plans = browseList();
        // Three taps reach a level with exactly one plan, and tapping it starts WorkoutActivity
        // with the plan id in the "_id" extra.
        assertEquals(1, plans.getAdapter().getCount());
        tapRow(0);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a0000000-0000-4000-8000-000000000013", next.getStringExtra("_id"));
    }

    @Test
    public void backWalksUpOneLevelAtATime() {
        mActivity.findViewById(R.id.workouts_button).performClick();
        AppHost.settle();
        tapRow(0); // Middle School
        tapRow(1); // Skill Drills
        // The Skill Drills level holds three rows.
        assertEquals(3, browseList().getAdapter().getCount());
        mActivity.onBackPressed();
        AppHost.settle();
        // Rows of the browse levels are NameValuePair items keyed like "skill_drills"; one back
        // returns to the level where Skill Drills sits at index 1, the row tapped.
        assertEquals("skill_drills", ((org.apache.http.NameValuePair) browseList().getAdapter().getItem(1)).getName());
        mActivity.onBackPressed();
        AppHost.settle();
        // A second back returns to the top level, where index 2 is keyed "college".
        assertEquals("college", ((org.apache.http.NameValuePair) browseList().getAdapter().getItem(2)).getName());
        // At the top, back goes to the activity again.
        mActivity.onBackPressed();
        AppHost.settle();
        assertTrue(mActivity.isFinishing());
    }
}
