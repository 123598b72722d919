/*
 * Fetches a count on a background thread from the GetTodayMessage endpoint for the identifier
 * given as the first argument, and returns it as an Integer. The value is read from the
 * GetTodayMessageResult string field. A non-success status or any failure returns -1.
 * onPostExecute adds nothing beyond the base class, so the count reaches callers only as the
 * task's result.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetMessageCount extends AsyncTask<String,String,Integer>{

    public GetMessageCount() {
    }

    @Override
    protected Integer doInBackground(String... params)
    {

        HttpURLConnection urlConnection = null;
        // Stays -1 unless the whole success path completes, so callers must treat -1 as "no
        // count".
        int messageResult=-1;
        try {
            // The argument is URL-encoded as UTF-8 so that characters such as spaces or slashes
            // cannot split the path segment.
            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "GetTodayMessage/" + URLEncoder.encode(params[0],"UTF-8");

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


            // Only 200 and 201 are read; any other status leaves the result at -1 without touching
            // the body.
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

                // The field is read as a string and parsed, so "7" gives 7; non-numeric text
                // throws NumberFormatException, which the empty catch absorbs, leaving -1.
                messageResult= Integer.parseInt(jsonO.getString("GetTodayMessageResult"));
            }


        } catch(Exception e) {

        } finally {
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }

            return messageResult;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

    }
}
