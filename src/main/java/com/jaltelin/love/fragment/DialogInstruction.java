/*
 * Dialog for the instruction level. It reuses the low, medium and high labels as one choice and
 * reports through InstructionDialogListener. The stored value is one-based, from 1 to 3, so one is
 * subtracted for the preselected list position and added back on Save. A value of 0 or less leaves
 * nothing checked. Cancel sends nothing, and onAttach requires the host to implement the listener.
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

public class DialogInstruction extends DialogFragment {

    public interface InstructionDialogListener {
        void onInstructionClick(int instruction);
    }

    InstructionDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] chooseItems = { getResources().getString(R.string.low),getResources().getString(R.string.medium), getResources().getString(R.string.high) };
        // The one-element array holds the current position so that the anonymous handlers can both
        // read and change it.
        final int[] instruction = {-1};
        // For example, stored 2 becomes index 1, so "medium" is checked when the dialog opens.
        if(AnalyticsApplication.getConfig().getInstruction() > 0) {
            instruction[0] = AnalyticsApplication.getConfig().getInstruction();
            instruction[0] --;
        }
        builder.setSingleChoiceItems(chooseItems, instruction[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the latest tap is kept. The host sees it only after Save.
                instruction[0] = which;
            }
        });
        builder.setTitle(R.string.instruction)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Adds one back: index 2 ("high") is sent as 3, and an untouched empty
                        // selection is sent as 0.
                        listener.onInstructionClick(instruction[0] + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogInstruction.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host without InstructionDialogListener fails when attached, with the context named
            // in the message.
            listener = (InstructionDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement InstructionDialogListener");
        }
    }
}
