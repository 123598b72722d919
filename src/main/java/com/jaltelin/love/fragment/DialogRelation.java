/*
 * Lets the user pick one of four relation types from a single-choice list and reports the pick to
 * the host activity, which must implement RelationDialogListener. The relation stored in the app
 * config is 1-based, with 0 meaning none. It is shifted down by one to preselect a row and shifted
 * back up when it is reported.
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

public class DialogRelation extends DialogFragment {

    public interface RelationDialogListener {
        void onRelationClick(int relation);
    }

    RelationDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String funny = getResources().getString(R.string.funny);
        String serious = getResources().getString(R.string.serious);
        String friend = getResources().getString(R.string.friend);
        String later = getResources().getString(R.string.later);
        final String cargo[] = {funny, serious, friend, later};
        // One-element array so the anonymous listener can update it; -1 means no row is checked. A
        // stored relation of 3 preselects index 2, the friend entry.
        final int[] selectedChoice = {-1};
        if (AnalyticsApplication.getConfig().getRelation() > 0)
            selectedChoice[0] = AnalyticsApplication.getConfig().getRelation() - 1;
        builder.setSingleChoiceItems(cargo, selectedChoice[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedChoice[0] = i;
            }

        });
        builder.setTitle(R.string.relation)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reports the 1-based value, so if no row was ever chosen this sends 0.
                        listener.onRelationClick(selectedChoice[0] + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogRelation.this.getDialog().cancel();
                    }
                });

        return builder.create();

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {

            // The cast fails unless the host activity implements the interface, and the rethrown
            // exception names the host.
            listener = (RelationDialogListener) context;

        } catch (ClassCastException e) {

            throw new ClassCastException(context.toString() +
                    " must implement RelationDialogListener");

        }

    }
}
