package com.zaldelin.pure_sweat.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.adapters.UuidCursorAdapter;
import com.zaldelin.pure_sweat.dialogs.AuthorizationDialogFragment;
import com.zaldelin.pure_sweat.helpers.OnSelectDrillListener;
import com.zaldelin.pure_sweat.helpers.OnStartWorkoutListener;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

/**
 * Fragment that holds the workout plan details
 **/
public class WorkoutPlanFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AuthorizationDialogFragment.OnAuthorizationChangeListener {

    private static final String TAG = "WorkoutPlanFragment";

    /**
     * An interface to listen for workout plan loading
     */
    public interface OnWorkoutPlanLoadedListener {

        /**
         * Called when the workout plan has been fetched from the provider
         * @param cursor workout plan cursor
         */
        public void onWorkoutPlanLoaded(Cursor cursor);

        /**
         * Called when the workout plan has been shown to the user
         */
        public void onWorkoutPlanShown();
    }

    // Listener for when the user selects a drill
    private OnSelectDrillListener mOnSelectDrillListener;

    // Listener for when the user starts a workout
    private OnStartWorkoutListener mOnStartWorkoutListener;

    // Listener for when the workout plan has been loaded
    private OnWorkoutPlanLoadedListener mOnWorkoutPlanLoadedListener;

    // Button that starts the workout
    private Button mStartWorkoutButton;
    // List of drills
    private ListView mDrillList;
    // Progress bar, shown on load
    private ProgressBar mProgressBar;

    // Adapter for placing the data in the list
    private CursorAdapter mDrillsAdapter;

    // Broadcast receiver for getting info from the service
    private BroadcastReceiver mBroadcastReceiver;

    // Loader id for drills query
    private static final int DRILLS_LOADER = 0;

    // Loader id for workout plan query
    private static final int WORKOUT_PLAN_LOADER = 1;

    // ID of the workout plan being loaded
    private String mPlanId;

    // ID of the last load request
    private Long mLoadRequestId;

    // Service helper for distributing requests
    private PuresweatServiceHelper mPuresweatServiceHelper;

    // Menu items
    private MenuItem mFavoriteItem;

    // Cursor to the current workout plan
    private Cursor mWorkoutPlanCursor;

    // The position of the last selected drill
    private int mLastSelectedPosition;

