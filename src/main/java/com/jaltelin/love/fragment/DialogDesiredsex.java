/*
 * Single-choice dialog for the desired sex, offering LGBT, men and women in that order. The stored
 * value is used directly as the list position, and the picked position is passed unchanged to
 * DesiredsexDialogListener on Save. The host must implement that interface, which onAttach checks
 * by casting.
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

public class DialogDesiredsex extends DialogFragment {

    public interface DesiredsexDialogListener {
        void onDesiredsexClick(int desiredsex);
    }

    DesiredsexDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] chooseItems = { getResources().getString(R.string.LGBT),getResources().getString(R.string.men), getResources().getString(R.string.women) };
        // There is no offset here, unlike the yes/no dialogs. Stored 2 preselects "women", and
        // choosing "women" reports 2.
        final int[] desiredsex = {AnalyticsApplication.getConfig().getDesiredsex()};
        builder.setSingleChoiceItems(chooseItems,  desiredsex[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Holds the latest tap in the array so that the Save handler reads the
                        // current choice.
                        desiredsex[0] = which;
                    }
                });

        builder.setTitle(R.string.newsex)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the position as is. If the user changes nothing, the preselected
                        // stored value goes back unchanged.
                        listener.onDesiredsexClick(desiredsex[0]);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without a callback, so the host is not told
                        // anything.
                        DialogDesiredsex.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // Casting in onAttach makes a host without the interface fail before the dialog opens,
            // not on Save.
            listener = (DesiredsexDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DesiredsexDialogListener");
        }
    }
}
