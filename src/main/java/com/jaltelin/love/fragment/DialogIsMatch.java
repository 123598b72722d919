/*
 * Announces a match with another user, showing their picture and name taken from the fragment
 * arguments. The positive button opens PhoneSexActivity for that user and logs a "chat_show" event
 * to Firebase Analytics. No host interface is required: the dialog starts the activity itself. The
 * caller must supply arguments with "username", "userimei" and "userpic" before the dialog is
 * created, since getArguments() is read without a null check.
 */
package com.jaltelin.love.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;
import com.jaltelin.love.R;

public class DialogIsMatch extends DialogFragment {
    private String _username;
    private String _userimei;
    private Bitmap _userpic;
    private ShapeableImageView img;
    private TextView usermatch;
    /**
     * Obtained in onCreateDialog and used only when the chat button is clicked.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogview = getActivity().getLayoutInflater().inflate(R.layout.dialog_ismatch, null);
        builder.setView(dialogview);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        _username = getArguments().getString("username");
        _userimei = getArguments().getString("userimei");
        // "userpic" is read as a Parcelable Bitmap and may be absent, which leaves it null.
        _userpic = getArguments().getParcelable("userpic");
        img = (ShapeableImageView) dialogview.findViewById(R.id.userpic);
        usermatch= (TextView) dialogview.findViewById(R.id.usermatch);
        try {
            // When no picture was passed, nothing is loaded, and the image view keeps what the
            // layout gives it.
            if (_userpic != null) {
                Glide.with(this).load(_userpic).into(img);
            }
        } catch (Exception e) {
            // The blank drawable is used only when Glide throws during this call. Failures
            // reported later, while loading, do not reach this catch.
            Bitmap blankpicture = BitmapFactory.decodeResource(getResources(), R.drawable.blankpicture);
            img.setImageBitmap(blankpicture);
        }
        usermatch.setText(_username);
        builder.setTitle(getString(R.string.recipr) + "\uD83D\uDC9C")
                .setPositiveButton(R.string.hint, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed before the activity is started.
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), PhoneSexActivity.class);
                        // Passes the other user's identifier and name, plus this user's own
                        // identifier from the config, under the extra keys this code uses.
                        intent.putExtra("USERIMEI", _userimei);
                        intent.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getConfig().getImei());
                        intent.putExtra("UTENTE", _username);
                        startActivity(intent);
                        // The event is logged after startActivity, with no parameters.
                        mFirebaseAnalytics.logEvent("chat_show", null);
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Close simply cancels the dialog. Nothing is reported back and no chat is
                        // opened.
                        DialogIsMatch.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }
}
