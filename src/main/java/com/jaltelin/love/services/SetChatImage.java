/*
 * Sends a JSON POST with three string fields to the SetChatImage endpoint on a background thread
 * and hands the server's answer to a chat activity on the UI thread. doInBackground builds the
 * request, writes the JSON body, and reads the reply only when the status is 200 or 201, taking
 * the SetChatImageResult field from it. Any other status, and any exception, leaves the result as
 * "Error". onPostExecute then passes that string to the activity given to the constructor.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetChatImage extends AsyncTask<String, String, String> {
    /**
     * Receives the result in onPostExecute; when it is null the result is dropped.
     */
    protected PhoneSexActivity acChat;
    public SetChatImage(PhoneSexActivity acChat) {
        this.acChat = acChat;
    }
    @Override
    protected String doInBackground(String... param) {
        // Returned unchanged when the status is not 200/201, because the empty catch block never
        // reassigns it.
        String response = "Error";
        HttpURLConnection connection = null;
        try {
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "SetChatImage/";
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            // The Basic header value is the Base64 of the fixed user:password string, and NO_WRAP
            // keeps it on one line so the header holds no line break.
            String basicAth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basicAth);

            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");

            JSONObject object = new JSONObject();
            // param must hold at least three strings, in the order imei, chater, text; a shorter
            // array throws here and the caught exception yields "Error".
            object.put("imei", param[0]);
            object.put("chater", param[1]);
            object.put("text", param[2]);

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(object.toString());
            wr.close();


            // getOutputStream above has already opened the connection, so HttpURLConnection
            // ignores this call.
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
                // The reply lines are joined with no separator and must form a JSON object with a
                // string SetChatImageResult field, or the catch returns "Error".
                JSONObject strRes = new JSONObject(sb.toString());
                response = strRes.getString("SetChatImageResult");

            }
        } catch (Exception e) {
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
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (acChat != null) {
            acChat.SetChatImageResult(result);
        }
    }
}
