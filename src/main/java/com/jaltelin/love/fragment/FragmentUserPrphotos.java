/*
 * Lets the user add private photos and then move on to the chat screen. Each picked image is read
 * whole into bytes, wrapped in an Upload with the configured getImei value, and handed to
 * SetImagePrivate together with this fragment. A preview is added at once, four per row across two
 * rows. SetPrivatePhoto takes a result string: success raises the confirmed count photos and saves
 * it to the config, while a refusal removes the pending preview. Previews appear before the
 * outcome is known, and photos, not the number of previews, decides which row is used.
 */
package com.jaltelin.love.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.ChatActivity;
import com.jaltelin.love.R;
import com.jaltelin.love.model.Upload;
import com.jaltelin.love.services.SetImagePrivate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class FragmentUserPrphotos extends Fragment {

    /**
     * Bytes of the last picked image, overwritten on every pick.
     */
    private byte[] imag = null;
    /**
     * Number of uploads answered with ok; it picks the preview row and caps previews at eight.
     */
    private int photos = 0;
    private static final int PICK_IMAGE_PRIVATE = 200;

    private FirebaseAnalytics mFirebaseAnalytics;

    private LinearLayout picontainer;
    private LinearLayout picontainer2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userprphoto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        picontainer = view.findViewById(R.id.picontainer);
        picontainer2 = view.findViewById(R.id.picontainer2);

        ((Button) view.findViewById(R.id.Finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finish needs no photos: it opens ChatActivity with the configured getImei and
                // getDesiredsex values under these extra keys.
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getConfig().getImei());
                intent.putExtra("SESSO", AnalyticsApplication.getConfig().getDesiredsex());
                startActivity(intent);

            }
        });

        ((ImageButton) view.findViewById(R.id.AddPrPhoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_PRIVATE);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_PRIVATE) {
            Uri returnUri = intent.getData();
            try {
                FileInputStream is = new FileInputStream(requireActivity().getContentResolver().openFileDescriptor(returnUri, "r").getFileDescriptor());
                // a zero-length buffer would never reach end of stream
                byte[] b = new byte[Math.max(Math.min(is.available(), 1024 * 1024), 8192)];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (int readNum; (readNum = is.read(b)) != -1; ) {
                    bos.write(b, 0, readNum);
                }
                imag = bos.toByteArray();
                is.close();
                bos.close();

                // store the image
                Upload storeit = new Upload();
                storeit.SetImei(AnalyticsApplication.getConfig().getImei());
                storeit.SetImage(imag);
                SetImagePrivate setImagePrivate = new SetImagePrivate(this);
                // The upload starts before the preview is built, so a preview failure below does
                // not stop it, while a read failure above means no upload at all.
                setImagePrivate.execute(storeit);


                // add imageview
                if (photos < 8) {

                    ImageView imageView = new ImageView(getContext());
                    // Sizes are dp turned into pixels: at density 2.0 a preview is 130 by 200 px
                    // with 6 px margins.
                    float scale = requireContext().getResources().getDisplayMetrics().density;
                    int wdpx = (int) (65 * scale);
                    int htpx = (int) (100 * scale);
                    int margins = (int) (3 * scale);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wdpx, htpx);
                    params.setMargins(margins, margins, margins, margins);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(params);
                    imageView.setImageURI(returnUri);

                    // Confirmed counts 0 to 3 fill the first row and 4 to 7 the second.
                    if (photos < 4) {
                        picontainer.addView(imageView);
                    } else {
                        picontainer2.addView(imageView);
                    }

                }

            } catch (Exception e) {
                // Read and preview errors are only logged, and the user sees no message.
                e.printStackTrace();
            }

        }
    }

    /**
     * The ok test comes first, so a result containing both ok and limit counts as success. Both
     * tracked outcomes log upload_private with position register, told apart by the key done or
     * limit_reached.
     */
    public void SetPrivatePhoto(String result) {
        if (result.contains("ok")) {
            photos++;
            AnalyticsApplication.getConfig().setPhotos(photos);

            Bundle bundle = new Bundle();
            bundle.putString("done", AnalyticsApplication.getConfig().getImei());
            bundle.putString("position", "register");
            mFirebaseAnalytics.logEvent("upload_private", bundle);

        } else if (result.contains("limit")) {
            ShowToast(getResources().getString(R.string.limit), Toast.LENGTH_SHORT);

            Bundle bundle = new Bundle();
            bundle.putString("limit_reached", AnalyticsApplication.getConfig().getImei());
            bundle.putString("position", "register");
            mFirebaseAnalytics.logEvent("upload_private", bundle);

        } else {
            ShowToast(result, Toast.LENGTH_SHORT);
        }

        // A rejected upload takes back the preview that onActivityResult put in for it: the one
        // past the confirmed photos in its row.
        LinearLayout row = photos < 4 ? picontainer : picontainer2;
        // Example: with 5 confirmed, row two holds one confirmed view plus the pending one, so 2 >
        // 1 and the last is removed. At 8 nothing was previewed and nothing is removed.
        if (!result.contains("ok") && photos < 8 && row.getChildCount() > photos % 4) {
            row.removeViewAt(row.getChildCount() - 1);
        }
    }

    private void ShowToast(String text, int duration) {
        Toast.makeText(getActivity(), text, duration).show();
    }
}
