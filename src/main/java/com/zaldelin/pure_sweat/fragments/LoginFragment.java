/*
 * Collects email and password from its layout and hands them, read at click time, to whichever
 * OnLoginListener is set. The host reports failure back through setError. All view references are
 * filled in onCreateView, so setError works only once the view exists.
 */
package com.zaldelin.pure_sweat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

/**
 * Login form. The button hands the email and password to the OnLoginListener; setError shows a
 * message under the form.
 */
public class LoginFragment extends Fragment {

    private EditText mEmailField;
    private EditText mPasswordField;
    private Button mLoginButton;
    private TextView mErrorText;
    /**
     * May be null, or set after the view is built. The click checks it on every tap, so a tap with
     * no listener does nothing.
     */
    private OnLoginListener mOnLoginListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        mEmailField = (EditText) v.findViewById(R.id.email_field);
        mPasswordField = (EditText) v.findViewById(R.id.password_field);
        mErrorText = (TextView) v.findViewById(R.id.error_text);
        mLoginButton = (Button) v.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLoginListener != null) {
                    // Both texts are read on each tap, so after a failed attempt the newly typed
                    // values are the ones sent. Nothing is trimmed or validated here.
                    mOnLoginListener.onLogin(mEmailField.getText().toString(),
                            mPasswordField.getText().toString());
                }
            }
        });
        return v;
    }

    /**
     * text is a string resource id, not a literal. The message stays visible until the view is
     * rebuilt, because nothing here hides it again.
     */
    public void setError(int text) {
        mErrorText.setText(text);
        mErrorText.setVisibility(View.VISIBLE);
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        mOnLoginListener = onLoginListener;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Receives the raw field contents on each tap of the login button.
     */
    public static interface OnLoginListener {
        public void onLogin(String email, String password);
    }
}
