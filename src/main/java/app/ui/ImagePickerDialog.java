/*
 * Shows a dialog with the user's current picture and a button that opens the system image picker.
 * The picture is a Bitmap passed in the fragment arguments under "userpic" and drawn with Glide.
 * If that load throws, a bundled blank picture is shown instead. The picker is started on the host
 * activity, so the chosen image comes back to that activity, not to this dialog.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.R;

public class ImagePickerDialog extends DialogFragment {

    private FirebaseAnalytics analytics;
    private Bitmap avatar;
    private ImageView avatarView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_profilepic, null);

        builder.setView(dialogView);

        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Requires arguments to be set. A missing "userpic" entry yields null, and the layout's
        // own image stays in place.
        avatar = getArguments().getParcelable("userpic");

        avatarView = ((ImageView) dialogView.findViewById(R.id.userpic));
        try {

            if (avatar != null) {
                Glide.with(this).load(avatar).into(avatarView);
            }
        } catch (Exception e) {
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.blankpicture);
            avatarView.setImageBitmap(bm);
        }

        // Add action buttons
        builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // choose picture

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                // Request code 100 is the value the activity's result handling must match to
                // recognise this pick.
                getActivity().startActivityForResult(pickIntent, 100);

            }
        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Together with the next line, this stops back presses and outside taps from dismissing
        // the dialog, so only the two buttons close it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
