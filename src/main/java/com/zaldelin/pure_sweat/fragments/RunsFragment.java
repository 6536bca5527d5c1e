/*
 * A ListFragment listing the runs of one drill from the run provider. The projection takes run
 * columns with the "r." prefix and drill columns with "d.". onViewCreated sets an adapter with no
 * cursor and hides the list. Nothing is queried until updateList sets the drill id and restarts
 * loader 0. Each finished load swaps in the new cursor and shows the list.
 */
package com.zaldelin.pure_sweat.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.zaldelin.pure_sweat.adapters.DrillRunsCursorAdapter;
import com.zaldelin.pure_sweat.providers.RunProviderContract;

public class RunsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "RunsFragment";

    /**
     * Set only by updateList; onCreateLoader reads it to build the drill-scoped URI.
     */
    private String mDrillId;

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] from = { "name" };
        int[] to = { android.R.id.text1 };
        // Maps the "name" column to text1 and starts with no cursor until a load finishes.
        mAdapter = new DrillRunsCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, from, to, 0);
        setListAdapter(mAdapter);
        // ListFragment shows its progress indicator while the list is hidden, until onLoadFinished
        // shows it.
        setListShown(false);
    }

    /**
     * mDrillId must be set before restartLoader, because onCreateLoader builds the URI from it.
     * Each call queries anew, so another drill's runs replace the list.
     */
    public void updateList(String drillId) {
        mDrillId = drillId;
        getLoaderManager().restartLoader(0, null, this);
    }

    public static RunsFragment newInstance() {
        return new RunsFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // "r." columns come from runs and "d." columns from the drill.
        String[] projection = { "r._id",
                                "r.sets",
                                "r.reps",
                                "r.makes",
                                "r.number",
                                "r.weight",
                                "r.distance",
                                "r.time",
                                "r.finished_at",
                                "d.name",
                                "d.category",
                                "d.datatype" };
        // The URI is scoped to mDrillId, so updateList must set it first.
        return new CursorLoader(getActivity(), RunProviderContract.buildDrillScopedUri(mDrillId), projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the previous cursor; the loader manages it.
        mAdapter.swapCursor(cursor);
        // Replaces the progress indicator set in onViewCreated with the list.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the cursor the loader is releasing.
        mAdapter.swapCursor(null);
    }

}
