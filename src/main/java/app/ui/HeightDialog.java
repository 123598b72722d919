package app.ui;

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

/**
 * Shows a number picker for height from 80 to 220, preset to the stored height when one exists,
 * and gives the picked value to the host on OK. The host activity must implement
 * HeightSelectedListener; onAttach checks this.
 */
public class HeightDialog extends DialogFragment {

    HeightSelectedListener listener;
    private NumberPicker heightPicker;

    public interface HeightSelectedListener {
        public void onHeightSelected(int height);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        try {
            // A host without HeightSelectedListener makes attaching throw.
            listener = (HeightSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement HeightSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_numpicker, null);
        builder.setView(root);

        // Set up dialog
        builder.setTitle(R.string.height)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The picker is read only at click time; heightPicker is set below, before
                        // create() returns the dialog.
                        int height = heightPicker.getValue();
                        listener.onHeightSelected(height);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });

        // Set up number picker
        heightPicker = root.findViewById(R.id.numero);
        // The range 80 to 220 bounds the values the picker offers.
        heightPicker.setMinValue(80);
        heightPicker.setMaxValue(220);
        // A height of 0 or less counts as unset and leaves the picker at its default.
        if(AnalyticsApplication.getInstance().getHeight() > 0) {
            heightPicker.setValue(AnalyticsApplication.getInstance().getHeight());
        }

        return builder.create();
    }

}
