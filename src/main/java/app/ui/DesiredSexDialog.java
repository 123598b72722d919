package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

/**
 * Offers three single-choice options and reports the chosen list index, 0 to 2, to the host on OK.
 * Unlike the yes/no dialogs, the stored desired-sex value is used directly as the index, with no
 * 1-based shift.
 */
public class DesiredSexDialog extends DialogFragment {

    DesiredSexListener listener;

    public interface DesiredSexListener {
        public void onDesiredSexSelected(int sexDesired);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        try {
            // The host activity must implement DesiredSexListener, or attaching throws.
            listener = (DesiredSexListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement DesiredSexListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = {getResources().getString(R.string.LGBT), getResources().getString(R.string.men), getResources().getString(R.string.women)};

        // The stored value preselects the item at that index, so 1 selects the second entry. The
        // same array keeps later taps for the OK handler.
        final int[] selectedItem = {AnalyticsApplication.getInstance().getDesiredSex()};
        builder.setSingleChoiceItems(items, selectedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                selectedItem[0] = which;
            }
        });

        // Set up dialog
        builder.setTitle(R.string.newsex)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        // Sends the raw index, which uses the same coding as the value read from
                        // getDesiredSex() above.
                        listener.onDesiredSexSelected(selectedItem[0]);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });

        return builder.create();
    }

}
