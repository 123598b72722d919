/*
 * Yes/no dialog for the drink setting, reported through DrinkDialogListener. The stored value is
 * one-based, with 1 for yes and 2 for no, so one is subtracted to pick the list position and added
 * back on Save. A stored value of 0 or less leaves nothing checked. Cancel closes without
 * reporting.
 */
package com.jaltelin.love.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

public class DialogDrink extends DialogFragment {

    public interface DrinkDialogListener {
        void onDrinkClick(int drink);
    }

    DrinkDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] chooseItems = { getResources().getString(R.string.yes),getResources().getString(R.string.no) };
        // -1 means no preselected item. The array form lets the click handlers write to it.
        final int[] drink = {-1};
        // For example, stored 1 becomes index 0, so "yes" is checked.
        if(AnalyticsApplication.getConfig().getDrink() > 0) {
            drink[0] = AnalyticsApplication.getConfig().getDrink();
            drink[0] --;
        }
        builder.setSingleChoiceItems(chooseItems, drink[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the latest tap is kept; the listener sees it when Save is pressed.
                        drink[0] = which;
                    }
                });
        builder.setTitle(R.string.drink)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Index 1 ("no") is reported as 2. With nothing ever checked, 0 is sent.
                        listener.onDrinkClick(drink[0] + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogDrink.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host must implement DrinkDialogListener; otherwise attach throws with the
            // context named in the message.
            listener = (DrinkDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DrinkDialogListener");
        }
    }
}
