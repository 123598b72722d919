/*
 * Posts a JSON body to the SetFirebaseId endpoint in the background and gives the caller nothing
 * back. On a 200 or 201 status the reply is read and parsed, and its ChangeSexResult field is
 * looked up, but the value is not kept. Every exception is swallowed, and onPostExecute only calls
 * super, so neither success nor failure reaches any other code.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetFirebaseId extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... param) {
        HttpURLConnection connection = null;
        try {
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "SetFirebaseId/";
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            String basicAth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basicAth);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            JSONObject object = new JSONObject();
            // param[0] becomes the imei field and param[1] the image field, while description is
            // always sent as an empty string.
            object.put("imei", param[0]);
            object.put("image", param[1]);
            object.put("description", "");
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(object.toString());
            wr.close();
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
                // The return value is discarded; if the field is missing, getString throws and the
                // empty catch absorbs it.
                strRes.getString("ChangeSexResult");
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
        // The result type is Void, so null is the only possible return.
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
