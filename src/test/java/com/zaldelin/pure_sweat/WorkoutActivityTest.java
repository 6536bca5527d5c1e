/*
 * Drives WorkoutActivity and its fragments on fixed plan ids. It covers the plan screen's drills
 * and title, recreation, bookmarks from the options menu, the edit and share items, the drill and
 * video screens, a protected plan's password dialog, and a whole workout through each kind of
 * score entry to the summary. open() starts the activity with the plan id as the "_id" extra, and
 * click() and menu() settle after each action. Some steps wait with Thread.sleep because the
 * countdown runs on a real timer.
 */
package com.zaldelin.pure_sweat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldelin.pure_sweat.activities.EditWorkoutPlanActivity;
import com.zaldelin.pure_sweat.activities.VideoActivity;
import com.zaldelin.pure_sweat.activities.WorkoutActivity;
import com.zaldelin.pure_sweat.fragments.WorkoutSummaryFragment;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The plan, drill and workout screens, on plans of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {

    /**
     * Package-private, so other tests in the package can name the same plans.
     */
    static final String GUARD_PLAN = "a0000000-0000-4000-8000-000000000010";
    static final String PROTECTED_PLAN = "a0000000-0000-4000-8000-000000000019";
    static final String IN_SEASON_PLAN = "a0000000-0000-4000-8000-000000000008";

    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.logIn("sweat123");
    }

    private void open(String planId) {
        // Each call builds a new activity and replaces mActivity; the previous one is not
        // destroyed.
        Intent intent = new Intent().putExtra("_id", planId);
        mActivity = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        AppHost.settle();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        AppHost.settle();
    }

    private ListView drills() {
        return (ListView) view(R.id.drill_list_view);
    }

    private void menu(int id) {
        // Triggers the options item by id as if chosen from the menu.
        mActivity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        AppHost.settle();
    }

    /**
     * Queries the plan row joined with its bookmark. Column 1, aliased "bookmarked", is null when
     * there is no bookmark; moveToFirst is unchecked, so a missing plan throws.
     */
    private String bookmark(String planId) {
        try (Cursor c = mActivity.getContentResolver().query(
                WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(planId).build(),
                new String[] {"wp._id", "b._id AS bookmarked"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(1);
        }
    }

    @Test
    public void planScreenShowsTheDrillsAndTitle() {
        open(GUARD_PLAN);
        assertEquals(5, drills().getAdapter().getCount());
        assertEquals("High School Guard", mActivity.getActionBar().getTitle());
        // The same screen set to another plan shows that plan's drills.
        ((com.zaldelin.pure_sweat.fragments.WorkoutPlanFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).setPlan(IN_SEASON_PLAN);
        AppHost.settle();
        // The guard plan has five drills and the in-season plan two, so the count shows that
        // setPlan reloaded the list.
        assertEquals(2, drills().getAdapter().getCount());
    }

    @Test
    public void recreatedScreensKeepOnePlanAndADrillThatStartsTheWorkout() {
        org.robolectric.android.controller.ActivityController<WorkoutActivity> controller = Robolectric
                .buildActivity(WorkoutActivity.class, new Intent().putExtra("_id", GUARD_PLAN)).setup();
        mActivity = controller.get();
        AppHost.settle();
        // The drill is opened before recreate(), so the recreated screen must still hold exactly
        // one plan fragment, and the start button must lead to the workout.
        drills().performItemClick(drills().getChildAt(0), 0, 0);
        AppHost.settle();
        controller.recreate();
        mActivity = controller.get();
        AppHost.settle();
        int plans = 0;
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            plans += f instanceof com.zaldelin.pure_sweat.fragments.WorkoutPlanFragment ? 1 : 0;
        }
        assertEquals(1, plans);
        click(R.id.start_workout_button);
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof com.zaldelin.pure_sweat.fragments.WorkoutFragment);
    }

    @Test
    public void backBeforeTheDrillsLoadAsksToEndTheWorkout() {
        open(GUARD_PLAN);
        // Nothing is settled after the click, and executePendingTransactions only commits the
        // fragment change, so back arrives before the drills have loaded.
        view(R.id.start_workout_button).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        mActivity.onBackPressed();
        assertEquals("Are you sure you want to end this workout?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void favoriteCreatesThenDeletesTheBookmark() {
        open(GUARD_PLAN);
        // The same menu item toggles: the first choice creates the bookmark and the second deletes
        // it.
        menu(R.id.menu_item_favorite);
        assertNotNull(bookmark(GUARD_PLAN));
        menu(R.id.menu_item_favorite);
        assertNull(bookmark(GUARD_PLAN));
    }

    @Test
    public void favoritesOfTwoPlansBothGoOut() {
        open(GUARD_PLAN);
        com.zaldelin.pure_sweat.services.PuresweatServiceHelper helper =
                com.zaldelin.pure_sweat.services.PuresweatServiceHelper.getInstance(mActivity);
        helper.loadWorkoutPlan(IN_SEASON_PLAN);
        AppHost.settle();
        // Both bookmark requests go out before a single settle, so they are in flight together and
        // both must still land.
        helper.createBookmark(GUARD_PLAN);
        helper.createBookmark(IN_SEASON_PLAN);
        AppHost.settle();
        assertNotNull(bookmark(GUARD_PLAN));
        assertNotNull(bookmark(IN_SEASON_PLAN));
    }

    @Test
    public void editItemOpensTheEditor() {
        open(GUARD_PLAN);
        menu(R.id.menu_item_edit);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EditWorkoutPlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GUARD_PLAN, next.getStringExtra(EditWorkoutPlanActivity.EXTRA_WORKOUT_PLAN_ID));
    }

    @Test
    public void privatePlanHidesShare() throws Exception {
        ContentValues values = new ContentValues();
        values.put("_id", "private-plan");
        values.put("name", "Just mine");
        // The row is inserted directly with private publicity and created status, so no server
        // load is needed to open it.
        values.put("publicity", "private");
        values.put("_status", "created");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(WorkoutPlanProvider.CONTENT_URI, values);
        open("private-plan");
        // Reads the private mShareItem field by reflection; if the field is renamed,
        // getDeclaredField throws and the test fails.
        android.view.MenuItem share = (android.view.MenuItem) field(mActivity, "mShareItem");
        assertFalse(share.isVisible());
        open(GUARD_PLAN);
        assertTrue(((android.view.MenuItem) field(mActivity, "mShareItem")).isVisible());
    }

    /**
     * Looks only at fields the runtime class itself declares, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void drillScreenShowsTheDrillAndPlaysItsVideo() {
        open(GUARD_PLAN);
        drills().performItemClick(drills().getChildAt(0), 0, 0);
        AppHost.settle();
        assertEquals("Free Throws", ((TextView) view(R.id.drill_title_text)).getText().toString());
        // The drill after Free Throws is Back Squat, whose play button starts VideoActivity with
        // the video id as an extra.
        click(R.id.next_drill_button);
        assertEquals("Back Squat", ((TextView) view(R.id.drill_title_text)).getText().toString());
        click(R.id.play_video_button);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("back_squat.mp4", next.getStringExtra("video_id"));
    }

    @Test
    public void protectedPlanAsksForItsPassword() {
        open(PROTECTED_PLAN);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A result that names no request is none of the dialog's.
        mActivity.sendBroadcast(new Intent("REQUEST_RESULT").putExtra("EXTRA_RESULT_CODE", 201));
        AppHost.settle();
        assertTrue(dialog.isShowing());
        TextView error = (TextView) dialog.findViewById(R.id.error_text);
        TextView password = (TextView) dialog.findViewById(R.id.password_field);
        // An empty password shows the presence error, a wrong one the invalid-password error, and
        // the right one closes the dialog and loads the plan's two drills without finishing the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(mActivity.getString(R.string.presence_error), error.getText().toString());
        password.setText("nope");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(mActivity.getString(R.string.invalid_password_error), error.getText().toString());
        password.setText("letmein");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(dialog.isShowing());
        assertEquals(2, drills().getAdapter().getCount());
        assertFalse(mActivity.isFinishing());
    }

    /** Waits out the 5-second countdown, which runs on a real timer. */
    private void countdown() throws InterruptedException {
        // 5500 ms covers the five-second countdown with half a second to spare; the settle
        // afterwards runs what the timer posted.
        Thread.sleep(5500);
        AppHost.settle();
    }

    @Test
    public void workoutRunsEachDrillAndEndsWithTheSummary() throws Exception {
        open(GUARD_PLAN);
        click(R.id.start_workout_button);
        // The countdown shows "5" at the start, and once it ends the drill clock shows "02:00".
        assertEquals("5", ((TextView) view(R.id.clock_text)).getText().toString());
        countdown();
        assertEquals("02:00", ((TextView) view(R.id.clock_text)).getText().toString());
        // Retrying the drill from its score entry, then back while it runs, offers to end.
        click(R.id.next_drill_button);
        mActivity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        countdown();
        mActivity.onBackPressed();
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to end this workout?", shadowOf(end).getMessage().toString());
        // The negative button keeps the workout going.
        end.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        // Pausing shows the video button; pressing again resumes, and the button's label returns
        // to the pause text.
        click(R.id.pause_drill_button);
        assertEquals(View.VISIBLE, view(R.id.view_video_button).getVisibility());
        click(R.id.pause_drill_button);
        assertEquals(mActivity.getString(R.string.pause_drill_button),
                ((TextView) view(R.id.pause_drill_button)).getText().toString());
        // shooting, lifting, quantitative, time_based, then movement
        int[][] entries = {{R.id.makes_picker}, {R.id.weight_picker}, {R.id.number_picker}, {R.id.clock_text}};
        // Each round ends the running drill, checks that its score entry holds the expected input,
        // saves, and waits out the next countdown. The fifth drill is ended with
        // end_workout_button instead, and the summary must list five runs.
        for (int[] entry : entries) {
            click(R.id.next_drill_button);
            assertNotNull(view(R.id.run_entry).findViewById(entry[0]));
            click(R.id.save_run_button);
            countdown();
        }
        click(R.id.end_workout_button);
        click(R.id.save_run_button);
        Fragment shown = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof WorkoutSummaryFragment);
        assertEquals(5, ((ListView) view(R.id.run_list_view)).getAdapter().getCount());
    }
}
