/*
 * Lets the user answer yes or no for the child setting in a single-choice dialog, and sends the
 * answer to the host through ChildDialogListener. The stored value is one-based, with 1 for yes
 * and 2 for no, while list positions start at 0. The dialog therefore subtracts one when
 * preselecting and adds one when reporting. Cancel reports nothing.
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

public class DialogChild extends DialogFragment {

    public interface ChildDialogListener {
        void onChildClick(int child);
    }

    ChildDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] chooseItems = { getResources().getString(R.string.yes),getResources().getString(R.string.no) };
        // A one-element array lets the anonymous click handlers update the selection. A captured
        // local int would have to be effectively final.
        final int[] child = {-1};
        // For example, stored 2 becomes index 1, so "no" is preselected. A stored 0 keeps index
        // -1, and no item is checked.
        if(AnalyticsApplication.getConfig().getChild() > 0) {
            child[0] = AnalyticsApplication.getConfig().getChild();
            child[0] --;
        }
        builder.setSingleChoiceItems(chooseItems, child[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records only the latest tap. Nothing reaches the listener until Save.
                        child[0] = which;
                    }
                });

        builder.setTitle(R.string.child)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Converts back to the stored scale: index 0 is reported as 1. Saving with
                        // nothing checked sends -1 + 1 = 0.
                        listener.onChildClick(child[0] + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogChild.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement ChildDialogListener, or attaching throws with the
            // context named in the message.
            listener = (ChildDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ChildDialogListener");
        }
    }
}
