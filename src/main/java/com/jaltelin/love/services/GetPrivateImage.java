/*
 * Downloads one private image from the DownloadPrivate endpoint for the URL-encoded first
 * argument. It pairs the bitmap decoded from the response body with the imei response header in a
 * Download. Null is returned for any status other than 200 or 201, or on any exception.
 * onPostExecute only calls the base class, so the Download is available only as the task's result.
 */
package com.jaltelin.love.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.model.Download;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetPrivateImage extends AsyncTask<String,String,Download> {

    public GetPrivateImage() {
    }

    @Override
    protected Download doInBackground(String... params)
    {

        HttpURLConnection urlConnection = null;
        // Stays null unless the status is 200 or 201; the catch also forces null on any exception.
        Download privateImage=null;
        try {
            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "DownloadPrivate/" + URLEncoder.encode(params[0],"UTF-8");

            URL u = new URL(apiPath);
            urlConnection = (HttpURLConnection) u.openConnection();
            String ClearBuddyString = "API_USER:API_PASSWORD";
            String base64BuddyString = "Basic " + Base64.encodeToString(ClearBuddyString.getBytes(), Base64.NO_WRAP);


            urlConnection.setRequestProperty("Authorization", base64BuddyString);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);

            urlConnection.connect();

            int iRequest = urlConnection.getResponseCode();
            if(iRequest == HttpURLConnection.HTTP_OK || iRequest == HttpURLConnection.HTTP_CREATED)
            {
                privateImage=new Download();
                // getHeaderField gives null when the server omits this header, and that null is
                // stored as the identifier.
                String imeiH=urlConnection.getHeaderField("imei");
                privateImage.SetImei(imeiH);
                // decodeStream returns null for a body that is not an image, so a non-null
                // Download may still hold no bitmap.
                Bitmap bitmapPhoto= BitmapFactory.decodeStream(urlConnection.getInputStream());

                privateImage.SetFoto(bitmapPhoto);


            }

        } catch(Exception e) {
            privateImage=null;
        } finally {
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }


            return privateImage;
    }

    @Override
    protected void onPostExecute(Download result) {
        super.onPostExecute(result);

    }
}
