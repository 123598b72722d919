/*
 * Single-choice dialog for the user's own sex, offering LGBT, men and women. The stored value from
 * getUsersex is used directly as the list position, and the picked position is passed unchanged to
 * MysexDialogListener on Save. The host must implement that interface, which onAttach checks by
 * casting. Cancel reports nothing.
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

public class DialogMysex extends DialogFragment {

    public interface MysexDialogListener {
        void onMysexClick(int mysex);
    }

    MysexDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] chooseItems = { getResources().getString(R.string.LGBT),getResources().getString(R.string.men), getResources().getString(R.string.women) };
        // There is no offset, unlike the yes/no dialogs. Stored 1 preselects "men", and choosing
        // "men" reports 1.
        final int[] sex = {AnalyticsApplication.getConfig().getUsersex()};

        builder.setSingleChoiceItems(chooseItems, sex[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The latest tap overwrites the array slot, and Save reads it from there.
                        sex[0] = which;
                    }
                });
        builder.setTitle(R.string.yoursex)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If the user never taps, the preselected stored value is sent back
                        // unchanged.
                        listener.onMysexClick(sex[0]);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogMysex.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host without MysexDialogListener fails at attach time, with the context named in
            // the message.
            listener = (MysexDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MysexDialogListener");
        }
    }
}
