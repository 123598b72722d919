/*
 * Checks three helpers of Common under Robolectric: the theme choice follows the application's
 * default theme setting, integer codes map to localized labels, and a photo whose EXIF data marks
 * it as turned sideways comes back upright after downsizing. The photo test writes a real JPEG,
 * rewrites its orientation tag on disk and serves those bytes to the code through the shadowed
 * content resolver under a made-up content URI.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.jaltelin.love.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void themeIsBlueOnlyForBlue() {
        // A fresh application has set no theme yet and gets the red style; only "blue" selects
        // AppTheme, and any other value such as "green" falls back to red.
        assertEquals(R.style.AppThemeRed, Common.GetTheme());
        AnalyticsApplication.getInstance().setDefaultTheme("blue");
        assertEquals(R.style.AppTheme, Common.GetTheme());
        AnalyticsApplication.getInstance().setDefaultTheme("green");
        assertEquals(R.style.AppThemeRed, Common.GetTheme());
    }

    @Test
    public void labelsFollowTheValueRanges() {
        // Boolean codes: 1 is yes, 2 is no, 0 is not set; level 4 lies outside the known levels
        // and also reads "Not set", and desired sex 0 reads "LGBT".
        assertEquals("Yes", Common.GetBooleanString(1, context));
        assertEquals("No", Common.GetBooleanString(2, context));
        assertEquals("Not set", Common.GetBooleanString(0, context));
        assertEquals("High", Common.GetLevelString(3, context));
        assertEquals("Not set", Common.GetLevelString(4, context));
        assertEquals("Friendship", Common.GetRelationString(3, context));
        assertEquals("Men", Common.GetDesiredSexString(1, context));
        assertEquals("LGBT", Common.GetDesiredSexString(0, context));
    }

    @Test
    public void aSmallPhotoTakenSidewaysIsSentUpright() throws Exception {
        File jpeg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 40 by 20 landscape bitmap compressed to JPEG gives real image bytes that
            // ExifInterface can edit in place.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // ROTATE_90 asks readers to turn the image a quarter turn, so the upright picture must be
        // 20 wide and 40 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] taken = Files.readAllBytes(jpeg.toPath());
        Uri uri = Uri.parse("content://com.example.gallery/images/1");
        // The supplier builds a new stream over the same bytes on every open, so each read of the
        // URI starts at the first byte.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(taken));
        // Decodes of this URI report a 40 by 20 source size to the code that picks the downsizing.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 40, 20);

        byte[] sent = Common.getDownsizedImageBytes(uri, context.getContentResolver());
        Bitmap upright = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Width and height have swapped from 40x20 to 20x40, which proves the rotation was applied
        // before the bytes were encoded.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
