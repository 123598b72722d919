/*
 * Asks whether the user smokes with a yes/no single-choice list and passes the answer to the host
 * activity through SmokeDialogListener. Values follow the config's coding: 1 for yes, 2 for no, 0
 * when unset.
 */
package com.jaltelin.love.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

public class DialogSmoke extends DialogFragment {

    public interface SmokeDialogListener {
        void onSmokeClick(int smoke);
    }

    SmokeDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        final String cargo[] = {yes, no};
        // Holds the checked index. It starts at -1 (nothing checked) unless the config has an
        // answer; a stored 2 becomes index 1, the no row.
        final int[] selectedChoice = {-1};
        if (AnalyticsApplication.getConfig().getSmoke() > 0)
            selectedChoice[0] = AnalyticsApplication.getConfig().getSmoke() - 1;
        builder.setSingleChoiceItems(cargo, selectedChoice[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedChoice[0] = i;
            }

        });
        builder.setTitle(R.string.smoke)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Shifts back to 1-based. Saving untouched with no stored answer sends 0,
                        // while picking yes sends 1.
                        listener.onSmokeClick(selectedChoice[0] + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog and does not notify the listener.
                        DialogSmoke.this.getDialog().cancel();
                    }
                });

        return builder.create();

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {

            // The host activity must implement SmokeDialogListener, otherwise attaching throws
            // with the host's name in the message.
            listener = (SmokeDialogListener) context;

        } catch (ClassCastException e) {

            throw new ClassCastException(context.toString() +
                    " must implement SmokeDialogListener");

        }

    }
}
