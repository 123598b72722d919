/*
 * Fetches, in the background, an integer count from the GetTodayAttachment endpoint for the key
 * given as the first argument. The key is URL-encoded into the path, and the call is a GET with
 * Basic authorization. The GetTodayAttachmentResult string in the JSON reply is parsed to an int.
 * Any status other than 200 or 201, or any failure along the way, gives -1, and onPostExecute does
 * nothing beyond the base call, so the value is only reachable through get() or a subclass.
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

public class GetAttachmentCount extends AsyncTask<String, String, Integer> {

    @Override
    protected Integer doInBackground(String... strings) {
        HttpURLConnection httpGet = null;
        // -1 is the value for every failure path; a successful reply of "-1" cannot be told apart
        // from it.
        int result = -1;
        try {
            String auth = "API_USER:API_PASSWORD";
            byte[] data = auth.getBytes();
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            // URLEncoder turns spaces in the key into '+', and this path segment is not rewritten
            // to %20 the way GetChat rewrites its third segment.
            String tmp = AnalyticsApplication.getConfig().getAPIPath() + "GetTodayAttachment/" + URLEncoder.encode(strings[0],"UTF-8");
            URL url = new URL(tmp);
            httpGet = (HttpURLConnection) url.openConnection();

            httpGet.setRequestProperty("Authorization", "Basic " + base64);
            httpGet.setRequestMethod("GET");
            httpGet.setRequestProperty("Content-length", "0");
            httpGet.setUseCaches(false);
            httpGet.setAllowUserInteraction(false);
            httpGet.connect();
            int responseCode = httpGet.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpGet.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                JSONObject jObj = new JSONObject(sb.toString());
                String tmpres = jObj.getString("GetTodayAttachmentResult");
                // A non-numeric value throws NumberFormatException, which the catch below turns
                // into -1.
                result = Integer.parseInt(tmpres);
            }
        } catch (Exception ex) {
            result = -1;
        } finally {
            try {
                // Disconnect errors are swallowed so the count or -1 already chosen is still
                // returned.
                if (httpGet != null) httpGet.disconnect();
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

    }

}
