/*
 * Loads chat rows for three path parameters from the GetChat endpoint and hands them to the
 * activity on the UI thread. doInBackground issues a GET with Basic authorization and reads the
 * body when the status is 200 or 201. Each element of the GetChatResult array becomes a UserData.
 * Rows that fail to parse are skipped, and an earlier failure leaves the list empty rather than
 * null, so the activity is never passed null.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;
import com.jaltelin.love.model.UserData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChat extends AsyncTask<String, String, ArrayList<UserData>> {
    /**
     * Receives the list in onPostExecute; if it is null the list is discarded.
     */
    protected PhoneSexActivity chActivity;

    public GetChat(PhoneSexActivity ph) {
        chActivity = ph;
    }

    @Override
    protected ArrayList<UserData> doInBackground(String... strings) {
        ArrayList<UserData> result = new ArrayList<>();
        HttpURLConnection httpGet = null;
        try {
            String auth = "API_USER:API_PASSWORD";
            byte[] data = auth.getBytes();
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            // The third argument is free text whose spaces are sent as %20. URLEncoder gives "a b"
            // as "a+b", and the replace turns that into "a%20b". A literal '+' in the text is
            // already encoded as %2B, so the replace only touches encoded spaces.
            String preVal = URLEncoder.encode(strings[2], "UTF-8");
            String finalVal = preVal.replace("+","%20");
            // All three arguments are required; with fewer, the index error is caught below and an
            // empty list is returned.
            String tmp = AnalyticsApplication.getConfig().getAPIPath() + "GetChat/" + URLEncoder.encode(strings[0],"UTF-8") + "/" + URLEncoder.encode(strings[1], "UTF-8")+ "/" + finalVal;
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
                JSONArray chatRows = jObj.getJSONArray("GetChatResult");
                for (int i = 0; i < chatRows.length(); i++) {
                    UserData mdata = new UserData();
                    // A row missing imei or name is dropped on its own, and the loop goes on with
                    // the next row.
                    try {
                        JSONObject jsonRow = chatRows.getJSONObject(i);
                        // Every row gets the same value, taken from the response's lastupdate
                        // header rather than from the row itself; getHeaderField gives null when
                        // that header is absent.
                        mdata.SetData(httpGet.getHeaderField("lastupdate"));
                        mdata.SetImei(jsonRow.getString("imei"));
                        mdata.SetUser(jsonRow.getString("name"));
                        result.add(mdata);
                    }
                    catch (JSONException ex) {
                        //Do Nothing
                    }
                }
            }
        } catch (Exception ex) {
            // return whatever was collected so far
        } finally {
            try {
                if (httpGet != null) httpGet.disconnect();
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<UserData> result) {
        super.onPostExecute(result);
        // Runs on the UI thread once doInBackground has returned, with a list that may be empty
        // but is never null.
        if (chActivity != null)
            chActivity.GetChatResult(result);
    }
}
