/*
 * Manages the user's private photos. onCreate asks GetPrivateList for my photos, and
 * SetPrivateList receives them, records the count in the application and fills the list.
 * AddPrivatePhoto opens an image picker. onActivityResult downsizes the picked image and uploads
 * it with SetImagePrivate, and SetPrivatePhoto handles the server's reply, reloading the list
 * after a success.
 */
package com.jaltelin.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltelin.love.adapter.AdapterListPrivate;
import com.jaltelin.love.model.Download;
import com.jaltelin.love.model.Upload;
import com.jaltelin.love.services.GetPrivateList;
import com.jaltelin.love.services.SetImagePrivate;
import com.jaltelin.love.utils.Common;

import java.util.ArrayList;

/**
 * My private photos: the list from GetPrivateList (each row can be deleted), and a picked image
 * uploaded with SetImagePrivate. The server keeps the private-photo limit.
 */
public class PrivatePhotosActivity extends AppCompatActivity {

    private static final int PICK_IMAGE_PRIVATE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Common.GetTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privatephotos);
        loadList();
    }

    private void loadList() {
        // My id comes from the application store, so it must already be set before this screen
        // opens.
        new GetPrivateList(this).execute(AnalyticsApplication.getConfig().getImei());
    }

    public void SetPrivateList(ArrayList<Download> photos) {
        // The count is refreshed on every load, including after each successful upload, so
        // getPhotos follows the list.
        AnalyticsApplication.getConfig().setPhotos(photos.size());
        ((ListView) findViewById(R.id.privatelist)).setAdapter(new AdapterListPrivate(this, photos));
    }

    public void AddPrivatePhoto(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The result returns to onActivityResult under PICK_IMAGE_PRIVATE.
        startActivityForResult(intent, PICK_IMAGE_PRIVATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result under another code, is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_PRIVATE) {
            try {
                Upload upload = new Upload();
                upload.SetImei(AnalyticsApplication.getConfig().getImei());
                upload.SetImage(Common.getDownsizedImageBytes(data.getData(), getContentResolver()));
                new SetImagePrivate(this).execute(upload);
            } catch (Exception e) {
                // Any failure while reading or downsizing the image shows a short "Error" toast
                // and nothing is uploaded.
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * "ok" reloads the list; "limit" shows the limit message; any other reply is shown as it is.
     */
    public void SetPrivatePhoto(String result) {
        if (result.contains("ok")) {
            loadList();
        } else if (result.contains("limit")) {
            Toast.makeText(this, getString(R.string.limit), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }
}
