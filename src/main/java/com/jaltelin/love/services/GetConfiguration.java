/*
 * Downloads the remote configuration for a path key and turns it into a Config. doInBackground
 * sends a GET with Basic authorization to GetConfiguration/ followed by the first argument. On
 * status 200 or 201 it reads the GetConfigurationResult object, where every setting arrives as a
 * string and the numeric ones are parsed with Integer.parseInt. A missing field or a non-numeric
 * value makes the whole result null rather than a partly filled Config. onPostExecute either hands
 * the result to the bootstrap activity or, when there is none, stores a non-null result in the
 * application object.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.BootstrapActivity;
import com.jaltelin.love.model.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetConfiguration extends AsyncTask<String, String, Config> {

    /**
     * Stays null when the ChatActivity constructor is used, which sends onPostExecute down the
     * application-store branch.
     */
    protected BootstrapActivity btActivity;

    public GetConfiguration(BootstrapActivity bActivity) {
        btActivity = bActivity;
    }

    // ChatActivity (Find) asks again when no config was accepted; the row then goes to the store.
    public GetConfiguration(com.jaltelin.love.ChatActivity activity) {
    }

    @Override
    protected Config doInBackground(String... strings) {
        HttpURLConnection httpGet = null;
        Config result = null;
        // Filled field by field; result is pointed at it only after the last setter, so an
        // exception midway leaves result null.
        Config tmp = new Config();
        try {
            String auth = "API_USER:API_PASSWORD";
            byte[] data = auth.getBytes();
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            // strings[0] is appended without URL encoding, unlike the path parts in the other
            // tasks here, so it has to be path-safe already.
            String pathval = AnalyticsApplication.getConfig().getAPIPath() + "GetConfiguration/" + strings[0];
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
                JSONObject res = jObj.getJSONObject("GetConfigurationResult");
                // Each value is read with getString and then parsed. A JSON number 5 is accepted
                // as "5", but a value such as 5.0 becomes "5.0", which throws
                // NumberFormatException and makes the result null.
                tmp.SetRating(Integer.parseInt(res.getString("rating")));
                tmp.SetOnext(Integer.parseInt(res.getString("on_next")));
                tmp.SetRankIndex(Integer.parseInt(res.getString("rank_index")));
                tmp.SetRankDeley(Integer.parseInt(res.getString("rank_deley")));
                tmp.SetMatchIndex(Integer.parseInt(res.getString("match_index")));
                tmp.SetMatchDeley(Integer.parseInt(res.getString("match_deley")));
                tmp.SetSuperlike(Integer.parseInt(res.getString("superlike")));
                // api and update_on are the only settings kept as strings.
                tmp.SetApi(res.getString("api"));
                tmp.SetUpdateOn(res.getString("update_on"));
                tmp.SetLastVersion(Integer.parseInt(res.getString("last_version")));
                tmp.SetSkip(Integer.parseInt(res.getString("skip")));
                tmp.SetMaxMessage(Integer.parseInt(res.getString("message")));
                tmp.SetMaxAttach(Integer.parseInt(res.getString("attach")));
                result = tmp;
            }
        } catch (Exception ex) {
            // Any failure, including a missing key or a bad number, discards the partly filled
            // tmp.
            result = null;
        } finally {
            try {
                if (httpGet != null) httpGet.disconnect();
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Config result) {
        super.onPostExecute(result);
        // The bootstrap activity receives null on failure and must handle it. In the other branch
        // a null result skips setConfig, so the configuration already held by the application
        // stays in place.
        if (btActivity != null)
            btActivity.setConfigResult(result);
        else if (result != null)
            AnalyticsApplication.getInstance().setConfig(result);
    }
}
