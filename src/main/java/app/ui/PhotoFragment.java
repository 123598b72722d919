/*
 * Lets the user choose a picture, keeps it as a Base64 string and hands that string to the shared
 * ProfileViewModel when the send button is pressed. The pick button opens the gallery with request
 * code 100. onActivityResult turns the returned image into bytes through AppUtils, encodes them
 * and previews the image. The next button only asks the host activity to advance, through the
 * FragmentListener checked in onAttach.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import util.AppUtils;
import viewmodel.ProfileViewModel;

/**
 * Fragment that lets the user pick a photo.
 */
public class PhotoFragment extends Fragment {

    StepFragment.FragmentListener listener;
    private ProfileViewModel viewModel;
    /**
     * Stays null until a result is decoded, so pressing send first passes null to savePhoto.
     */
    private String encodedImage=null;

    private void onNextClicked(View view) {
        listener.onNext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){

        super.onActivityResult(requestCode,resultCode,data);

        // Code 100 matches the gallery pick started below; its result carries a content Uri.
        if(resultCode == Activity.RESULT_OK && requestCode == 100){

            // The try also covers a null data Intent: getData() then throws and is caught, and
            // encodedImage keeps its previous value.
            try {

                // Picked picture from gallery
                Uri imageUri = data.getData();
                if (imageUri != null) {

                    byte[] image = AppUtils.uriToBytes(imageUri, requireActivity().getContentResolver());
                    // Base64.DEFAULT inserts line breaks into the output. The preview only runs
                    // while the fragment still has a view.
                    if (image != null) encodedImage = Base64.encodeToString(image,Base64.DEFAULT);
                    // Present image
                    if (this.getView() != null) ((ImageView) this.getView().findViewById(res.IdRes.photoImage)).setImageURI(imageUri);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == 200) {

            // Code 200 returns a Bitmap in the "data" extra instead of a Uri, so the image goes
            // through bitmapToBytes.
            try {

                // Bitmap passed in the result extras
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                if (photo != null) {

                    byte[] image = AppUtils.bitmapToBytes(photo);
                    if (image != null) encodedImage = Base64.encodeToString(image,Base64.DEFAULT);

                    // Present image
                    if (this.getView() != null) ((ImageView) this.getView().findViewById(res.IdRes.photoImage)).setImageBitmap(photo);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        // Get a reference to the listener the container activity has provided
        if (context instanceof StepFragment.FragmentListener) {
            listener = (StepFragment.FragmentListener) context;
        } else {
            // Attaching to a host without FragmentListener throws, so onNextClicked can call the
            // listener without a check.
            throw new ClassCastException(context + " must implement FragmentListener");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(res.LayoutRes.fragmentPhoto, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);

        // Set up the button that picks a photo from the gallery
        ((ImageButton) view.findViewById(res.IdRes.buttonPickPhoto)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The request code 100 here must match the check in onActivityResult.
                startActivityForResult(intent, 100);
            }

        });

        // Sets up the button that saves image
        ((ImageButton) view.findViewById(res.IdRes.buttonSend)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view_) {
                // Sends whatever was last encoded, or null if no picture has been chosen.
                viewModel.savePhoto(encodedImage);
            }

        });

        // Sets up the button that continues to the next step.
        ((ImageButton) view.findViewById(res.IdRes.buttonNext)).setOnClickListener(this::onNextClicked);

    }

}
