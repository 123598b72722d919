/*
 * Edits the username in a dialog prefilled from the app config and hands a new value to the host
 * activity through UsernameDialogListener. Input shorter than three characters gets an inline
 * error while typing. Save only reports a value that still has at least three characters after
 * trimming; otherwise the dialog closes with nothing sent.
 */
package com.jaltelin.love.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

public class DialogUsername extends DialogFragment {

    public interface UsernameDialogListener {
        void onUsernameClick(String value);
    }

    UsernameDialogListener listener;
    private EditText editUsername;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_stringpicker, null);

        builder.setView(view);

        builder.setTitle(R.string.newuser)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The click handler reads the field at click time, so it works even though
                        // editUsername is assigned further down, after the buttons are set up.
                        String newusername = editUsername.getText().toString().trim();
                        // Example: "  ab " passes the typing check (4 characters) but trims to
                        // "ab" and is dropped here.
                        if (newusername.length() >= 3)
                            listener.onUsernameClick(newusername);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogUsername.this.getDialog().cancel();
                    }
                });


        editUsername = (EditText) view.findViewById(R.id.username);
        editUsername.setText(AnalyticsApplication.getConfig().getUsername());
        editUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Checks the raw, untrimmed text, so surrounding spaces count here but not on
                // save; setting the error to null removes the indicator.
                if (cs.length() < 3) {
                    editUsername.setError("required min 3 char!");
                } else
                    editUsername.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        // Create the AlertDialog object and return it
        return builder.create();

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {

            // The host activity must implement UsernameDialogListener, or attaching fails with a
            // ClassCastException.
            listener = (UsernameDialogListener) context;

        } catch (ClassCastException e) {

            throw new ClassCastException(context.toString() +
                    " must implement UsernameDialogListener");

        }

    }
}
