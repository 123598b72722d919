/*
 * Shows the user's current profile picture in a modal dialog and lets them pick a new one from the
 * device gallery. The bitmap comes from the fragment arguments under "userpic" and is drawn with
 * Glide. The pick request is started on the host activity, so the chosen image goes to that
 * activity's result handler with request code 100, not to this fragment.
 */
package com.jaltelin.love.fragment;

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

public class DialogProfilePic extends DialogFragment {

    private ImageView img;
    private Bitmap _userpic;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Request code the host activity has to match when the gallery result comes back.
     */
    private static final int PICK_IMAGE_PROFILE = 100;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_profilepic, null);

        builder.setView(view);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        //get passed bitmap
        _userpic = getArguments().getParcelable("userpic");
        //image view
        img = view.findViewById(R.id.userpic);

        // If Glide throws while loading, the blank placeholder drawable is shown instead; when no
        // bitmap was passed, the view keeps whatever the layout sets.
        try {
            if (_userpic != null)
                Glide.with(this).load(_userpic).into(img);
        } catch (Exception ex) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.blankpicture);
            img.setImageBitmap(bm);
        }

        builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                gallery.setType("image/*");
                getActivity().startActivityForResult(gallery, PICK_IMAGE_PROFILE);
            }
        })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });


        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Both calls are needed: setCancelable(false) blocks the back key and the touch-outside
        // flag blocks taps around the dialog, so only the two buttons close it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
