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

/**
 * Shows a fixed list of workout categories. Tapping a row sends that row's key to the drill-down
 * listener.
 */
public class CategorySelectionFragment extends Fragment {

    public static final String CATEGORY_STRENGTH_AND_CONDITIONING = "strength_and_conditioning";
    public static final String CATEGORY_SKILL_DRILLS = "skill_drills";

    public static final NameValuePair[] CATEGORIES = {
        new BasicNameValuePair(CATEGORY_STRENGTH_AND_CONDITIONING, "Strength & Conditioning"),
        new BasicNameValuePair(CATEGORY_SKILL_DRILLS, "Skill Drills")
    };

    private OnDrillDownListener mOnDrillDownListener;

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_padded_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list_view);
        mListView.setAdapter(new NVPArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, CATEGORIES));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDrillDownListener != null) {
                    mOnDrillDownListener.onDrillDown(((NameValuePair) parent.getAdapter().getItem(position)).getName());
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.app_name) + " - " +
                               getResources().getString(R.string.instruction_select_category));
        }
    }

    public void setOnDrillDownListener(OnDrillDownListener onDrillDownListener) {
        mOnDrillDownListener = onDrillDownListener;
    }

    public static CategorySelectionFragment newInstance() {
        return new CategorySelectionFragment();
    }

}
