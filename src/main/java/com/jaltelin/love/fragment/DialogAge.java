/*
 * Shows an age picker and passes the chosen number to the hosting activity. onAttach casts the
 * host to AgeDialogListener, and the Save handler depends on that cast having succeeded.
 * onCreateDialog inflates the shared number-picker layout, limits it to 18 through 80, and starts
 * at the stored age when one is set. Cancel closes the dialog without calling the listener.
 */
package com.jaltelin.love.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.shawnlin.numberpicker.NumberPicker;

public class DialogAge extends DialogFragment {

    public interface AgeDialogListener {
        void onAgeClick(int age);
    }

    /**
     * Assigned in onAttach from the host context. Save calls it without a null check.
     */
    AgeDialogListener listener;
    private NumberPicker np;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogview = getActivity().getLayoutInflater().inflate(R.layout.dialog_numpicker, null);
        builder.setView(dialogview);
        builder.setTitle(R.string.age)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // np is assigned further down in onCreateDialog. This click runs only
                        // after the dialog is shown, so np is set by then.
                        int age= np.getValue();
                        listener.onAgeClick(age);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogAge.this.getDialog().cancel();
                    }
                });
        np = (NumberPicker)dialogview.findViewById(R.id.numero);
        np.setMinValue(18);
        np.setMaxValue(80);
        // The stored age is applied only when positive, so 0 leaves the picker at its own starting
        // value.
        if(AnalyticsApplication.getConfig().getAge() > 0) {
            np.setValue(AnalyticsApplication.getConfig().getAge());
        }
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming that context.
            listener = (AgeDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AgeDialogListener");
        }
    }
}
