/*
 * Fetches the list of private photos for the URL-encoded first argument from the
 * DownloadPrivateList endpoint. Each array element's base64 image is decoded into a bitmap, and
 * its id is stored through SetImei, in a Download. The list is handed to the PrivatePhotosActivity
 * on the UI thread. On failure the list is empty rather than null.
 */
package com.jaltelin.love.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PrivatePhotosActivity;
import com.jaltelin.love.model.Download;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivateList extends AsyncTask<String,String,ArrayList<Download>>{

    protected PrivatePhotosActivity acPrPh;

    public GetPrivateList(PrivatePhotosActivity acPrPh) {
        this.acPrPh=acPrPh;
    }

    @Override
    protected ArrayList<Download> doInBackground(String... params)
    {


        // Created up front and never replaced, so the activity always receives a non-null list,
        // which is empty for a non-success status.
        ArrayList<Download> privateList=new ArrayList<Download>();

        HttpURLConnection urlConnection = null;
        try {
            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "DownloadPrivateList/" + URLEncoder.encode(params[0],"UTF-8");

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

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                reader.close();

                String requestResult = sb.toString();


                JSONObject jsonO = new JSONObject(requestResult);

                // A body without this array throws JSONException to the outer catch, which returns
                // the list still empty.
                JSONArray jsAr= jsonO.getJSONArray("DownloadPrivateListResult");

                for(int i = 0; i < jsAr.length(); i++)
                {
                    Download usD = new Download();

                    // A JSONException from one element skips only that element. Other failures,
                    // such as IllegalArgumentException from Base64.decode on malformed text,
                    // escape this catch and end the loop in the outer catch, which keeps the
                    // entries added so far. For example, if the third of five elements holds bad
                    // base64, two entries are returned.
                    try {
                        JSONObject obj = jsAr.getJSONObject(i);
                        // The element's id field is stored through SetImei, so consumers read the
                        // photo id from the identifier slot.
                        usD.SetImei(obj.getString("id"));
                        String photoString=obj.getString("image");
                        byte[] decodePh= Base64.decode(photoString.getBytes(),Base64.DEFAULT);
                        // decodeByteArray returns null for bytes that are not an image; such an
                        // entry is still added, with no bitmap.
                        Bitmap bitmapPhoto=BitmapFactory.decodeByteArray(decodePh, 0, decodePh.length);

                        usD.SetFoto(bitmapPhoto);
                        privateList.add(usD);
                    }
                    catch(JSONException e){
                    }
                }


            }

        } catch(Exception e) {

        } finally {
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }

        return privateList;
    }

    @Override
    protected void onPostExecute(ArrayList<Download> result) {
        super.onPostExecute(result);
        // Runs on the UI thread; skipped when no activity was supplied.
        if(this.acPrPh!=null)
        {
            this.acPrPh.SetPrivateList(result);
        }
    }
}
