/*
 * Requests one nearby user from the DownloadNearest endpoint, building the path from three
 * arguments. It turns the JSON reply into a UserLooked carrying a decoded photo, identifier, user
 * name, age and sex. The object is delivered on the UI thread to the ChatNearestActivity's
 * showUser. Null is delivered instead when the status is not 200 or 201 or when any request or
 * parsing step throws.
 */
package com.jaltelin.love.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.ChatNearestActivity;
import com.jaltelin.love.model.UserLooked;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetNearest extends AsyncTask<String,String,UserLooked> {

    protected ChatNearestActivity acNear;

    public GetNearest(ChatNearestActivity acNear) {
        this.acNear=acNear;
    }

    @Override
    protected UserLooked doInBackground(String... params)
    {
        HttpURLConnection urlConnection = null;
        UserLooked userLooked=null;
        try {
            // Only the third argument is URL-encoded; the first two are appended as given, so they
            // must already be path-safe. For example, arguments a, b and c give
            // DownloadNearest/a/b/c after the configured base path.
            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "DownloadNearest/" + params[0] + "/" + params[1] + "/" + URLEncoder.encode(params[2],"UTF-8");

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
                // The object is created only after a success status; if parsing later throws, the
                // catch resets it to null so a half-filled user is never returned.
                userLooked=new UserLooked();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                reader.close();

                String requestResult = sb.toString();

                JSONObject jsonO = new JSONObject(requestResult);

                JSONObject obj= jsonO.getJSONObject("DownloadNearestResult");

                String photoString=obj.getString("photo");
                // The photo arrives as base64 text; malformed text makes Base64.decode throw,
                // which nulls the whole result. Bytes that decode but are not an image make
                // decodeByteArray return null, leaving the user without a photo.
                byte[] decodePh= Base64.decode(photoString.getBytes(),Base64.DEFAULT);
                Bitmap bitmapPhoto=BitmapFactory.decodeByteArray(decodePh, 0, decodePh.length);

                userLooked.SetFoto(bitmapPhoto);
                userLooked.SetImei(obj.getString("imei"));

                userLooked.SetUsername(obj.getString("username"));
                // Age and sex arrive as strings and are parsed to int, so "25" and "1" give 25 and
                // 1. Non-numeric text throws, and the whole result becomes null.
                userLooked.SetAge(Integer.parseInt(obj.getString("age")));
                userLooked.SetSex(Integer.parseInt(obj.getString("sex")));

            }

        } catch(Exception e) {
            userLooked=null;
        } finally {
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }

            return userLooked;
    }

    @Override
    protected void onPostExecute(UserLooked updatedUserLooked) {
        super.onPostExecute(updatedUserLooked);
        // Runs on the UI thread; showUser also receives null on failure.
        if(this.acNear!=null)
        {
            this.acNear.showUser(updatedUserLooked);

        }
    }
}
