/*
 * Fetches a user's profile with a GET on a background thread and parses the reply into
 * GenericData. onPostExecute then delivers that object on the main thread to whichever activity
 * the constructor received. Each constructor sets only one of the two activity fields. A failed
 * call still delivers an object, carrying the -2 marker.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.BaseActivity;
import com.jaltelin.love.BootstrapActivity;
import com.jaltelin.love.model.GenericData;
import com.jaltelin.love.utils.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Reads the status of the user with the imei in the first argument. Desired sex -1 means no such
 * user; -2 means the call failed.
 */
public class GetSex extends AsyncTask<String, String, GenericData> {

    /**
     * The constructor that was called sets one of these two fields; the other stays null, and
     * onPostExecute skips it.
     */
    protected BootstrapActivity btActivity;
    protected BaseActivity baseActivity;

    public GetSex(BootstrapActivity bActivity) {
        btActivity = bActivity;
    }

    public GetSex(BaseActivity activity) {
        baseActivity = activity;
    }

    @Override
    protected GenericData doInBackground(String... param) {
        // The -2 default survives every failure: an exception, a bad status, or a parse error
        // partway through.
        GenericData result = new GenericData();
        result.SetDesiredSex(-2);
        HttpURLConnection connection = null;
        try {
            // The first argument is the imei; it is URL-encoded as the last path segment.
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "GetSex/" + URLEncoder.encode(param[0], "UTF-8");
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            String basicAth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basicAth);
            connection.setRequestMethod("GET");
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
                // The fields sit inside a nested GetSexResult object rather than at the top level
                // of the reply.
                JSONObject res = new JSONObject(sb.toString()).getJSONObject("GetSexResult");
                // Fills a temporary object that is assigned to result only after every parse
                // succeeds. A missing key or a non-numeric value midway therefore returns the -2
                // default, not a half-filled user.
                GenericData tmp = new GenericData();
                tmp.SetImei(param[0]);
                // Desired sex is read first because its sign decides whether the remaining keys
                // are read at all.
                tmp.SetDesiredSex(Integer.parseInt(res.getString(Constants.desiredsex)));
                // An unknown user comes back with the desired sex alone.
                if (tmp.GetDesiredSex() >= 0) {
                    tmp.SetUser(res.getString(Constants.username));
                    tmp.SetAge(Integer.parseInt(res.getString(Constants.age)));
                    tmp.SetCity(res.getString(Constants.city));
                    tmp.SetPhotos(Integer.parseInt(res.getString(Constants.photos)));
                    // Boolean.parseBoolean is true only for "true" in any letter case; "1" or
                    // "yes" become false without throwing.
                    tmp.SetValidate(Boolean.parseBoolean(res.getString(Constants.validate)));
                    tmp.SetIsVip(Boolean.parseBoolean(res.getString(Constants.isVip)));
                    tmp.SetBanned(Boolean.parseBoolean(res.getString(Constants.banned)));
                    tmp.SetMySex(Integer.parseInt(res.getString(Constants.mysex)));
                    tmp.SetSmoke(Integer.parseInt(res.getString(Constants.smoke)));
                    tmp.SetDrink(Integer.parseInt(res.getString(Constants.drink)));
                    tmp.SetChild(Integer.parseInt(res.getString(Constants.child)));
                    tmp.SetIncome(Integer.parseInt(res.getString(Constants.income)));
                    tmp.SetInstruction(Integer.parseInt(res.getString(Constants.instruction)));
                    tmp.SetRelation(Integer.parseInt(res.getString(Constants.relation)));
                    tmp.SetHeight(Integer.parseInt(res.getString(Constants.height)));
                    tmp.SetWeight(Integer.parseInt(res.getString(Constants.weight)));
                }
                // Reached only when the status is 200/201 and every read above succeeded.
                result = tmp;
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
        return result;
    }

    /**
     * Runs on the main thread, so the activity callbacks can touch their views.
     */
    @Override
    protected void onPostExecute(GenericData result) {
        super.onPostExecute(result);
        // If both fields were somehow set, both callbacks would receive the same object.
        if (btActivity != null)
            btActivity.onUserReceived(result);
        if (baseActivity != null)
            baseActivity.setPrivateImeiResult(result);
    }
}
