/*
 * Asks for a new password twice and passes it to OnPasswordEnteredListener only when it is
 * non-empty and both fields match exactly. Validation runs in a click listener installed in
 * onShow, which replaces the button's default dismiss. A failed check therefore keeps the dialog
 * open and shows an error message. Only a successful entry dismisses the dialog.
 */
package com.zaldelin.pure_sweat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

/**
 * This dialog prompts the user to enter and confirm a new password. The dialog is kept
 * from closing automatically by attaching the positive button's click listener in the
 * AlertDialog's OnShowListener.
 */

public class PasswordEntryDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private OnPasswordEnteredListener mOnPasswordEnteredListener;
    private EditText mPasswordField;
    private EditText mConfirmationField;
    private TextView mErrorText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_password_entry, null);
        mPasswordField = (EditText) v.findViewById(R.id.password_field);
        mConfirmationField = (EditText) v.findViewById(R.id.password_confirmation_field);
        mErrorText = (TextView) v.findViewById(R.id.error_text);
        builder.setView(v)
                .setPositiveButton(R.string.save_password, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);

        return dialog;
    }

    public void setOnPasswordEnteredListener(OnPasswordEnteredListener onPasswordEnteredListener) {
        this.mOnPasswordEnteredListener = onPasswordEnteredListener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button can be fetched here because the dialog has been shown by the time onShow
        // runs.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String password = mPasswordField.getText().toString();
            String passwordConfirmation = mConfirmationField.getText().toString();
            // Emptiness is checked first, so two empty fields give the presence error rather than
            // the confirmation error.
            if (password.length() > 0) {
                // if password is valid, ensure it matches the confirmed string
                if (password.equals(passwordConfirmation)) {
                    if (mOnPasswordEnteredListener != null) {
                        // The dialog is dismissed whether or not a listener is set. With no
                        // listener, the entered password is dropped.
                        mOnPasswordEnteredListener.onPasswordEntered(mPasswordField.getText().toString());
                    }
                    PasswordEntryDialogFragment.this.dismiss();
                }
                else {
                    // The comparison is exact and case-sensitive, so a trailing space in only one
                    // field counts as a mismatch.
                    mErrorText.setText(getResources().getString(R.string.confirmation_error));
                }
            }
            else {
                mErrorText.setText(getResources().getString(R.string.presence_error));
            }

        }
        });
    }

    public interface OnPasswordEnteredListener {

        public void onPasswordEntered(String password);
    }
}
