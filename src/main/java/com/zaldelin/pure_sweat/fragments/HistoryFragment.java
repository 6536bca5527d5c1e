/*
 * Lists completed drills from the provider through a CursorLoader while the service helper fetches
 * them from the server. A tap swaps the list for a child RunsFragment and claims the back key
 * through the BackHijacker. onBackPressed then undoes both steps. mRunsFragment is the state that
 * links the two paths.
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
import com.zaldelin.pure_sweat.adapters.CompletedDrillsCursorAdapter;
import com.zaldelin.pure_sweat.helpers.BackHijacker;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;

/**
 * Stats tab: lists the drills the user has run, grouped by category. Tapping a drill shows its
 * runs in a RunsFragment and takes back over until back returns to the list.
 */
public class HistoryFragment extends Fragment implements BackOverrideFragment,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Optional. When it is null, showing and hiding runs still works, but back is never routed to
     * this fragment.
     */
    private BackHijacker mBackHijacker;

    private ListView mListView;

    private SimpleCursorAdapter mAdapter;

    /**
     * Set by showRuns and removed again in onBackPressed, which therefore expects showRuns to have
     * run first.
     */
    private RunsFragment mRunsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_padded_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list_view);
        // Adapter positions are cursor rows, so moving the adapter's cursor to the tapped position
        // yields that row's "_id" string as the drill id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = mAdapter.getCursor();
                cursor.moveToPosition(position);
                showRuns(cursor.getString(cursor.getColumnIndex("_id")));
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] from = { "name" };
        int[] to = { R.id.list_item_text };
        // Starts with no cursor; onLoadFinished supplies one. Only "name" is mapped, into
        // list_item_text.
        mAdapter = new CompletedDrillsCursorAdapter(getActivity(),
                R.layout.list_item_completed_drill, null, from, to, 0);
        mListView.setAdapter(mAdapter);
        // Loader id 0 is this fragment's only loader. initLoader reuses an existing loader, for
        // example after a configuration change, instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        // The server fetch runs alongside the local query. When the provider notifies the
        // completed-drills URI, the CursorLoader reloads, so fetched rows reach the list without
        // another call here.
        PuresweatServiceHelper.getInstance(getActivity()).loadCompletedDrills();
    }

    private void showRuns(String drillId) {
        mRunsFragment = RunsFragment.newInstance();
        // The list is hidden so that only the child shows in the shared layout.
        mListView.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mRunsFragment)
                .commit();
        // executePendingTransactions performs the add now, so the child's view exists before
        // updateList. With commit alone the add would be deferred, and updateList would reach a
        // fragment not yet created.
        getChildFragmentManager().executePendingTransactions();
        mRunsFragment.updateList(drillId);
        // Back is claimed only once the runs are showing, so the next back press comes to
        // onBackPressed.
        if (mBackHijacker != null) {
            mBackHijacker.onBackHijacked(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Reverses showRuns in order: remove the child, show the list again, then release back to
        // the hijacker.
        getChildFragmentManager().beginTransaction().remove(mRunsFragment).commit();
        mListView.setVisibility(View.VISIBLE);
        if (mBackHijacker != null) {
            mBackHijacker.onBackReleased(this);
        }
    }

    public void setBackHijacker(BackHijacker backHijacker) {
        mBackHijacker = backHijacker;
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // "category" is fetched alongside "name" for CompletedDrillsCursorAdapter, even though
        // only "name" is mapped to a view.
        String[] projection = { "_id", "name", "category" };
        return new CursorLoader(getActivity(), DrillProviderContract.COMPLETED_CONTENT_URI,
                projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    /**
     * Dropping the cursor keeps the adapter from reading one the loader is about to close.
     * swapCursor hands back the old cursor without closing it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.swapCursor(null);
    }
}
