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
 * Offers three single-choice options for the user's own sex and reports the chosen list index, 0
 * to 2, to the host on OK. The stored value is used directly as that index, with no shift.
 */
public class MysexDialog extends DialogFragment {

    MysexSelectedListener listener;

    public interface MysexSelectedListener {
        public void onMysexSelected(int mySex);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        try {
            // The host must implement MysexSelectedListener, or attaching throws.
            listener = (MysexSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement MysexSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = {getResources().getString(R.string.LGBT), getResources().getString(R.string.men), getResources().getString(R.string.women)};

        // getMySex() is used unchanged as the initial checked index, so 2 checks the third entry.
        final int[] selectedItem = {AnalyticsApplication.getInstance().getMySex()};
        builder.setSingleChoiceItems(items, selectedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                selectedItem[0] = which;
            }
        });

        // Set up dialog
        builder.setTitle(R.string.yoursex)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reports the raw index, in the same coding as getMySex().
                        listener.onMysexSelected(selectedItem[0]);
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
