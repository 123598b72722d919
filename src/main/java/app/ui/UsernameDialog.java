package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

/**
 * Text dialog for the username. The trimmed name goes to the host only when it has at least 3
 * characters.
 */
public class UsernameDialog extends DialogFragment {

    private EditText usernameField;

    // Use this instance of the interface to deliver action events
    UsernameDialogListener listener;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface UsernameDialogListener {
        public void onUsernameSelected(String username);
    }

    // Override the Fragment.onAttach() method to instantiate the UsernameDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the UsernameDialogListener so we can send events to the host
            listener = (UsernameDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement UsernameDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_stringpicker, null);

        builder.setView(dialogView);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.newuser)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // usernameField is assigned further down in onCreateDialog, before the dialog
                    // can be shown, so it is set when this runs.
                    public void onClick(DialogInterface dialog, int id) {
                        // Pass the name back to the host only if it has at least 3 characters
                        String username = usernameField.getText().toString().trim();

                        // The button closes the dialog either way, so a shorter name is dropped
                        // without calling the listener.
                        if (username.length() >= 3) {
                            listener.onUsernameSelected(username);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UsernameDialog.this.getDialog().cancel();
                    }
                });


        usernameField = (EditText) dialogView.findViewById(R.id.username);

        usernameField.setText(AnalyticsApplication.getInstance().getUsername());

        // The watcher only shows an inline warning; it does not disable OK.
        usernameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This checks the untrimmed length. "  a" shows no warning, yet OK rejects it
                // because the trimmed name has 1 character.
                if (s.length() < 3) {
                    usernameField.setError("required min 3 char!");

                } else {
                    usernameField.setError(null);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // 3. Get the AlertDialog from create()
        return builder.create();

    }
}
