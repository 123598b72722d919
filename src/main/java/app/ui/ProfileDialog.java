package app.ui;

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

/**
 * Shows a match dialog with another user's picture and name taken from the fragment arguments. Its
 * positive button opens PhoneSexActivity to chat with that user. The caller must supply the
 * "username", "userimei" and "userpic" arguments, and the picture is a Parcelable Bitmap loaded
 * with Glide. The positive button also logs a "chat_show" analytics event, while the negative one
 * only cancels the dialog.
 */
public class ProfileDialog extends DialogFragment {

    private ShapeableImageView avatarView;
    private TextView nameView;
    private String userImei;
    private String username;
    private Bitmap userPicture;
    private FirebaseAnalytics analytics;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_ismatch, null);
        builder.setView(root);

        analytics = FirebaseAnalytics.getInstance(getActivity());

        // getArguments() must be non-null here. A missing key gives null, which leaves the name
        // empty or skips the picture load.
        username=getArguments().getString("username");
        userImei=getArguments().getString("userimei");
        userPicture=getArguments().getParcelable("userpic");

        avatarView=root.findViewById(R.id.userpic);
        nameView=root.findViewById(R.id.usermatch);

        Bitmap bitmap;

        // Load user picture or default avatar
        try{
            // With no picture the view keeps its layout image; the blank drawable is set only when
            // Glide throws.
            if(userPicture!=null) Glide.with(this).load(userPicture).into(avatarView);
        }catch (Exception e){
            bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.blankpicture);
            avatarView.setImageBitmap(bitmap);
        }

        // Load username
        nameView.setText(username);

        // Set up dialog
        builder.setMessage(getString(R.string.recipr)+"\uD83D\uDC9C")
                .setPositiveButton(R.string.hint, new DialogInterface.OnClickListener() {
                    // Dismisses first, then starts the chat with the user id, this device's own id
                    // and the name under these extra keys.
                    public void onClick(final DialogInterface dialog, int id) {

                        dialog.dismiss();

                        Intent intent = new Intent(getContext(),PhoneSexActivity.class);
                        intent.putExtra("USERIMEI",userImei);
                        intent.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());
                        intent.putExtra("UTENTE",username);

                        startActivity(intent);

                        // Logged after startActivity, with no event parameters.
                        analytics.logEvent("chat_show", null);

                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // Cancels rather than dismisses, so any cancel listener on the dialog also
                        // fires.
                        getDialog().cancel();

                    }
                });

        return builder.create();
    }

}
