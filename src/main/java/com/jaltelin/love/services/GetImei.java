/*
 * Fetches a ranked list of users from the getdata endpoint, using three URL-encoded path
 * arguments, and gives it to the rank fragment. doInBackground issues a GET with Basic
 * authorization. On status 200 or 201 it turns each GetDataResult element with imei and name into
 * a UserData, skipping rows that fail to parse. Every other outcome appends one row with an empty
 * imei and a fixed label, and each label marks one path: a non-success status, a malformed URL, an
 * I/O error or any other exception. The list is never null.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.fragment.FragmentRank;
import com.jaltelin.love.model.UserData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImei extends AsyncTask<String, String, ArrayList<UserData>> {

    /**
     * Receives the list in onPostExecute; if it is null the list is discarded.
     */
    protected FragmentRank frRank;

    public GetImei(FragmentRank rk) {
        frRank = rk;
    }

    @Override
    protected ArrayList<UserData> doInBackground(String... strings) {
        HttpURLConnection httpGet = null;
        ArrayList<UserData> result = new ArrayList<>();
        try {
            String auth = "API_USER:API_PASSWORD";
            byte[] data = auth.getBytes();
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            // Unlike GetChat, spaces in the third argument stay encoded as '+'.
            String pathval = AnalyticsApplication.getConfig().getAPIPath() + "getdata/" + URLEncoder.encode(strings[0],"UTF-8") + "/" + URLEncoder.encode(strings[1], "UTF-8")+ "/" + URLEncoder.encode(strings[2], "UTF-8");
            URL url = new URL(pathval);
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
                // A body that is not JSON, or that lacks GetDataResult, throws here and ends in
                // the general catch, which adds the Italy row.
                JSONArray rank = jObj.getJSONArray("GetDataResult");
                for (int i = 0; i < rank.length(); i++) {
                    UserData data1 = new UserData();
                    // A malformed element is skipped by itself, so the list keeps the rows that
                    // did parse.
                    try {

                        JSONObject jsonRank = rank.getJSONObject(i);
                        data1.SetImei(jsonRank.getString("imei"));
                        data1.SetUser(jsonRank.getString("name"));
                        result.add(data1);
                    }
                    catch (JSONException ex) {
                        //Do Nothing
                    }
                }
            } else {

                // For a non-success status the list holds just this one row, so the fragment sees
                // one entry rather than an empty list.
                result.add(new UserData("", "1) Brazil"));
            }
        } catch (MalformedURLException ex) {
            // MalformedURLException extends IOException, so this clause has to come before the
            // IOException one for its row to be chosen. A configured base path without a protocol,
            // for example, ends up here.
            result.add(new UserData("", "1) USA"));
        }
        catch (IOException ex) {
            // Covers failures while connecting, sending or reading the response.
            result.add(new UserData("", "1) Argentina"));
        }
        catch (Exception ex) {
            // Catches anything not covered above, such as the JSON errors raised outside the row
            // loop.
            result.add(new UserData("", "1) Italy"));
        }
        finally {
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
        // Runs on the UI thread; the fragment always gets a non-null list, possibly holding only
        // one fallback row.
        if (frRank != null)
            frRank.SetRankContent(result);
    }

}
