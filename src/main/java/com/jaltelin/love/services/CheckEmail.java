/*
 * Runs one GET on a background thread with three caller values placed in the URL path. It reads
 * the reply's CheckEmailResult string and returns it from doInBackground. The caller receives
 * "Error" whenever the call fails.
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

/**
 * Asks the server whether an email is still free: "ok" when it is, otherwise the server's text.
 */
public class CheckEmail extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
        // Stays "Error" when any step throws or the status is not 200 or 201.
        String result = "Error";
        HttpURLConnection conn = null;

        try {
            String webPage = AnalyticsApplication.getConfig().getAPIPath() + "CheckEmail/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8") + "/" + URLEncoder.encode(params[2], "UTF-8");
            URL urlFile = new URL(webPage);
            conn = (HttpURLConnection) urlFile.openConnection();

            String sas = "API_USER:API_PASSWORD";
            String credentials = Base64.encodeToString(sas.getBytes(), Base64.NO_WRAP);
            // Sends Basic authentication: the fixed user:password pair, Base64-encoded without
            // line breaks.
            conn.setRequestProperty("Authorization", "Basic " + credentials);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only 200 and 201 have their body read; every other status leaves the default.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine strips the line breaks, which is harmless because JSON does not depend
                // on them.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                // parse json data
                JSONObject jsonObj = new JSONObject(sb.toString());
                // A body without this key, or a body that is not JSON, throws JSONException, which
                // the empty catch absorbs.
                result = jsonObj.getString("CheckEmailResult");
            }
        }
        catch (Exception e) {
        }
        finally {
            // Disconnects in finally so the connection is released on both the success and the
            // failure path.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ei) { }
        }

        return result;
    }
}
