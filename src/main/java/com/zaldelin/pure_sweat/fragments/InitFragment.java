/*
 * Start screen with an info image and two buttons. Each control forwards its click to its own
 * method of a single InitListener. If no listener has been set, clicks are ignored. The host sets
 * the listener with setInitListener, and the listener decides where each choice leads.
 */
package com.zaldelin.pure_sweat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaldelin.pure_sweat.R;

public class InitFragment extends Fragment {

    private ImageView mInfoImage;
    private Button    mWorkoutsButton;
    private Button    mCreateWorkoutButton;
    /**
     * One listener receives all three actions.
     */
    private InitListener mInitListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_init, container, false);

        // The info control is an ImageView used as a button.
        mInfoImage = (ImageView) v.findViewById(R.id.info_button);
        mInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInitListener != null) {
                    mInitListener.onInfo();
                }
            }
        });
        mWorkoutsButton = (Button) v.findViewById(R.id.workouts_button);
        mWorkoutsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInitListener != null) {
                    mInitListener.onWorkouts();
                }
            }
        });
        mCreateWorkoutButton = (Button) v.findViewById(R.id.create_workout_button);
        mCreateWorkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInitListener != null) {
                    mInitListener.onCreateWorkouts();
                }
            }
        });

        return v;

    }

    public void setInitListener(InitListener initListener) {
        mInitListener = initListener;
    }

    public static InitFragment newInstance(){
        return new InitFragment();
    }

    /**
     * One method per control: info image, workouts button, create workout button.
     */
    public static interface InitListener {
        public void onInfo();

        public void onWorkouts();

        public void onCreateWorkouts();
    }

}
