/*
 * Hosts one fragment container that takes the user from a workout plan screen to a drill screen, a
 * running workout and a summary, swapping fragments with replace-and-back-stack transactions. The
 * plan id comes from a VIEW intent's URI or from an "_id" extra, and each fragment built later is
 * created for that id. Listeners made in onCreate drive the flow: drill selection opens the drill
 * fragment, starting a workout opens the workout fragment, and completion opens the summary. The
 * mWorkoutRunning and mWorkoutComplete flags steer onBackPressed, and the edit, favorite and share
 * menu items are shown or hidden as screens change and as the plan's publicity loads.
 */
package com.zaldelin.pure_sweat.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ShareActionProvider;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.fragments.DrillFragment;
import com.zaldelin.pure_sweat.fragments.WorkoutFragment;
import com.zaldelin.pure_sweat.fragments.WorkoutPlanFragment;
import com.zaldelin.pure_sweat.fragments.WorkoutSummaryFragment;
import com.zaldelin.pure_sweat.helpers.OnSelectDrillListener;
import com.zaldelin.pure_sweat.helpers.OnStartWorkoutListener;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

public class WorkoutActivity extends FragmentActivity implements WorkoutPlanFragment.OnWorkoutPlanLoadedListener {
    /**
     * Back stack names: the drill screen is pushed under the first, the workout and summary
     * screens under the second, so onBackPressed can pop a whole workout run by name.
     */
    private static final String BACKSTACK_WORKOUT_PLAN = "puresweat-workoutplan";
    private static final String BACKSTACK_WORKOUT = "puresweat-workout";

    private WorkoutPlanFragment mWorkoutPlanFragment;
    private WorkoutFragment mWorkoutFragment;
    private WorkoutSummaryFragment mWorkoutSummaryFragment;
    private DrillFragment mDrillFragment;

    private String mWorkoutPlanId;
    private ShareActionProvider mShareActionProvider;
    private MenuItem mShareItem;
    private MenuItem mEditItem;
    private MenuItem mFavoriteItem;
    /**
     * Publicity read from the loaded plan; "private" hides the share item, and null (plan not
     * loaded yet) leaves it visible.
     */
    private String mPublicity;

    /**
     * True from the start of a workout until its completion callback; while true, back presses go
     * to the workout fragment instead of the back stack.
     */
    private boolean mWorkoutRunning;
    
    private BroadcastReceiver mRequestReceiver;

    private OnStartWorkoutListener mOnStartWorkoutListener;
    private DrillFragment.OnNextDrillListener mOnNextDrillListener;

