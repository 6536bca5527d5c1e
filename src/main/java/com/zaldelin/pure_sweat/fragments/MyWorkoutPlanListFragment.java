/*
 * Lists the signed-in user's workout plans from the workout plan provider and opens
 * WorkoutActivity for the tapped plan. onActivityCreated gets the service helper and reads the
 * user id from AuthorizationManager. It then starts loader 0 and sets an adapter that has no
 * cursor yet. It also asks the service helper to load the user's plans, keeping the returned
 * request id so a rebuilt view within this instance does not ask again. Each finished load swaps
 * its cursor into the adapter, and refreshData restarts the loader for a fresh query.
 */
package com.zaldelin.pure_sweat.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.activities.WorkoutActivity;
import com.zaldelin.pure_sweat.adapters.UuidCursorAdapter;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.helpers.RefreshableFragment;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

public class MyWorkoutPlanListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, RefreshableFragment {

    public static final String TAG = "MyWorkoutPlanListFragment";

    private String mUserId;

    private ListView mListView;

    private SimpleCursorAdapter mAdapter;

    private PuresweatServiceHelper mPuresweatServiceHelper;

    /**
     * Null until the first request; non-null means this instance has already asked the service
     * helper.
     */
    private Long mLoadRequestId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_padded_list, container,
                false);

        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // A list position matches the cursor position, so moving the cursor there
                        // reads the tapped row's id.
                        Cursor cursor = mAdapter.getCursor();
                        cursor.moveToPosition(position);
                        String uuid = cursor
                                .getString(cursor
                                        .getColumnIndex("_id"));
                        goToWorkoutPlan(uuid);
                    }
                });

        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPuresweatServiceHelper = PuresweatServiceHelper
                .getInstance(getActivity());
        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        // onCreateLoader builds the URI from mUserId, so it is read before the loader starts.
        mUserId = AuthorizationManager.getInstance(getActivity()).getUserId();
        getLoaderManager().initLoader(0, null, this);
        // Starts with a null cursor; rows appear once onLoadFinished swaps one in. The "name"
        // column maps to text1.
        mAdapter = new UuidCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null, from, to, 0);
        mListView.setAdapter(mAdapter);
        // Only the first onActivityCreated of this instance sends the request.
        if (mLoadRequestId == null) {
            mLoadRequestId = mPuresweatServiceHelper.loadUserWorkoutPlans(mUserId);
        }
    }

    public static MyWorkoutPlanListFragment newInstance() {
        return new MyWorkoutPlanListFragment();
    }

    private void goToWorkoutPlan(String planId) {
        Intent intent = new Intent(getActivity(), WorkoutActivity.class);
        // The plan's id goes under "_id".
        intent.putExtra("_id", planId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_enter,
                R.anim.slide_left_exit);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Columns carry the "wp." prefix used by the provider's query.
        String[] projection = {
                "wp._id",
                "wp.name" };
        // Scoped to the user, so only that user's plans are returned.
        Uri uri = WorkoutPlanProviderContract.buildUserScopedUri(mUserId);
        return new CursorLoader(getActivity(), uri, projection, null, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor hands back the old cursor without closing it; the loader manages closing.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the cursor the loader is about to release.
        mAdapter.swapCursor(null);
    }

    @Override
    public void refreshData() {
        // restartLoader builds a new query, also when loader 0 already exists.
        getLoaderManager().restartLoader(0, null, this);
    }

}
