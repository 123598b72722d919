/*
 * Records a visit by sending an authenticated GET to the API's Visit endpoint on an AsyncTask
 * background thread. doInBackground builds the URL from the configured API path and two
 * URL-encoded path segments, then adds a Basic Authorization header. On a 200 or 201 reply it
 * reads the JSON body and returns the integer in its "VisitResult" field. Any other status or any
 * exception returns -1. onPostExecute only calls the base class, so no caller is told the result.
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

public class SetVisit extends AsyncTask<String, String, Integer> {

    @Override
    protected Integer doInBackground(String... vars) {
        HttpURLConnection urlConnection = null;
        // Stays -1 unless a 200 or 201 reply parses fully, so one value covers every failure path.
        Integer result = -1;
        try {
            // Needs at least two arguments; fewer throws inside the try and yields -1. URLEncoder
            // turns a space into a plus, so "a b" and "x" give ".../Visit/a+b/x".
            String urlstring =
                    AnalyticsApplication.getConfig().getAPIPath() + "Visit/" +
                            URLEncoder.encode(vars[0], "UTF-8") + "/" +
                            URLEncoder.encode(vars[1], "UTF-8");

            URL url = new URL(urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            String login_credentials = "YOUR_API_USER" + ":" + "YOUR_API_PASSWORD";
            // NO_WRAP keeps the encoded pair on one line, so no newline ends up inside the header
            // value.
            String base64EncodedCredentials = Base64.encodeToString(login_credentials.getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.connect();

            int status = urlConnection.getResponseCode();
            // Only 200 and 201 have cases, so any other status skips the body and keeps -1.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line JSON body is joined into one
                    // string, which still parses.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    // Convert the JSON response string into a JSONObject
                    JSONObject jsonResponse = new JSONObject(sb.toString());
                    // The field is read as a string and then parsed, so a missing or non-numeric
                    // value throws and the result stays -1.
                    result = Integer.parseInt(jsonResponse.getString("VisitResult")); // get the result
            }

        } catch (Exception e) {
            // any failure leaves the result at -1
        } finally {
            // Runs on success and on failure, so the connection is released on every path.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return result;
    }

    protected void onPostExecute(Integer ret) {
        super.onPostExecute(ret);
    }
}
