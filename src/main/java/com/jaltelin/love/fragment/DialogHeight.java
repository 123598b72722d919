/*
 * Height picker with the same structure as the age dialog. It inflates the shared number-picker
 * layout, limits values to 80 through 220, and preselects the stored height when positive. On Save
 * it reports the picker value through HeightDialogListener, which onAttach takes from the host
 * activity by casting.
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

public class DialogHeight extends DialogFragment {

    public interface HeightDialogListener {
        void onHeightClick(int height);
    }

    HeightDialogListener listener;
    /**
     * Set while building the dialog and read later by the Save click handler.
     */
    private NumberPicker np;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogview = getActivity().getLayoutInflater().inflate(R.layout.dialog_numpicker, null);
        builder.setView(dialogview);
        builder.setTitle(R.string.height)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // np is already assigned by the time Save can be clicked, because the
                        // click handler runs after onCreateDialog returns.
                        int height= np.getValue();
                        listener.onHeightClick(height);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogHeight.this.getDialog().cancel();
                    }
                });
        np = (NumberPicker)dialogview.findViewById(R.id.numero);
        // This range applies only to this dialog. DialogAge reuses the same layout and sets 18 to
        // 80.
        np.setMinValue(80);
        np.setMaxValue(220);
        // 0 or less counts as unset, and the picker keeps its starting value.
        if(AnalyticsApplication.getConfig().getHeights() > 0) {
            np.setValue(AnalyticsApplication.getConfig().getHeights());
        }
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host without HeightDialogListener fails at attach time, with the context named in
            // the message.
            listener = (HeightDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement HeightDialogListener");
        }
    }
}
