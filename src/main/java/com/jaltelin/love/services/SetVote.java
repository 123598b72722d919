/*
 * Sends a like or dislike vote to the API's Vote endpoint on an AsyncTask thread and hands the
 * outcome back to the screen that started it. Each constructor stores one of three activity types.
 * doInBackground then sends an authenticated GET built from two URL-encoded segments plus the vote
 * argument, and returns the integer in "VoteResult", or -1 on any failure. onPostExecute runs on
 * the UI thread and passes that result, with the vote string, to the stored activity's callback. A
 * caller must construct the task with an activity and execute it with three strings.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.ChatActivity;
import com.jaltelin.love.ChatNearestActivity;
import com.jaltelin.love.UserDetailActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SetVote extends AsyncTask<String, String, Integer> {
    /**
     * Each constructor sets just one of these three fields and the others stay null, so
     * onPostExecute calls at most one callback.
     */
    protected ChatActivity acChat;
    protected ChatNearestActivity acNear;
    protected UserDetailActivity acDet;
    // The third argument ("True" like, "False" dislike), handed back with the result.
    protected String vote;

    public SetVote(ChatActivity activity) { acChat = activity; }
    public SetVote(ChatNearestActivity activity) { acNear = activity; }
    public SetVote(UserDetailActivity activity) { acDet = activity; }

    @Override
    protected Integer doInBackground(String... vars) {
        // Stored before the request, so the callback still gets the vote string when the request
        // fails with -1.
        vote = vars[2];
        HttpURLConnection urlConnection = null;
        Integer result = -1;
        try {
            String urlstring =
                    AnalyticsApplication.getConfig().getAPIPath() + "Vote/" +
                            URLEncoder.encode(vars[0], "UTF-8") + "/" +
                            URLEncoder.encode(vars[1], "UTF-8") + "/" +
                            vars[2];
            URL url = new URL(urlstring);
            urlConnection = (HttpURLConnection) url.openConnection();
            String login_credentials = "YOUR_API_USER" + ":" + "YOUR_API_PASSWORD";
            String base64EncodedCredentials = Base64.encodeToString(login_credentials.getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.connect();

            int status = urlConnection.getResponseCode();
            // Only 200 and 201 have cases, so any other status skips the body and keeps -1.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    // Convert the JSON response string into a JSONObject
                    JSONObject jsonResponse = new JSONObject(sb.toString());
                    // A missing or non-numeric "VoteResult" throws, and the catch below leaves -1
                    // as the result.
                    result = Integer.parseInt(jsonResponse.getString("VoteResult")); // get the result
            }

        } catch (Exception e) {
            // any failure leaves the result at -1
        } finally {
            // Disconnects on every path, including after an exception.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return result;
    }

    /**
     * The activity's callback gets -1 for any network, status or parse failure, and the vote
     * string it sent.
     */
    protected void onPostExecute(Integer ret) {
        super.onPostExecute(ret);
        // The detail screen receives onInteractionResult, while both chat screens receive
        // onLikeResult with the same arguments.
        if (acDet != null) acDet.onInteractionResult(ret, vote);
        if (acChat != null) acChat.onLikeResult(ret, vote);
        if (acNear != null) acNear.onLikeResult(ret, vote);
    }
}
