package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

/**
 * Yes/no smoking dialog. The host receives 1 for yes, 2 for no, or 0 when OK is pressed with
 * nothing checked.
 */
public class SmokeDialog extends DialogFragment {

    // Use this instance of the interface to deliver action events
    SmokeDialogListener listener;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface SmokeDialogListener {
        public void onSmokeSelected(int smoke);
    }

    // Override the Fragment.onAttach() method to instantiate the SmokeDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the SmokeDialogListener so we can send events to the host
            listener = (SmokeDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + " must implement SmokeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String options[] = {getResources().getString(R.string.yes), getResources().getString(R.string.no)};
        // A one-element array so the anonymous listener can write the selection; captured locals
        // must be final.
        final int mSelectedItems[] = {-1};

        // The stored value is 1-based, and 0 or less means unset. A stored 2 pre-checks "no",
        // while unset leaves -1 with no item checked.
        if (AnalyticsApplication.getInstance().getSmoke() > 0) {
            mSelectedItems[0] = AnalyticsApplication.getInstance().getSmoke() - 1;
        }

        builder.setSingleChoiceItems(options, mSelectedItems[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mSelectedItems[0] = which;

                    }
                }
        );


        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.smoke)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Pass the selection (1-based) back to the host
                        listener.onSmokeSelected(mSelectedItems[0] + 1);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SmokeDialog.this.getDialog().cancel();
                    }
                });

        // 3. Get the AlertDialog from create()
        return builder.create();

    }
}
