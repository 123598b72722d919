/*
 * Static helpers for screen size, AdMob banner sizing, theme choice, photo downsizing before
 * upload, and turning numeric profile codes into localized strings. The screen helpers read the
 * activity's DisplayMetrics. getAdViewHeightInDP builds on getScreenHeightInDP, and getAdSize
 * converts the display width to dp before asking AdMob's AdSize factories. getDownsizedImageBytes
 * reads the EXIF orientation and loads the bitmap. It then returns JPEG bytes either unchanged or
 * rotated upright and scaled so no side exceeds 1600 pixels. The Get*String methods fall back to a
 * default string for any code they do not map.
 */
package com.jaltelin.love.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Common {

    /**
     * Largest side, in pixels, a returned photo may have. Photos reaching it are scaled down.
     */
    private static final int MAX_IMAGE_DIMENSION = 1600;

    /**
     * Picks a banner height in dp from the screen height in dp: 32 below 400, 50 from 400 to 720,
     * 90 above 720. The three ranges don't overlap, so only one branch assigns; a 640 dp screen
     * gets 50.
     */
    public static int getAdViewHeightInDP(Activity context) {
        int r = 50;
        int screenHeight = getScreenHeightInDP(context);
        if (screenHeight < 400) {
            r = 32;
        }
        if (screenHeight >= 400 && screenHeight <= 720) {
            r = 50;
        }
        if (screenHeight > 720) {
            r = 90;
        }
        return r;
    }

    public static int getScreenHeightInDP(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Rounds pixels divided by density, so 1920 px at density 3.0 gives 640 dp.
        int screenHeight = Math.round(dm.heightPixels / dm.density);
        return screenHeight;
    }

    public static int getScreenHeightInPixel(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = Math.round(dm.heightPixels);
        return screenHeight;
    }

    public static int getScreenWidhtInDP(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = Math.round(dm.widthPixels / dm.density);
        return screenWidth;
    }

    public static int getScreenWidhtInPixel(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = Math.round(dm.widthPixels);
        return screenWidth;
    }

    /**
     * Converts density independent pixels to pixels.
     */
    public static int convertDpToPixel(Activity a, int p) {
        // Reads metrics from the window's default display, not from resources. The cast truncates,
        // so 10 dp at density 2.625 gives 26 px, not 26.25.
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = a.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        return (int) (p * metrics.density);
    }

    public enum BannerType {
        Anchored,
        Inline,
        InlineFixed,
    }

    /**
     * height is used only for InlineFixed. The width is the full display width in dp, truncated,
     * and a null type throws at the switch.
     */
    public static AdSize getAdSize(Activity a, BannerType type, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int adWidth = (int) (widthPixels / dm.density);
        AdSize adSize = null;
        switch (type) {
            case Anchored:
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, adWidth);
                break;
            case Inline:
                adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(a, adWidth);
                break;
            case InlineFixed:
                adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, height);
                break;
        }
        return adSize;
    }

    /**
     * Red is the default, and only the config value "blue" selects AppTheme.
     */
    public static int GetTheme() {
        int res = R.style.AppThemeRed;
        switch (AnalyticsApplication.getConfig().getAppTheme()) {
            case "blue":
                res = R.style.AppTheme;
                break;
        }
        return res;
    }

    /**
     * Returns null for null arguments and for any failure inside, because the catch-all returns
     * null rather than throwing.
     */
    public static byte[] getDownsizedImageBytes(Uri fullPhotoUri, ContentResolver cr) throws IOException {
        if (fullPhotoUri == null || cr == null)
            return null;
        try {
            ExifInterface exif;
            // Above API 23 the EXIF data comes from the content stream. On 23 and older the URI's
            // path string is opened as a file path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                InputStream in = cr.openInputStream(fullPhotoUri);
                exif = new ExifInterface(in);
                in.close();
            } else {
                exif = new ExifInterface(fullPhotoUri.getPath());
            }

            // Only the three pure rotations are mapped. Flipped, transposed and undefined
            // orientations all stay at 0.
            int rotation = 0;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            // The full-size bitmap is decoded before any size check.
            Bitmap original = MediaStore.Images.Media.getBitmap(cr, fullPhotoUri);

            // Both sides must be strictly below 1600 and the photo upright. A side of exactly
            // 1600, or a rotated photo, takes the scaling path, with ratio at most 1.
            if (rotation == 0 && original.getWidth() < MAX_IMAGE_DIMENSION &&
                    original.getHeight() < MAX_IMAGE_DIMENSION) {
                // no need to downsize, just send the original
                byte[] originalBytes;
                ByteArrayOutputStream originalOutputStream = new ByteArrayOutputStream();
                original.compress(Bitmap.CompressFormat.JPEG, 100, originalOutputStream);
                originalBytes = originalOutputStream.toByteArray();
                originalOutputStream.close();
                return originalBytes;
            }

            // Capped at 1, so it never enlarges. A 4000x3000 photo gives min(0.4, 0.533) = 0.4 and
            // comes out at 1600x1200. A rotated 800x600 photo gives 1 and is only rotated.
            float scalingRatio = Math.min(1f, Math.min((float) MAX_IMAGE_DIMENSION / original.getWidth(),
                    (float) MAX_IMAGE_DIMENSION / original.getHeight()));

            // now rotate and resize the bitmap and transcode to a byte array
            Matrix mtx = new Matrix();
            // Rotation comes before the uniform scale. createBitmap with filtering then applies
            // both in one pass over the full original.
            mtx.preRotate(rotation);
            mtx.postScale(scalingRatio, scalingRatio);
            Bitmap resized = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mtx, true);
            ByteArrayOutputStream scaledOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps detail but makes the byte array larger.
            resized.compress(Bitmap.CompressFormat.JPEG, 100, scaledOutputStream);
            byte[] scaledBytes = scaledOutputStream.toByteArray();
            scaledOutputStream.close();
            return scaledBytes;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 1 maps to men and 2 to women; any other value, such as 0 or 3, returns the LGBT string.
     */
    public static String GetDesiredSexString(int DesiredSex, Context c) {
        String DesiredSexStr = c.getResources().getString(R.string.LGBT);

        if (DesiredSex == 1) {
            DesiredSexStr = c.getResources().getString(R.string.men);
        }
        if (DesiredSex == 2) {
            DesiredSexStr = c.getResources().getString(R.string.women);
        }
        return DesiredSexStr;
    }

    /**
     * Only 1 to 3 map (low, medium, high); anything else returns the notset string.
     */
    public static String GetLevelString(int Level, Context c) {
        String LevelStr = c.getResources().getString(R.string.notset);

        if (Level == 1) {
            LevelStr = c.getResources().getString(R.string.low);
        }
        if (Level == 2) {
            LevelStr = c.getResources().getString(R.string.medium);
        }
        if (Level == 3) {
            LevelStr = c.getResources().getString(R.string.high);
        }
        return LevelStr;
    }

    /**
     * Codes 1 to 4 map to funny, serious, friend and later; all others give notset.
     */
    public static String GetRelationString(int RelationStatus, Context c) {
        String RelationStr = c.getResources().getString(R.string.notset);
        if (RelationStatus == 1) {
            RelationStr = c.getResources().getString(R.string.funny);
        }
        if (RelationStatus == 2) {
            RelationStr = c.getResources().getString(R.string.serious);
        }
        if (RelationStatus == 3) {
            RelationStr = c.getResources().getString(R.string.friend);
        }
        if (RelationStatus == 4) {
            RelationStr = c.getResources().getString(R.string.later);
        }
        return RelationStr;
    }

    /**
     * 1 gives yes and 2 gives no; 0 or any other value gives notset.
     */
    public static String GetBooleanString(int BooleanInt, Context c) {
        String BooleanStr = c.getResources().getString(R.string.notset);
        if (BooleanInt == 1) {
            BooleanStr = c.getResources().getString(R.string.yes);
        }
        if (BooleanInt == 2) {
            BooleanStr = c.getResources().getString(R.string.no);
        }
        return BooleanStr;
    }

}