    /**
     * Set once the summary is shown, so the next back press pops the workout and summary together
     * instead of one screen.
     */
    private boolean mWorkoutComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        // Get the selected workout plan id
        Intent intent = getIntent();
        // A VIEW intent carries the plan id as the last URI path segment, e.g. a path ending in
        // plans/42 gives "42"; any other launch reads the "_id" string extra, which is null when
        // absent.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            mWorkoutPlanId = uri.getLastPathSegment();
        } else {
            mWorkoutPlanId = intent.getStringExtra("_id");
        }

        // Built before the start listener so that listener can hand it to each new
        // WorkoutFragment; it clears the running flag, pushes the summary under BACKSTACK_WORKOUT
        // and marks completion for onBackPressed.
        final WorkoutFragment.OnWorkoutCompleteListener onWorkoutCompleteListener = new WorkoutFragment.OnWorkoutCompleteListener() {
            @Override
            public void onWorkoutComplete(String workoutId) {
                mWorkoutRunning = false;
                mWorkoutSummaryFragment = WorkoutSummaryFragment.newInstance(workoutId);
                goToFragment(mWorkoutSummaryFragment, BACKSTACK_WORKOUT);
                mWorkoutComplete = true;
                mEditItem.setVisible(false);
                mFavoriteItem.setVisible(false);
            }
        };
        mOnStartWorkoutListener = new OnStartWorkoutListener() {
            @Override
            public void onStartWorkout(String workoutPlanId) {
                mEditItem.setVisible(false);
                mFavoriteItem.setVisible(false);

                // A new WorkoutFragment is made on each start, built from mWorkoutPlanId rather
                // than the callback's argument.
                mWorkoutFragment = WorkoutFragment.newInstance(mWorkoutPlanId);
                mWorkoutFragment.setOnWorkoutCompleteListener(onWorkoutCompleteListener);
                mWorkoutRunning = true;
                goToFragment(mWorkoutFragment, BACKSTACK_WORKOUT);
            }
        };

        // Asks the plan fragment for the following drill and whether another exists after it, then
        // resets the drill fragment already on screen instead of pushing a new one.
        mOnNextDrillListener = new DrillFragment.OnNextDrillListener() {
            @Override
            public void onNextDrill() {
                String drillId = mWorkoutPlanFragment.getNextDrillId();
                boolean allowNext = mWorkoutPlanFragment.hasNextDrill();
                mDrillFragment.setDrill(mWorkoutPlanId, drillId, allowNext);
            }
        };

        // Create the new layout (fragment container)
        setContentView(R.layout.activity_fragment);

        // Create default workout plan fragment. A recreated activity gets its fragments back from
        // the saved state, and they only need their listeners again.
        FragmentManager fm = getSupportFragmentManager();
        if (mWorkoutPlanFragment == null) {
            // On first creation a fresh fragment is made; on recreation the fragment manager's
            // restored instance is found by the class-name tag it was added with.
            mWorkoutPlanFragment = savedInstanceState == null ? WorkoutPlanFragment.newInstance(mWorkoutPlanId)
                    : (WorkoutPlanFragment) fm.findFragmentByTag(WorkoutPlanFragment.class.getName());
        } else {
            mWorkoutPlanFragment.setPlan(mWorkoutPlanId);
        }
        // The drill fragment is created once and reused; later selections only reset its drill,
        // and each selection pushes it under BACKSTACK_WORKOUT_PLAN.
        mWorkoutPlanFragment.setOnSelectDrillListener(new OnSelectDrillListener() {
            @Override
            public void onSelectDrill(String drillId, boolean allowNext) {
                if (mDrillFragment == null) {
                    mDrillFragment = DrillFragment.newInstance(mWorkoutPlanId, drillId, allowNext);
                    mDrillFragment.setOnStartWorkoutListener(mOnStartWorkoutListener);
                    mDrillFragment.setOnNextDrillListener(mOnNextDrillListener);
                } else {
                    mDrillFragment.setDrill(mWorkoutPlanId, drillId, allowNext);
                }
                
                mEditItem.setVisible(false);
                mFavoriteItem.setVisible(false);

                goToFragment(mDrillFragment);
            }
        });
        mWorkoutPlanFragment.setOnStartWorkoutListener(mOnStartWorkoutListener);
        mWorkoutPlanFragment.setOnWorkoutPlanLoadedListener(this);
        // Only the first creation adds the plan fragment, since on recreation the fragment manager
        // restores the container's fragments itself and adding here would put in a second copy.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.fragment_container, mWorkoutPlanFragment,
                    WorkoutPlanFragment.class.getName()).commit();
        } else {
            // The plan screen's drill list is not kept across recreation, so a restored drill
            // screen can start the workout but has no next drill to ask for.
            mDrillFragment = (DrillFragment) fm.findFragmentByTag(DrillFragment.class.getName());
            if (mDrillFragment != null) {
                mDrillFragment.setOnStartWorkoutListener(mOnStartWorkoutListener);
            }
        }
        // Runs the queued add now so the plan fragment is attached before onCreate returns.
        fm.executePendingTransactions();
        
        // Send the user back to the boot screen when a request is rejected as unauthorized. A 403
        // here refuses a protected plan, which the plan fragment answers with the password dialog.
        mRequestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The code defaults to 0 when the extra is missing, so only an explicit 401
                // leaves; finish() drops this activity so back does not return to it.
                int resultCode = intent.getIntExtra(PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
                if (resultCode == 401) {
                    Intent nintent = new Intent(WorkoutActivity.this, BootActivity.class);
                    startActivity(nintent);
                    finish();
                }

            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        this.getMenuInflater().inflate(R.menu.menu_workout_plan, menu);

        // Locate MenuItem with ShareActionProvider
        mShareItem = menu.findItem(R.id.menu_item_share);
        // These references are kept for the show and hide calls made by the listeners in onCreate
        // and by onWorkoutPlanShown.
        mEditItem = menu.findItem(R.id.menu_item_edit);
        mFavoriteItem = menu.findItem(R.id.menu_item_favorite);

        mEditItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The edit item opens the plan editor for the plan id this activity was launched
                // with.
                Intent intent = new Intent(WorkoutActivity.this, EditWorkoutPlanActivity.class);
                intent.putExtra(EditWorkoutPlanActivity.EXTRA_WORKOUT_PLAN_ID, mWorkoutPlanId);
                startActivity(intent);
                return true;
            }
        });
        mFavoriteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        mShareActionProvider = (ShareActionProvider) mShareItem.getActionProvider();
        // Reapplies publicity that may already have loaded, since onWorkoutPlanLoaded can run
        // before the menu exists, while mShareItem was still null.
        updateShareStatus();

        return true;
    }

    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        // The provider is null until the menu is created, so a share intent set before then has no
        // effect.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    private void goToFragment(Fragment fragment) {
        goToFragment(fragment, BACKSTACK_WORKOUT_PLAN);
    }

    /**
     * Tags the fragment with its class name so onCreate can find it again after recreation, and
     * records the step on the back stack under the given name.
     */
    private void goToFragment(Fragment fragment, String name) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The four-argument form also sets the animations played when the entry is popped; older
        // versions get only enter and exit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        } else {
            ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
        }
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        ft.addToBackStack(name);
        ft.commit();
    }

    private String getShareText(String workoutPlanId) {
        return "User shared this workout with you: https://www.app.example/workout_plans/" + workoutPlanId;
    }

    private void updateShareStatus() {
        // Hidden only for "private"; any other value, or none yet, shows the item, and nothing
        // changes until the menu has created mShareItem.
        if (mPublicity != null && mPublicity.equals("private")) {
            if (mShareItem != null) {
                mShareItem.setVisible(false);
            }
        } else {
            if (mShareItem != null) {
                mShareItem.setVisible(true);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // After completion the stack is e.g. plan, drill, workout, summary; popping
        // BACKSTACK_WORKOUT inclusively removes both entries of that name and the drill screen
        // shows again.
        if (mWorkoutRunning) {
            mWorkoutFragment.onBackPressed();
        } else if (mWorkoutComplete) {
            mWorkoutComplete = false;
            getSupportFragmentManager().popBackStack(BACKSTACK_WORKOUT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWorkoutPlanLoaded(Cursor cursor) {
        // An empty cursor leaves the share intent and publicity untouched; otherwise the first
        // row's "publicity" column decides the share item's visibility.
        if (cursor.getCount() > 0) {
            // Create an intent for sharing
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(mWorkoutPlanId));
            setShareIntent(shareIntent);

            cursor.moveToFirst();
            mPublicity = cursor.getString(cursor.getColumnIndex("publicity"));
            updateShareStatus();
        }
    }

    @Override
    public void onWorkoutPlanShown() {
        // The items are null until the menu is built; this shows them again when the plan screen
        // returns after the drill, workout or summary screens hid them.
        if (mEditItem != null) {
            mEditItem.setVisible(true);
        }
        if (mFavoriteItem != null) {
            mFavoriteItem.setVisible(true);
        }
    }
    
    @Override
    protected void onPause() {
        unregisterReceiver(mRequestReceiver);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause means request results are handled only
        // while this activity is in front.
        if (mRequestReceiver != null) {
            IntentFilter filter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
            registerReceiver(mRequestReceiver, filter);
        }
        super.onResume();
    }
}
