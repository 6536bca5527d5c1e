/*
 * Shows one selection's canonical workout plans. updateList stores age, category and subcategory,
 * restarts the loader whose URI is built from them, and asks the service helper to fetch the same
 * plans from the server. The list shows only provider rows, so server results appear once they
 * reach the provider. A tap passes the row's string id to OnSelectWorkoutPlanListener.
 */
package com.zaldelin.pure_sweat.fragments;

import android.database.Cursor;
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
import com.zaldelin.pure_sweat.adapters.UuidCursorAdapter;
import com.zaldelin.pure_sweat.helpers.OnSelectWorkoutPlanListener;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProviderContract;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

/**
 * Lists the canonical workout plans of one age, category and subcategory from the provider, and
 * asks PuresweatServiceHelper to load them. Tapping a row hands the plan id to the listener.
 */
public class WorkoutPlanListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The selection that onCreateLoader reads. All three stay null until updateList runs.
     */
    private String mAge;
    private String mCategory;
    private String mSubcategory;

    private ListView mListView;

    private SimpleCursorAdapter mAdapter;

    private OnSelectWorkoutPlanListener mOnSelectWorkoutPlanListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_padded_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions are cursor rows, so the tapped position gives that plan's
                // "_id" string.
                Cursor cursor = mAdapter.getCursor();
                cursor.moveToPosition(position);
                // With no listener set, taps do nothing.
                if (mOnSelectWorkoutPlanListener != null) {
                    mOnSelectWorkoutPlanListener.onSelectWorkoutPlan(
                            cursor.getString(cursor.getColumnIndex("_id")));
                }
            }
        });
        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        // Built here with no cursor, so the list has an adapter before any updateList call. Rows
        // show "name" in text1.
        mAdapter = new UuidCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null, from, to, 0);
        mListView.setAdapter(mAdapter);
        return v;
    }

    /**
     * Shows the plans of the given selection and asks the server for them.
     */
    public void updateList(String age, String category, String subcategory) {
        mAge = age;
        mCategory = category;
        mSubcategory = subcategory;
        // The fields must be set before restartLoader, because onCreateLoader builds the URI from
        // them. restartLoader, unlike initLoader, discards the previous query, so a second call
        // with a new selection really reloads. The fragment must be attached, since
        // getLoaderManager and getActivity are used.
        getLoaderManager().restartLoader(0, null, this);
        PuresweatServiceHelper.getInstance(getActivity())
                .loadCanonicalWorkoutPlans(age, category, subcategory);
    }

    public void setOnSelectWorkoutPlanListener(OnSelectWorkoutPlanListener listener) {
        mOnSelectWorkoutPlanListener = listener;
    }

    public static WorkoutPlanListFragment newInstance() {
        return new WorkoutPlanListFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The adapter maps "name" and the click handler reads "_id", so the cursor must expose
        // these qualified columns under those names.
        String[] projection = { "wp._id", "wp.name" };
        return new CursorLoader(getActivity(),
                WorkoutPlanProviderContract.buildScopedCanonicalUri(mAge, mCategory, mSubcategory),
                projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.swapCursor(null);
    }
}
