package com.zaldelin.pure_sweat.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.activities.WorkoutActivity;
import com.zaldelin.pure_sweat.adapters.NVPArrayAdapter;
import com.zaldelin.pure_sweat.helpers.BackHijacker;
import com.zaldelin.pure_sweat.helpers.OnDrillDownListener;
import com.zaldelin.pure_sweat.helpers.OnSelectWorkoutPlanListener;

import java.lang.reflect.Field;

/**
 * Fragment that holds the list of workouts
 **/
public class WorkoutsFragment extends Fragment implements BackOverrideFragment {

    private static final String TAG = "WorkoutsFragment";

    /**
     * onBackHijacked is called on the first step from the age list. onBackReleased is called when
     * back returns depth to 0.
     */
    private BackHijacker mBackHijacker;

    // Current fragment depth
    private int mDepth;

    // Currently selected data
    private String mSelectedAge;
    private String mSelectedCategory;
    private String mSelectedSubcategory;

    // Action bar
    private ActionBar mActionBar;

    // Fragments
    private AgeSelectionFragment mAgeSelectionFragment;
    private CategorySelectionFragment mCategorySelectionFragment;
    private SubcategorySelectionFragment mSubcategorySelectionFragment;
    private WorkoutPlanListFragment mWorkoutPlanListFragment;

    // Reference to the mChildFragmentManager field in Fragment
    private static final Field sChildFragmentManagerField;

    static {
        // This reads the support Fragment's private mChildFragmentManager. If the field is absent,
        // the field stays null and onDetach skips the reset.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workout_plans, container, false);
        mActionBar = getActivity().getActionBar();

        // create fragments
        FragmentManager fm = getChildFragmentManager();

        // age selection fragment
        mAgeSelectionFragment = AgeSelectionFragment.newInstance();
        mAgeSelectionFragment.setOnDrillDownListener(new OnDrillDownListener() {
            @Override
            public void onDrillDown(String key) {
                // Depth is set to an absolute value per level: 0 is age, 1 category, 2
                // subcategory, 3 plan list. Only this first step notifies the hijacker.
                mDepth = 1;
                mSelectedAge = key;
                goToFragment(mCategorySelectionFragment);

                // trigger the back hijacker
                if (mBackHijacker != null) {
                    mBackHijacker.onBackHijacked(WorkoutsFragment.this);
                }
            }
        });

        // category selection fragment
        mCategorySelectionFragment = CategorySelectionFragment.newInstance();
        mCategorySelectionFragment.setOnDrillDownListener(new OnDrillDownListener() {
            @Override
            public void onDrillDown(String key) {
                mDepth = 2;
                mSelectedCategory = key;
                // "strength_and_conditioning" selects the S&C subcategories and every other key
                // selects the skill drill list. The adapter is set before the subcategory fragment
                // is shown.
                if (key.equals(CategorySelectionFragment.CATEGORY_STRENGTH_AND_CONDITIONING)) {
                    mSubcategorySelectionFragment.setListAdapter(
                            new NVPArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    SubcategorySelectionFragment.SUBCATEGORIES_S_AND_C));
                } else {
                    mSubcategorySelectionFragment.setListAdapter(
                            new NVPArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    SubcategorySelectionFragment.SUBCATEGORIES_SKILL_DRILLS));
                }
                goToFragment(mSubcategorySelectionFragment);
            }
        });

        // subcategory selection fragment
        mSubcategorySelectionFragment = SubcategorySelectionFragment.newInstance();
        mSubcategorySelectionFragment.setOnDrillDownListener(new OnDrillDownListener() {
            @Override
            public void onDrillDown(String key) {
                mDepth = 3;
                mSelectedSubcategory = key;
                // updateList receives all three selections gathered at depths 1 to 3.
                goToFragment(mWorkoutPlanListFragment);

                // run the pending transaction now so the list fragment is attached
                getChildFragmentManager().executePendingTransactions();

                // update the workout plan list
                mWorkoutPlanListFragment.updateList(mSelectedAge, mSelectedCategory, mSelectedSubcategory);
            }
        });

        // workout plan list fragment
        mWorkoutPlanListFragment = WorkoutPlanListFragment.newInstance();
        // Picking a plan opens WorkoutActivity and leaves mDepth unchanged.
        mWorkoutPlanListFragment.setOnSelectWorkoutPlanListener(new OnSelectWorkoutPlanListener() {
            @Override
            public void onSelectWorkoutPlan(String planId) {
                goToWorkoutPlan(planId);
            }
        });

        // add to the container and add to back stack
        fm.beginTransaction()
                .add(R.id.fragment_container, mAgeSelectionFragment)
                .addToBackStack("puresweat")
                .commit();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear the child fragment manager field
        if (sChildFragmentManagerField != null) {
            try {
                // With the field reset to null, the support library builds a new child manager on
                // the next attach instead of reusing the one bound to the detached activity.
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }

    /**
     * Pushes the given fragment onto the child back stack
     * @param fragment fragment to show
     */
    public void goToFragment(Fragment fragment) {
        // swap the fragments
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // set custom animations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Arguments are enter, exit, popEnter and popExit, so popping a level slides back the
            // other way. Older versions get only enter and exit, so pops are not animated.
            ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
                    R.anim.slide_right_enter, R.anim.slide_right_exit);
        } else {
            ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
        }

        // Each level is a replace plus a back stack entry, so one back press pops exactly one
        // level.
        ft.replace(R.id.fragment_container, fragment)
                .addToBackStack("puresweat")
                .commit();
    }

    /**
     * Navigates to the workout plan with the given ID
     * @param planId ID of the workout plan to navigate to
     */
    private void goToWorkoutPlan(String planId) {
        // go to the workout plan
        Intent intent = new Intent(getActivity(), WorkoutActivity.class);
        // The plan id travels under "_id".
        intent.putExtra("_id", planId);
        // overridePendingTransition must come right after startActivity to apply to this
        // transition.
        startActivity(intent);

        // add animations
        getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
    }

    @Override
    public void onBackPressed() {
        // popBackStack is asynchronous, but mDepth drops at once. At 0 the age list is showing and
        // back control goes to the hijacker.
        getChildFragmentManager().popBackStack();
        mDepth--;
        if (mDepth == 0 && mBackHijacker != null) {
            mBackHijacker.onBackReleased(this);
        }
    }

    /**
     * Assigns a back hijacker that can relinquish control from the fragment
     * @param backHijacker back hijacker to notify
     */
    public void setBackHijacker(BackHijacker backHijacker) {
        mBackHijacker = backHijacker;
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static WorkoutsFragment newInstance() {
        // No arguments are needed; the selections are made inside the child fragments.
        return new WorkoutsFragment();
    }
}
