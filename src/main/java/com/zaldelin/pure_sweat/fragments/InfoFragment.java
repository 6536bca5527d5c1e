/*
 * Static screen: inflates fragment_info without attaching it to the container, leaving that to the
 * fragment manager. It holds no state, so newInstance needs no arguments.
 */
package com.zaldelin.pure_sweat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelin.pure_sweat.R;

/**
 * Shows the info text, reached from the home screen's info button.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }
}
