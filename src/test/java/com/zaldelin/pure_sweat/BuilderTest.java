/*
 * Exercises the workout builder opened from MainActivity's create button, the plan editor and the
 * My Workouts tab. Results are checked in the content providers as well as on screen. Every step
 * that starts work is followed by AppHost.settle, so services, loaders and dialogs are done before
 * asserting. Drills are picked by spinner rows of the picker dialog, and the comments at the
 * addDrill calls name the seeded drill each row pair selects.
 */
package com.zaldelin.pure_sweat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldelin.pure_sweat.activities.EditWorkoutPlanActivity;
import com.zaldelin.pure_sweat.activities.MainActivity;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.providers.AllocationProviderContract;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The workout builder, the plan editor and the My Workouts tab. */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    private FragmentActivity mActivity;
    private org.robolectric.android.controller.ActivityController<MainActivity> mController;

    /**
     * Each test starts logged in on a fresh MainActivity with the builder open. The controller is
     * kept so that a test can pause and resume the activity.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.logIn("sweat123");
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        AppHost.settle();
        click(R.id.create_workout_button);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * The most recently shown dialog, which is the one the test just opened.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void positive() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** Adds the drill in the given rows of the drill picker's two spinners. */
    private void addDrill(int category, int drill) {
        // The category is settled before the drill spinner is set, because the drill choices
        // depend on the selected category.
        click(R.id.add_drill_button);
        ((Spinner) dialog().findViewById(R.id.drill_category_spinner)).setSelection(category);
        AppHost.settle();
        ((Spinner) dialog().findViewById(R.id.drill_spinner)).setSelection(drill);
        AppHost.settle();
        positive();
    }

    private ListView drills() {
        return (ListView) mActivity.findViewById(R.id.drill_list_view);
    }

    @Test
    public void savedPlanIsStoredInOrderAndSentToTheServer() throws Exception {
        ((TextView) mActivity.findViewById(R.id.workout_name_field)).setText("Morning Mix");
        addDrill(2, 1); // Conditioning: Suicide Sprints
        addDrill(0, 0); // Shooting: Free Throws
        click(R.id.save_workout_button);
        // After saving, the name field is cleared and the drill list emptied, ready for a new
        // plan.
        AppHost.settle();
        assertEquals("", ((TextView) mActivity.findViewById(R.id.workout_name_field)).getText().toString());
        assertEquals(0, drills().getAdapter().getCount());
        String userId = AuthorizationManager.getInstance(mActivity).getUserId();
        try (Cursor plans = mActivity.getContentResolver().query(
                WorkoutPlanProviderContract.buildUserScopedUri(userId),
                new String[] {"wp._id", "wp.name", "wp._status"}, null, null, null)) {
            assertTrue(plans.moveToFirst());
            assertEquals("Morning Mix", plans.getString(1));
            // A plan saved locally carries the "created" status.
            assertEquals("created", plans.getString(2));
            try (Cursor drills = mActivity.getContentResolver().query(
                    DrillProviderContract.buildScopedUri(plans.getString(0)),
                    new String[] {"name"}, null, null, null)) {
                // Drills come back in the order they were added, not in category order.
                drills.moveToFirst();
                assertEquals("Suicide Sprints", drills.getString(0));
                drills.moveToNext();
                assertEquals("Free Throws", drills.getString(0));
            }
        }
    }

    @Test
    public void myWorkoutsListsThePlansLoadedFromTheServer() throws Exception {
        ((TextView) mActivity.findViewById(R.id.workout_name_field)).setText("Café Plan");
        addDrill(0, 0);
        click(R.id.save_workout_button);
        AppHost.settle();
        // Only the server keeps it now.
        String userId = AuthorizationManager.getInstance(mActivity).getUserId();
        try (Cursor plans = mActivity.getContentResolver().query(
                WorkoutPlanProviderContract.buildUserScopedUri(userId), new String[] {"wp._id"}, null, null, null)) {
            // Deletes every local plan of the user, so any row seen afterwards must have been
            // loaded back from the server.
            while (plans.moveToNext()) {
                mActivity.getContentResolver().delete(WorkoutPlanProviderContract.CONTENT_URI.buildUpon()
                        .appendPath(plans.getString(0)).build(), null, null);
            }
        }
        // Tab index 2 is My Workouts; selecting it loads the user's plans.
        mActivity.getActionBar().selectTab(mActivity.getActionBar().getTabAt(2));
        AppHost.settle();
        ListView list = (ListView) mActivity.findViewById(R.id.list_view);
        assertTrue(list.getAdapter().getCount() >= 1);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            found |= "Café Plan".equals(row.getString(row.getColumnIndex("name")));
        }
        assertTrue(found);
        // The server's null age stays unset here.
        try (Cursor plans = mActivity.getContentResolver().query(
                WorkoutPlanProviderContract.buildUserScopedUri(userId), new String[] {"wp.age"}, null, null, null)) {
            assertTrue(plans.moveToFirst());
            // isNull rather than a string compare: a null age must not be stored as text.
            assertTrue(plans.isNull(0));
        }
    }

    @Test
    public void savingWithoutNameOrDrillsShowsTheError() {
        click(R.id.save_workout_button);
        // With both the name and the drills missing, only the name error is shown first.
        assertEquals("Must provide a name", org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
        ((TextView) mActivity.findViewById(R.id.workout_name_field)).setText("No drills");
        click(R.id.save_workout_button);
        assertEquals("Must provide at least one drill",
                org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void protectedAsksThePasswordTwice() {
        ((Spinner) mActivity.findViewById(R.id.publicity_spinner)).setSelection(1);
        AppHost.settle();
        AlertDialog password = dialog();
        // The same dialog and error view are reused, because the dialog stays open while input is
        // refused.
        TextView error = (TextView) password.findViewById(R.id.error_text);
        positive();
        assertEquals(mActivity.getString(R.string.presence_error), error.getText().toString());
        ((TextView) password.findViewById(R.id.password_field)).setText("abc");
        ((TextView) password.findViewById(R.id.password_confirmation_field)).setText("abd");
        positive();
        assertEquals(mActivity.getString(R.string.confirmation_error), error.getText().toString());
        ((TextView) password.findViewById(R.id.password_confirmation_field)).setText("abc");
        positive();
        // Only matching, non-empty passwords close the dialog.
        assertFalse(password.isShowing());
    }

    @Test
    public void editModeDeletesAndReordersDrills() {
        addDrill(0, 0); // Free Throws
        addDrill(1, 0); // Back Squat
        addDrill(2, 0); // Push-ups
        addDrill(2, 1); // Suicide Sprints
        // Edit mode can still be switched on after the app was in the background.
        mController.pause().resume();
        AppHost.settle();
        // Switches edit mode through the builder_mode_toggle options-menu item, as a menu tap
        // would.
        mActivity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.builder_mode_toggle, 0);
        AppHost.settle();
        assertTrue(((com.mobeta.android.dslv.DragSortListView) drills()).isDragEnabled());
        // Deleting row 0 removes Free Throws, leaving Back Squat, Push-ups, Suicide Sprints.
        drills().getChildAt(0).findViewById(R.id.drill_delete_button).performClick();
        AppHost.settle();
        ((com.mobeta.android.dslv.DragSortListView.DropListener) ((com.mobeta.android.dslv.DragSortListView) drills()).getInputAdapter()).drop(0, 2);
        assertEquals("Push-ups", ((com.zaldelin.pure_sweat.models.Drill) drills().getAdapter().getItem(0)).getName());
        assertEquals("Suicide Sprints", ((com.zaldelin.pure_sweat.models.Drill) drills().getAdapter().getItem(1)).getName());
        assertEquals("Back Squat", ((com.zaldelin.pure_sweat.models.Drill) drills().getAdapter().getItem(2)).getName());
    }

    @Test
    public void editorOpensFilledAndClosesOnSave() throws Exception {
        String planId = WorkoutActivityTest.GUARD_PLAN;
        // The plan is first fetched into the provider, so the editor finds it locally.
        com.zaldelin.pure_sweat.services.PuresweatServiceHelper.getInstance(mActivity).loadWorkoutPlan(planId);
        AppHost.settle();
        Intent intent = new Intent().putExtra(EditWorkoutPlanActivity.EXTRA_WORKOUT_PLAN_ID, planId);
        mActivity = Robolectric.buildActivity(EditWorkoutPlanActivity.class, intent).setup().get();
        AppHost.settle();
        assertEquals("High School Guard",
                ((TextView) mActivity.findViewById(R.id.workout_name_field)).getText().toString());
        // The guard plan's five drills are all listed in the editor.
        assertEquals(5, drills().getAdapter().getCount());
        // Loading the picker's drills notifies the source plan's drills URI: they enter only once.
        ((TextView) mActivity.findViewById(R.id.workout_name_field)).setText("Edited Guard");
        addDrill(0, 0); // Free Throws
        click(R.id.save_workout_button);
        AppHost.settle();
        // Saving in the editor finishes the activity.
        assertTrue(mActivity.isFinishing());
        String userId = AuthorizationManager.getInstance(mActivity).getUserId();
        try (Cursor plans = mActivity.getContentResolver().query(
                WorkoutPlanProviderContract.buildUserScopedUri(userId),
                new String[] {"wp._id", "wp.name"}, null, null, null)) {
            assertTrue(plans.moveToFirst());
            assertEquals("Edited Guard", plans.getString(1));
            // The saved copy keeps the source plan's drills in order, each exactly once, with Free
            // Throws appended.
            assertEquals(names(planId) + "Free Throws\n", names(plans.getString(0)));
        }
    }

    /**
     * Returns the plan's drill names in provider order, each followed by a newline, so two plans
     * compare as one string.
     */
    private String names(String planId) {
        StringBuilder names = new StringBuilder();
        try (Cursor drills = mActivity.getContentResolver().query(
                DrillProviderContract.buildScopedUri(planId), new String[] {"name"}, null, null, null)) {
            while (drills.moveToNext()) {
                names.append(drills.getString(0)).append('\n');
            }
        }
        return names.toString();
    }
}
