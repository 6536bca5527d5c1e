/*
 * Lists the runs of one workout and keeps that workout's own row, both fetched through two cursor
 * loaders keyed by the workout ID. newInstance stores the ID in the arguments. onCreateView reads
 * the ID back and calls setWorkout, which starts the loaders. onLoadFinished routes each result by
 * loader ID: the runs cursor goes into the list adapter and the workout cursor is kept in a field,
 * while onLoaderReset clears them the same way.
 */
package com.zaldelin.pure_sweat.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.adapters.WorkoutRunsCursorAdapter;
import com.zaldelin.pure_sweat.providers.RunProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutProvider;

/**
 * Fragment that summarizes a workout
 **/
public class WorkoutSummaryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // List of runs
    private ListView mRunList;

    // Adapter for placing the data in the list
    private CursorAdapter mRunsAdapter;

    // Button that closes the summary
    private Button mDoneButton;

    // Loader id for runs
    private static final int RUN_LOADER = 0;

    // Loader id for workout
    private static final int WORKOUT_LOADER = 1;

    // ID of the workout being loaded
    private String mWorkoutId;

    // Workout cursor
    private Cursor mWorkoutCursor;

    /**
     * @return the instance of this fragment for the workout
     */
    public static WorkoutSummaryFragment newInstance(String workoutId) {
        WorkoutSummaryFragment fragment = new WorkoutSummaryFragment();
        Bundle args = new Bundle();
        // The ID goes into the arguments bundle, which the framework keeps when it recreates the
        // fragment, and onCreateView reads it back under the same "_id" key.
        args.putString("_id", workoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // load the layout
        View v = inflater.inflate(R.layout.fragment_workout_summary, container, false);

        // initialize views
        mRunList = (ListView) v.findViewById(R.id.run_list_view);
        mDoneButton = (Button) v.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling, so it behaves like the system
                // back key.
                getActivity().onBackPressed();
            }
        });

        // initialize run list adapter
        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        // The adapter starts with no cursor and stays empty until RUN_LOADER delivers the runs
        // through swapCursor.
        mRunsAdapter = new WorkoutRunsCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null, from, to, 0);
        mRunList.setAdapter(mRunsAdapter);

        // initialize workout
        String workoutId = getArguments().getString("_id");
        setWorkout(workoutId);

        return v;
    }

    /**
     * Assigns the fragment to the specified workout
     * @param workoutId ID of the workout to load
     */
    public void setWorkout(String workoutId) {
        // This must be set before the loaders start, because onCreateLoader builds both URIs from
        // mWorkoutId.
        mWorkoutId = workoutId;

        // load the data
        getLoaderManager().initLoader(RUN_LOADER, null, this);
        // initLoader reuses a loader that already has this ID, so when the view is recreated the
        // cached cursor is delivered again instead of being queried anew.
        getLoaderManager().initLoader(WORKOUT_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader;
        // The loader ID picks the query: RUN_LOADER asks for run columns (r.) and drill columns
        // (d.) scoped to this workout, and any other ID fetches the single workout row by
        // appending its ID to the content URI.
        if (i == RUN_LOADER) {
            String[] projection = {
                    "r._id",
                    "r.sets",
                    "r.reps",
                    "r.makes",
                    "r.number",
                    "r.weight",
                    "r.distance",
                    "r.time",
                    "d.name",
                    "d.category",
                    "d.datatype"
            };
            cursorLoader = new CursorLoader(getActivity(),
                    RunProviderContract.buildScopedUri(mWorkoutId), projection, null, null, null);
        } else {
            String[] projection = {
                    "w._id",
                    "wp.name"
            };
            cursorLoader = new CursorLoader(getActivity(),
                    WorkoutProvider.CONTENT_URI.buildUpon().appendPath(mWorkoutId).build(),
                    null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Branches on the same IDs as onCreateLoader; the runs cursor is handed to the adapter for
        // display, while the workout cursor is only stored.
        if (cursorLoader.getId() == RUN_LOADER) {
            // display the runs
            mRunsAdapter.swapCursor(cursor);
        } else {
            // save the workout cursor
            mWorkoutCursor = cursor;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the references to cursors the loader is about to close, so neither the adapter nor
        // the field is left holding a closed cursor.
        if (cursorLoader.getId() == RUN_LOADER) {
            mRunsAdapter.swapCursor(null);
        } else {
            mWorkoutCursor = null;
        }
    }
}
