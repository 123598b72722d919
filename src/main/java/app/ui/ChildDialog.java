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
 * Asks a yes/no question with single-choice items and reports the answer to the host as 1 for yes
 * or 2 for no. The stored child value uses the same 1-based coding, with 0 meaning unset.
 */
public class ChildDialog extends DialogFragment {

    ChildSelectedListener listener;

    public interface ChildSelectedListener {
        public void onChildSelected(int child);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        try {
            // The host activity must implement ChildSelectedListener, or attaching throws.
            listener = (ChildSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement ChildSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = {getResources().getString(R.string.yes), getResources().getString(R.string.no)};

        // A one-element array lets the anonymous click listeners update the choice; -1 means no
        // item is preselected.
        final int[] selectedItem = {-1};
        // Converts the stored 1-based value to a list index. For example, a stored 2 preselects
        // index 1, the second item.
        if(AnalyticsApplication.getInstance().getChild() > 0) selectedItem[0] = AnalyticsApplication.getInstance().getChild() - 1;
        builder.setSingleChoiceItems(items, selectedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                selectedItem[0] = which;
            }
        });

        // Set up dialog
        builder.setTitle(R.string.child)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        // Adds 1 back to the index. If OK is pressed with nothing chosen, -1 + 1
                        // reports 0.
                        listener.onChildSelected(selectedItem[0]+1);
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
