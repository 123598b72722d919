/*
 * Lets the user pick a profile picture and stores it Base64-encoded in the activity-scoped
 * UserDataViewModel when Next is pressed. The picked image goes through
 * Common.getDownsizedImageBytes, the encoded text is kept in b64imag, and the image is previewed.
 * Next copies whatever b64imag holds, which is null if no image was converted. Prev goes to the
 * host through FragmentUsername.FragmentListener.
 */
package com.jaltelin.love.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.love.R;
import com.jaltelin.love.model.UserDataViewModel;
import com.jaltelin.love.utils.Common;

import java.io.IOException;

/**
 * The host activity must implement FragmentUsername.FragmentListener,
 * which receives the back button clicks.
 */
public class FragmentUserphoto extends Fragment {

    FragmentUsername.FragmentListener listener;

    public interface FragmentListener {
        void onBackClick();
    }

    private static final int PICK_IMAGE_PROFILE = 100;
    /**
     * Stays null until a pick yields bytes; a later pick that returns null bytes keeps the earlier
     * value.
     */
    private String b64imag = null;

    private UserDataViewModel utente;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement FragmentUsername.FragmentListener; the interface nested in this
        // class is not the one checked.
        if (context instanceof FragmentUsername.FragmentListener) {
            listener = (FragmentUsername.FragmentListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profilepic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        utente = new ViewModelProvider(requireActivity()).get(UserDataViewModel.class);

        ImageButton addphoto = (ImageButton) view.findViewById(R.id.SaveMainPhoto);
        addphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PICK_IMAGE_PROFILE request code lets onActivityResult tell this pick from
                // other results.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_PROFILE);
            }
        });

        ImageButton next = (ImageButton) view.findViewById(R.id.Next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No check here, so pressing Next before any successful pick stores null.
                utente.setPhoto(b64imag);

            }
        });

        ImageButton prev = (ImageButton) view.findViewById(R.id.Prev);
        prev.setOnClickListener(view1 -> {

            listener.onBackClick();

        });


    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_PROFILE) {

                Uri imageUri = intent.getData();
                if (imageUri != null) {

                    // avatar conf
                    byte[] imag = Common.getDownsizedImageBytes(imageUri, requireActivity().getContentResolver());
                    if (imag != null) {
                        // Base64.DEFAULT breaks the output into lines, so the stored string
                        // contains line breaks.
                        b64imag = Base64.encodeToString(imag, Base64.DEFAULT);
                    }

                    // The preview is set from the URI even when no bytes came back, and is skipped
                    // if the view is gone by the time the result arrives.
                    if (getView() != null) {
                        ImageView iv = (ImageView) getView().findViewById(R.id.simpleImageView);
                        iv.setImageURI(imageUri);
                    }

                }
            }
        } catch (IOException e) {
            // An IOException from reading the image is only logged, and both b64imag and the
            // preview stay as they were.
            e.printStackTrace();
        }


    }


}
