/*
 * Posts the device identifier from the first DateRequest to the GetAccess endpoint on a background
 * thread and turns the JSON reply into a new DateRequest. doInBackground builds a POST with Basic
 * authorization and a small JSON body. When the status is 200 or 201 it reads the whole response
 * and copies three fields of the GetAccessResult object into the result. Any other status or any
 * exception yields null, which onPostExecute still forwards to the activity on the UI thread.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.BaseActivity;
import com.jaltelin.love.model.DateRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetAccess extends AsyncTask<DateRequest, Void, DateRequest> {
    /**
     * Receives the result in onPostExecute; when it is null the result is dropped.
     */
    protected BaseActivity acBase;

    public GetAccess(BaseActivity ac) {
        acBase = ac;
    }

    @Override
    protected DateRequest doInBackground(DateRequest... params) {
        HttpURLConnection httpPost = null;
        // Filled before result is pointed at it, so an exception after only some setters ran still
        // leaves result null and no half-filled object reaches the caller.
        DateRequest interact = new DateRequest();
        DateRequest result = null;
        try {
            String auth = "API_USER:API_PASSWORD";
            byte[] data = auth.getBytes();
            // NO_WRAP keeps the encoded credentials on one line, because a trailing line break
            // would end up inside the header value.
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            String tmp = AnalyticsApplication.getConfig().getAPIPath() + "GetAccess/";
            URL url = new URL(tmp);
            httpPost = (HttpURLConnection) url.openConnection();
            httpPost.setRequestProperty("Authorization", "Basic " + base64);
            httpPost.setUseCaches(false);
            httpPost.setDoOutput(true);
            httpPost.setRequestMethod("POST");
            httpPost.setRequestProperty("Connection", "Keep-Alive");
            httpPost.setRequestProperty( "Cache-Control", "no-cache");
            JSONObject jsonParam = new JSONObject();
            // Only params[0] is read; calling execute with no arguments throws inside the try, so
            // the task returns null.
            jsonParam.put("imei",params[0].GetImei());
            // The lastaccess value is a fixed literal sent unchanged with every request.
            jsonParam.put("lastaccess","20210211010000");
            // Asking for the output stream already opens the connection, so the later connect()
            // call has no further effect.
            OutputStreamWriter os = new OutputStreamWriter(httpPost.getOutputStream());
            os.write(jsonParam.toString());
            os.close();
            httpPost.connect();
            int responseCode = httpPost.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpPost.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                JSONObject jObj = new JSONObject(sb.toString());
                JSONObject tres = jObj.getJSONObject("GetAccessResult");
                // The reply fields go to differently named setters: imei to SetNumLike, name to
                // SetNumMess and info to SetNumVisit.
                interact.SetNumLike(tres.getString("imei"));
                interact.SetNumMess(tres.getString("name"));
                interact.SetNumVisit(tres.getString("info"));
                result = interact;
            }
        } catch (Exception ex) {
            result = null;
        } finally {
            try {
                // Runs on success and on failure alike; exceptions from disconnect are swallowed
                // so they cannot replace the returned value.
                if (httpPost != null) httpPost.disconnect();
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(DateRequest result) {
        super.onPostExecute(result);
        // Runs on the UI thread; a null result is passed through too, so the activity has to
        // handle the failure case.
        if (acBase != null)
            acBase.SetInteractionInfo(result);
    }

}
