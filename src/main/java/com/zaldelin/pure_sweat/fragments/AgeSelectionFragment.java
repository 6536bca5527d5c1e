/*
 * Shows a fixed list of three age levels and reports the chosen level's key to a listener. The
 * view binds AGES to the list through NVPArrayAdapter. A click reads the pair at the clicked
 * position and passes its name, the key, to OnDrillDownListener, not its display value.
 * onViewCreated then titles the action bar for the age selection step.
 */
package com.zaldelin.pure_sweat.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.adapters.NVPArrayAdapter;
import com.zaldelin.pure_sweat.helpers.OnDrillDownListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AgeSelectionFragment extends Fragment {

    public static final String AGE_MIDDLE_SCHOOL = "middle_school";
    public static final String AGE_HIGH_SCHOOL = "high_school";
    public static final String AGE_COLLEGE = "college";

    /**
     * Array order is list order, so position 0 is "middle_school", 1 is "high_school" and 2 is
     * "college".
     */
    public static final NameValuePair[] AGES = {
        new BasicNameValuePair(AGE_MIDDLE_SCHOOL, "Middle School"),
        new BasicNameValuePair(AGE_HIGH_SCHOOL, "High School"),
        new BasicNameValuePair(AGE_COLLEGE, "NCAA/NBA")
    };

    /**
     * Set from outside through setOnDrillDownListener; while it is null, clicks do nothing.
     */
    private OnDrillDownListener mOnDrillDownListener;

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_padded_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setAdapter(new NVPArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, AGES));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDrillDownListener != null) {
                    // The name is the constant key, e.g. position 2 sends "college", while the
                    // "NCAA/NBA" value is not passed on.
                    mOnDrillDownListener.onDrillDown(((NameValuePair) parent.getAdapter().getItem(position)).getName());
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActionBar returns null when the activity shows no action bar, hence the check.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // The title joins the app name and the instruction text with " - ".
            actionBar.setTitle(getResources().getString(R.string.app_name) + " - " +
                               getResources().getString(R.string.instruction_select_age));
        }
    }

    public void setOnDrillDownListener(OnDrillDownListener onDrillDownListener) {
        mOnDrillDownListener = onDrillDownListener;
    }

    public static AgeSelectionFragment newInstance() {
        return new AgeSelectionFragment();
    }

}
