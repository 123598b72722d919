package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Number-picker dialog for weight that passes the picked value straight to the host.
 */
public class WeightDialog extends DialogFragment {

    // Use this instance of the interface to deliver action events
    WeightDialogListener listener;
    private NumberPicker weightPicker;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface WeightDialogListener {
        public void onWeightSelected(int weight);
    }

    // Override the Fragment.onAttach() method to instantiate the WeightDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the WeightDialogListener so we can send events to the host
            listener = (WeightDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + " must implement WeightDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_weight, null);

        builder.setView(dialogView);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.weight_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Pass the picked weight back to the host
                        int w = weightPicker.getValue();

                        listener.onWeightSelected(w);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        WeightDialog.this.getDialog().cancel();
                    }
                });


        weightPicker = (NumberPicker) dialogView.findViewById(R.id.weight_picker);
        // The range is 35 to 280 inclusive. The bounds are set before the saved value so that
        // value is applied against the final range.
        weightPicker.setMinValue(35);
        weightPicker.setMaxValue(280);
        // A weight of 0 or less means unset, and the picker keeps its default position.
        if (AnalyticsApplication.getInstance().getWeight() > 0)
            weightPicker.setValue(AnalyticsApplication.getInstance().getWeight());

        // 3. Get the AlertDialog from create()
        return builder.create();
    }
}
