/*
 * A list screen that shows whatever adapter a caller supplies and reports the clicked item's name
 * to OnDrillDownListener. It defines two ready-made sets: season phases and playing positions. The
 * adapter can be given before or after the view exists. setListAdapter stores it and applies it if
 * the list is already built, and onCreateView applies a stored one. Clicks cast each item to
 * NameValuePair, so a supplied adapter must hold NameValuePair items.
 */
package com.zaldelin.pure_sweat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.helpers.OnDrillDownListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubcategorySelectionFragment extends Fragment {

    public static final String SUBCATEGORY_PRE_SEASON = "pre_season";
    public static final String SUBCATEGORY_IN_SEASON = "in_season";
    public static final String SUBCATEGORY_OFF_SEASON = "off_season";

    /**
     * The name is the key sent on click, e.g. position 1 sends "in_season".
     */
    public static final NameValuePair[] SUBCATEGORIES_S_AND_C = {
        new BasicNameValuePair(SUBCATEGORY_PRE_SEASON, "Pre-season"),
        new BasicNameValuePair(SUBCATEGORY_IN_SEASON, "In-season"),
        new BasicNameValuePair(SUBCATEGORY_OFF_SEASON, "Off-season"),
    };

    public static final String SUBCATEGORY_GUARD = "guard";
    public static final String SUBCATEGORY_WING = "wing";
    public static final String SUBCATEGORY_CENTER = "center";

    /**
     * Position 0 sends "guard", 1 sends "wing" and 2 sends "center".
     */
    public static final NameValuePair[] SUBCATEGORIES_SKILL_DRILLS = {
        new BasicNameValuePair(SUBCATEGORY_GUARD, "Guard"),
        new BasicNameValuePair(SUBCATEGORY_WING, "Wing"),
        new BasicNameValuePair(SUBCATEGORY_CENTER, "Center"),
    };

    private OnDrillDownListener mOnDrillDownListener;

    private ListView mListView;

    /**
     * Kept so an adapter set before onCreateView is applied when the list is built.
     */
    private ListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_padded_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDrillDownListener != null) {
                    // Sends the pair's name, e.g. "center", not its display value.
                    mOnDrillDownListener.onDrillDown(((NameValuePair) parent.getAdapter().getItem(position)).getName());
                }
            }
        });
        // Applies an adapter that was given before the view existed.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        return v;
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // The list is null until onCreateView, so the adapter is only stored until then.
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    public void setOnDrillDownListener(OnDrillDownListener onDrillDownListener) {
        mOnDrillDownListener = onDrillDownListener;
    }

    public static SubcategorySelectionFragment newInstance() {
        return new SubcategorySelectionFragment();
    }

}
