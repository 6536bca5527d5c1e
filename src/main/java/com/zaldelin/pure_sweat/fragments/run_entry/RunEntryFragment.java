/*
 * Base for the run entry screens: onCreateView loads mTime from the EXTRA_TIME argument, and each
 * subclass calls it before inflating its own layout.
 */
package com.zaldelin.pure_sweat.fragments.run_entry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelin.pure_sweat.models.Run;

public abstract class RunEntryFragment extends Fragment {
    public static final String EXTRA_TIME = "com.zaldelin.pure_sweat.EXTRA_TIME";

    protected int mTime;

    public abstract String getDatatype();
    public abstract Run buildRun();

    public void setTime(int time) { mTime = time; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overwrites any earlier setTime value each time the view is created.
        mTime = getArguments().getInt(EXTRA_TIME);
        return null;
    }

    protected String formattedTime() {
        // mTime is read as seconds; for example, 125 gives "02:05".
        int minutes = mTime / 60;
        int seconds = mTime % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
