/*
 * Sends the email to the server with a GET and returns the ForgotPasswordResult text.
 * onPostExecute passes that text to the login screen on the main thread, including the two failure
 * strings.
 */
package o8;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the server to send a password reminder to the email in the first argument, and hands its
 * message to the login screen.
 */
public class ForgotPasswordTask extends AsyncTask<String, String, String> {

    protected LoginActivity lActivity;

    public ForgotPasswordTask(LoginActivity activity) {
        lActivity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        // Stays "Error" when the request or the parse throws, which keeps it distinct from the
        // bad-status case below.
        String result = "Error";
        try {
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "ForgotPassword/" + URLEncoder.encode(params[0], "UTF-8");
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                // The server's message is passed on exactly as received, so the login screen shows
                // whatever text the server chose.
                result = new JSONObject(sb.toString()).getString("ForgotPasswordResult");
            } else {
                // A status other than 200/201 gives this fixed text, so the screen can show that
                // the service answered but refused.
                result = "Service unavailable";
            }
        } catch (Exception ignored) {
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The activity is checked only for null; the callback is still made if the activity has
        // finished meanwhile.
        if (lActivity != null)
            lActivity.onForgotResult(result);
    }
}
