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
 * Single-choice dialog for relation status that reports the choice to the host as a 1-based value.
 */
public class RelationDialog extends DialogFragment {

    // Use this instance of the interface to deliver action events
    RelationDialogListener listener;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface RelationDialogListener {
        public void onRelationSelected(int relation);
    }

    // Override the Fragment.onAttach() method to instantiate the RelationDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the RelationDialogListener so we can send events to the host
            listener = (RelationDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context + " must implement RelationDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The order fixes the reported codes: just for fun 1, serious 2, friendship 3, see later 4.
        String options[] = {getResources().getString(R.string.funny),
                getResources().getString(R.string.serious),
                getResources().getString(R.string.friend),
                getResources().getString(R.string.later)};

        // A one-element array lets the anonymous click listener change the selection, because
        // captured locals must be final.
        final int selected[] = {-1};

        // The stored value is 1-based, and 0 or less means unset. For example, a stored 3
        // pre-checks index 2 (friendship), while unset leaves -1 so nothing is checked.
        if (AnalyticsApplication.getInstance().getRelation() > 0) {
            selected[0] = AnalyticsApplication.getInstance().getRelation() - 1;
        }

        builder.setSingleChoiceItems(options, selected[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selected[0] = which;

                    }
                }
        );

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.relation)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // If nothing was ever checked, -1 + 1 reports 0 to the host.
                    public void onClick(DialogInterface dialog, int id) {
                        // Pass the selection (1-based) back to the host
                        listener.onRelationSelected(selected[0] + 1);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RelationDialog.this.getDialog().cancel();
                    }
                });

        // 3. Get the AlertDialog from create()
        return builder.create();
    }
}