    /**
     * Builds the views, adapter, loaders and receiver. The plan id is read from the "_id" argument
     * that newInstance stores, so this fragment must be created with arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tell the activity we added menu items
        setHasOptionsMenu(true);

        // load the layout
        View v = inflater.inflate(R.layout.fragment_workout_plan, container, false);

        // initialize views
        mStartWorkoutButton = (Button) v.findViewById(R.id.start_workout_button);
        mDrillList = (ListView) v.findViewById(R.id.drill_list_view);
        // The listener gets mPlanId as it is at click time, not at view creation.
        mStartWorkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStartWorkoutListener != null) {
                    mOnStartWorkoutListener.onStartWorkout(mPlanId);
                }
            }
        });
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // initialize helpers
        mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());

        // initialize drill list adapter
        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        // The adapter starts with no cursor. Rows appear once DRILLS_LOADER delivers one and
        // onLoadFinished swaps it in, mapping column "name" to text1.
        mDrillsAdapter = new UuidCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null, from, to, 0);
        mDrillList.setAdapter(mDrillsAdapter);
        mDrillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so that getNextDrillId and hasNextDrill continue from the drill the user
                // picked.
                mLastSelectedPosition = position;
                Cursor cursor = mDrillsAdapter.getCursor();
                cursor.moveToPosition(position);
                String drillId = cursor.getString(cursor.getColumnIndex("_id"));

                // notify listener
                if (mOnSelectDrillListener != null) {
                    // The flag is true when another drill follows this one. With 5 drills,
                    // positions 0 to 3 pass true and position 4 passes false.
                    mOnSelectDrillListener.onSelectDrill(drillId, position < (parent.getCount() - 1));
                }

            }
        });

        // initialize plan
        String planId = getArguments().getString("_id");
        // setPlan uses mPuresweatServiceHelper, so the helper must be initialized above before
        // this call.
        setPlan(planId);

        // initialize broadcast receiver that receives notifications about the workout plan request
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every request shares the REQUEST_RESULT action, so results are matched on the
                // request id. A missing extra reads as 0.
                long resultRequestId = intent.getLongExtra(PuresweatServiceHelper.EXTRA_REQUEST_ID, 0);

                // continue only if the intent matches the latest load request
                if (resultRequestId != mLoadRequestId) {
                    return;
                }

                // check if we have access to this plan
                int resultCode = intent.getIntExtra(PuresweatServiceHelper.EXTRA_RESULT_CODE, 0);
                // A 403 result means access to this plan was refused, so the authorization dialog
                // is shown. Other result codes are ignored here.
                if (resultCode == 403) {
                    showAuthorizeDialog();
                    return;
                }
            }
        };

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // initialize the favorite menu item
        mFavoriteItem = menu.findItem(R.id.menu_item_favorite);
        // The icon and title are not set here. updateWorkoutPlanFields sets them when a plan
        // cursor arrives while this item exists.
        mFavoriteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Nothing to change before the plan has loaded.
                if (mWorkoutPlanCursor == null || !mWorkoutPlanCursor.moveToFirst()) {
                    return true;
                }
                // This reads the plan cursor at its first row. A null "bookmarked" means no
                // bookmark; otherwise it holds the bookmark id to delete.
                int bookmarkIndex = mWorkoutPlanCursor.getColumnIndex("bookmarked");
                if (mWorkoutPlanCursor.isNull(bookmarkIndex)) {
                    // create a bookmark
                    mPuresweatServiceHelper.createBookmark(mPlanId);
                } else {
                    // remove the bookmark
                    String bookmarkId = mWorkoutPlanCursor.getString(bookmarkIndex);
                    mPuresweatServiceHelper.deleteBookmark(bookmarkId);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // register an intent filter
        IntentFilter filter = new IntentFilter(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
        // The receiver is registered only while resumed, so results broadcast while paused are not
        // seen.
        getActivity().registerReceiver(mBroadcastReceiver, filter);

        // fire callback
        if (mOnWorkoutPlanLoadedListener != null) {
            mOnWorkoutPlanLoadedListener.onWorkoutPlanShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with registerReceiver in onResume. Unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Assigns the fragment to the specified plan
     * @param planId ID of the plan to load
     */
    public void setPlan(String planId) {
        // Both loaders read mPlanId in onCreateLoader, so it must be set before they start. Another
        // plan than the one loaded restarts them, and its API load is started at once.
        boolean otherPlan = mPlanId != null && !mPlanId.equals(planId);
        mPlanId = planId;

        // load the data
        if (otherPlan) {
            getLoaderManager().restartLoader(DRILLS_LOADER, null, this);
            getLoaderManager().restartLoader(WORKOUT_PLAN_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(DRILLS_LOADER, null, this);
            // An API load is started only when no request is tracked or the tracked one has
            // finished. Repeated calls during a pending load keep its id, so its broadcast still
            // matches.
            getLoaderManager().initLoader(WORKOUT_PLAN_LOADER, null, this);
        }

        // if no loading request is taking place for this plan
        if (otherPlan || mLoadRequestId == null || !mPuresweatServiceHelper.isRequestPending(mLoadRequestId)) {
            // load the workout plan from the API
            mLoadRequestId = mPuresweatServiceHelper.loadWorkoutPlan(mPlanId);
        }
    }

    /**
     * @return the ID of the next drill in the cursor
     */
    public String getNextDrillId() {
        // The position is advanced before reading, so this returns the drill after the last
        // selected one and makes it the new selection. Check hasNextDrill first, or the move runs
        // past the last row.
        Cursor cursor = mDrillsAdapter.getCursor();
        cursor.moveToPosition(++mLastSelectedPosition);
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    /**
     * @return true if there's a next drill in the list
     */
    public boolean hasNextDrill() {
        // With 5 drills, a last position of 3 gives true and 4 gives false.
        return mLastSelectedPosition < (mDrillsAdapter.getCount() - 1);
    }

    /**
     * Displays the dialog to authorize access to the workout plan
     */
    private void showAuthorizeDialog() {
        // The dialog reports back through onAuthorizationSuccess and onAuthorizationFailure on
        // this fragment.
        AuthorizationDialogFragment authDialog = AuthorizationDialogFragment.getInstance(mPlanId);
        authDialog.show(getChildFragmentManager(), "DrillDialogFragment");
        authDialog.setOnAuthorizationChangeListener(this);
    }

    /**
     * Updates the title and the favorite menu item with the workout plan cursor
     */
    private void updateWorkoutPlanFields() {
        // An empty cursor leaves the title and icon unchanged. moveToFirst also leaves the cursor
        // on the row the favorite click handler reads.
        if (mWorkoutPlanCursor.getCount() > 0) {
            // display the title
            int nameIndex = mWorkoutPlanCursor.getColumnIndex("name");
            mWorkoutPlanCursor.moveToFirst();
            String planTitle = mWorkoutPlanCursor.getString(nameIndex);

            // display the favorite icon
            int bookmarkIndex = mWorkoutPlanCursor.getColumnIndex("bookmarked");
            // The plan may load before the options menu has been created.
            if (mFavoriteItem != null) {
                if (mWorkoutPlanCursor.isNull(bookmarkIndex)) {
                    mFavoriteItem.setIcon(getResources().getDrawable(R.drawable.ic_action_favorite));
                    mFavoriteItem.setTitle(getResources().getString(R.string.favorite));
                } else {
                    mFavoriteItem.setIcon(getResources().getDrawable(R.drawable.ic_action_unfavorite));
                    mFavoriteItem.setTitle(getResources().getString(R.string.unfavorite));
                }
            }

            // display the data in the action bar
            getActivity().getActionBar().setTitle(planTitle);
        }
    }

    /**
     * Toggles between showing the list and the progress bar
     * @param shown true if the list will be shown, false if the progress bar will.
     */
    private void setListShown(boolean shown) {
        // The list and the progress bar always have opposite visibility.
        if (shown) {
            // display the drill list
            mDrillList.setVisibility(View.VISIBLE);

            // hide the progress bar
            mProgressBar.setVisibility(View.GONE);
        } else {
            // hide the drill list
            mDrillList.setVisibility(View.GONE);

            // display the progress bar
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigns a listener to notify when the user selects a drill
     * @param onSelectDrillListener listener to set
     */
    public void setOnSelectDrillListener(OnSelectDrillListener onSelectDrillListener) {
        mOnSelectDrillListener = onSelectDrillListener;
    }

    /**
     * Assigns a listener to notify when the user starts a workout
     * @param onStartWorkoutListener listener to set
     */
    public void setOnStartWorkoutListener(OnStartWorkoutListener onStartWorkoutListener) {
        mOnStartWorkoutListener = onStartWorkoutListener;
    }

    /**
     * Assigns a listener to so you know when the workout plan was loaded
     * @param onWorkoutPlanLoadedListener listener to set
     */
    public void setOnWorkoutPlanLoadedListener(OnWorkoutPlanLoadedListener onWorkoutPlanLoadedListener) {
        mOnWorkoutPlanLoadedListener = onWorkoutPlanLoadedListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader;
        // Any id other than DRILLS_LOADER builds the workout plan query.
        if (i == DRILLS_LOADER) {
            String[] projection = { "_id", "name" };
            cursorLoader = new CursorLoader(getActivity(),
                    DrillProviderContract.buildScopedUri(mPlanId), projection, null, null, null);
        } else {
            // Columns carry table aliases. b._id is renamed "bookmarked", the name that
            // updateWorkoutPlanFields and the favorite item read; null means not bookmarked.
            String[] projection = {
                    "wp._id",
                    "wp.name",
                    "wp.publicity",
                    "b._id AS bookmarked"
            };
            cursorLoader = new CursorLoader(getActivity(),
                    WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(mPlanId).build(),
                    projection, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == DRILLS_LOADER) {
            // display the plan's drills
            mDrillsAdapter.swapCursor(cursor);

            // display the list
            setListShown(true);
        } else {
            // save the workout plan cursor
            mWorkoutPlanCursor = cursor;

            // load the relevant data
            updateWorkoutPlanFields();

            // notify the listener
            if (mOnWorkoutPlanLoadedListener != null) {
                // The listener gets the same cursor instance this fragment keeps, already on its
                // first row when not empty.
                mOnWorkoutPlanLoadedListener.onWorkoutPlanLoaded(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == DRILLS_LOADER) {
            // The loader is about to close this cursor, so the reference is dropped.
            mDrillsAdapter.swapCursor(null);
        } else {
            // References to the plan cursor are dropped here for the same reason.
            mWorkoutPlanCursor = null;
        }
    }

    @Override
    public void onAuthorizationSuccess(String workoutPlanId) {

    }

    @Override
    public void onAuthorizationFailure(String workoutPlanId) {

    }

    /**
     * Returns a new instance of this fragment for the given workout plan.
     */
    public static WorkoutPlanFragment newInstance(String planId) {
        // Stored under "_id", the key onCreateView reads.
        WorkoutPlanFragment fragment = new WorkoutPlanFragment();
        Bundle args = new Bundle();
        args.putString("_id", planId);
        fragment.setArguments(args);
        return fragment;
    }
}
