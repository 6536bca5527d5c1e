/*
 * Boot screen with a progress bar and a status text. onCreateView finds both views and shows the
 * boot_text_2 string first. Callers can then swap the text by string resource id or hide the bar.
 * Both setters use views found in onCreateView, so the view must exist before they are called.
 */
package com.zaldelin.pure_sweat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

public class BootFragment extends Fragment {

    private TextView   mBootText;
    private ProgressBar mProgressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_boot, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mBootText = (TextView) v.findViewById(R.id.boot_text);
        setBootText(R.string.boot_text_2);
        return v;

    }

    /**
     * Takes a string resource id and resolves it through getResources, not a literal string.
     */
    public void setBootText(int text){
        mBootText.setText(getResources().getText(text));
    }

    public void hideProgressBar(){
        // GONE removes the bar from the layout, not only from sight.
        mProgressBar.setVisibility(View.GONE);
    }

    public static BootFragment newInstance(){
        return new BootFragment();
    }

}
