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
 * Shows a number picker for an age from 18 to 80, preset to the stored age when one is set, and
 * passes the chosen number to the host activity on OK. The host must implement
 * AgeSelectedListener, and onAttach enforces this before the dialog is built.
 */
public class AgeDialog extends DialogFragment {

    AgeSelectedListener listener;
    private NumberPicker agePicker;

    public interface AgeSelectedListener {
        public void onAgeSelected(int age);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        try {
            // Fails at attach time with a message naming the required interface if the host does
            // not implement it.
            listener = (AgeSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement AgeSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_numpicker, null);
        builder.setView(root);

        // Set up dialog
        builder.setTitle(R.string.age)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the picker when the button is clicked; agePicker is assigned
                        // further down, before the dialog is created and shown.
                        int age = agePicker.getValue();
                        listener.onAgeSelected(age);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });

        // Set up number picker
        agePicker = root.findViewById(R.id.numero);
        agePicker.setMinValue(18);
        agePicker.setMaxValue(80);
        // A stored age of 0 or less counts as unset, and the picker keeps its default position.
        if(AnalyticsApplication.getInstance().getAge() > 0) {
            agePicker.setValue(AnalyticsApplication.getInstance().getAge());
        }

        return builder.create();
    }

}
