/*
 * Issues an authenticated GET to SetIMEI/ followed by two path segments and turns the
 * SetIMEIResult field of the JSON reply into an Integer. Any status other than 200 or 201, or any
 * exception such as a non-numeric result, leaves -1. onPostExecute only calls super, so this class
 * does not pass the number to anyone.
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

public class SetImei extends AsyncTask<String, String, Integer> {
    @Override
    protected Integer doInBackground(String... param) {
        Integer response = -1;
        HttpURLConnection connection = null;
        String strUrl;
        try {
            // URLEncoder encodes for forms, turning a space into '+'; the replace turns that into
            // %20 for a path segment, so "a b" becomes "a+b" and then "a%20b", while a literal '+'
            // was already encoded as "%2B" and stays unchanged.
            strUrl = AnalyticsApplication.getConfig().getAPIPath() + "SetIMEI/" + param[0] + "/" + URLEncoder.encode(param[1], "UTF-8").replace("+", "%20");
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            String basicAth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basicAth);
            connection.setRequestMethod("GET");
            // The request is a GET with no body, so a zero length is declared.
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();
            int httpsResponse = connection.getResponseCode();
            if (httpsResponse == HttpURLConnection.HTTP_OK || httpsResponse == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                JSONObject strRes = new JSONObject(sb.toString());
                // parseInt throws for a value like "abc", and the catch then leaves the -1 set
                // above.
                response = Integer.parseInt(strRes.getString("SetIMEIResult"));
            } else {
                response = -1;
            }
        } catch (Exception ignored) {
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        return response;
    }
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }
}
