/*
 * Downloads the caller's own image from the DownloadMe endpoint for the URL-encoded first
 * argument. The response body is read directly as a bitmap, and an imei response header is read
 * with it into a Download. On the UI thread the result goes to the Response it was built with.
 * Null is delivered whenever the status is not 200 or 201 or any step throws.
 */
package com.jaltelin.love.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.Response;
import com.jaltelin.love.model.Download;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetMyImage extends AsyncTask<String,String,Download> {

    protected Response acResponse;

    public GetMyImage(Response acResponse) {
        this.acResponse=acResponse;
    }

    @Override
    protected Download doInBackground(String... params)
    {
        HttpURLConnection urlConnection = null;
        // Stays null unless the status is 200 or 201, so null is the failure signal for the
        // receiver.
        Download myImage=null;
        try {
            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "DownloadMe/" + URLEncoder.encode(params[0],"UTF-8");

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
                myImage=new Download();
                // getHeaderField returns null when the header is absent, so a successful download
                // can carry a null identifier.
                String imeiH=urlConnection.getHeaderField("imei");
                myImage.SetImei(imeiH);
                // decodeStream returns null when the body is not a decodable image, so a success
                // status can still produce a Download without a bitmap.
                Bitmap bitmapPhoto= BitmapFactory.decodeStream(urlConnection.getInputStream());

                myImage.SetFoto(bitmapPhoto);

            }

        } catch(Exception e) {
            myImage=null;
        } finally {
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }

        return myImage;
    }

    @Override
    protected void onPostExecute(Download result) {
        super.onPostExecute(result);
        // Null results are passed through unchanged, so setMyImageContent receives failures as
        // null.
        if(this.acResponse!=null)
        {
            this.acResponse.setMyImageContent(result);

        }
    }
}
