/*
 * Sends one property change as JSON with imei, property and value to the UpdateInformation
 * endpoint, and reports the UpdateInformationResult field of the reply. For a status other than
 * 200 or 201 the result is "No Connection". Any exception, including a non-JSON reply or a missing
 * field, gives "Exception retry". onPostExecute passes the string to
 * UserDetailActivity.onRefreshResult or to Response.SingleValueRes, depending on which constructor
 * set its listener.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.Response;
import com.jaltelin.love.UserDetailActivity;
import com.jaltelin.love.model.SingleInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetInformation extends AsyncTask<SingleInfo, Void, String> {
    /**
     * Each constructor fills one of these fields and leaves the other null.
     */
    protected UserDetailActivity acDet;
    protected Response acRes;
    public SetInformation(UserDetailActivity acDet) {
        this.acDet = acDet;
    }
    public SetInformation (Response acRes){this.acRes = acRes;}
    @Override
    protected String doInBackground(SingleInfo... singleInfo) {
        String response;
        HttpURLConnection connection = null;

        try {
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "UpdateInformation/";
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
            // Only the first SingleInfo is sent, and its fields are read directly.
            object.put("imei", singleInfo[0].imei);
            object.put("property", singleInfo[0].property);
            object.put("value", singleInfo[0].value);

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
                // The joined reply must be a JSON object whose UpdateInformationResult is a
                // string; otherwise this throws and the catch sets "Exception retry".
                JSONObject strRes = new JSONObject(sb.toString());
                response = strRes.getString("UpdateInformationResult");
            } else {
                response = "No Connection";
            }
        } catch (Exception ignored) {
            response = "Exception retry";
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
        // Both checks run, but only the listener set by the constructor is non-null, so one
        // callback receives the result.
        if (acDet != null) {
            acDet.onRefreshResult(result);
        }
        if (acRes != null){
            acRes.SingleValueRes(result);
        }
    }
}
