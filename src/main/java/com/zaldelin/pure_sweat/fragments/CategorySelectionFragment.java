/*
 * Fills the inherited list with two fixed categories and puts the app name and an instruction in
 * the action bar title. Each pair carries the key that selection code receives and the label that
 * the adapter shows.
 */
package com.zaldelin.pure_sweat.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.adapters.NVPArrayAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows a fixed list of workout categories. Tapping a row sends that row's key (for example
 * "skill_drills") to the drill-down listener.
 */
public class CategorySelectionFragment extends SubcategorySelectionFragment {

    public static final String CATEGORY_STRENGTH_AND_CONDITIONING = "strength_and_conditioning";
    public static final String CATEGORY_SKILL_DRILLS = "skill_drills";

    /**
     * Array order is row order. The first element of each pair is the key and the second is the
     * label shown.
     */
    public static final NameValuePair[] CATEGORIES = {
        new BasicNameValuePair(CATEGORY_STRENGTH_AND_CONDITIONING, "Strength & Conditioning"),
        new BasicNameValuePair(CATEGORY_SKILL_DRILLS, "Skill Drills")
    };

    /**
     * The adapter is set before view creation is handed to the superclass. NVPArrayAdapter shows
     * each pair's label, while the item stays the full pair with its key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setListAdapter(new NVPArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, CATEGORIES));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActivity().getActionBar() is null when the activity has no action bar, and the title
        // is then left alone. Otherwise it reads as the app name, then " - ", then the instruction
        // text.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.app_name) + " - " +
                               getResources().getString(R.string.instruction_select_category));
        }
    }

    public static CategorySelectionFragment newInstance() {
        return new CategorySelectionFragment();
    }
}
