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
 * Lets the user pick low, medium or high for instruction and reports it to the host as 1, 2 or 3.
 * The stored instruction value shares that coding, and a value of 0 or less means no answer is
 * stored.
 */
public class InstructionDialog extends DialogFragment {

    InstructionSelectedListener listener;

    public interface InstructionSelectedListener {
        public void onInstructionSelected(int instruction);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        try {
            // The host must implement InstructionSelectedListener, or attaching throws.
            listener = (InstructionSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement InstructionSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = {getResources().getString(R.string.low), getResources().getString(R.string.medium), getResources().getString(R.string.high)};

        // Holds the current index in an array so the click listeners can change it; -1 means
        // nothing is checked.
        final int[] selectedItem = {-1};
        // For example, a stored 2 (medium) preselects index 1.
        if(AnalyticsApplication.getInstance().getInstruction() > 0) selectedItem[0] = AnalyticsApplication.getInstance().getInstruction() - 1;
        builder.setSingleChoiceItems(items, selectedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                selectedItem[0] = which;
            }
        });

        // Set up dialog
        builder.setTitle(R.string.instruction)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        // Index plus one gives 1..3, and a press of OK with nothing checked gives
                        // 0.
                        listener.onInstructionSelected(selectedItem[0]+1);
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
