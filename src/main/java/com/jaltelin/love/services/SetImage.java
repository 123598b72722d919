/*
 * Uploads the raw image bytes of an Upload as a POST body to UploadImage/ followed by its imei,
 * and reports the server's reply unparsed. doInBackground maps each outcome to a string: the reply
 * body on 200 or 201, "No Connection" for any other status, or the name of the exception family
 * caught. onPostExecute delivers that string to whichever listener the chosen constructor stored.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;
import com.jaltelin.love.Response;
import com.jaltelin.love.model.Upload;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SetImage extends AsyncTask<Upload, Void, String> {
    /**
     * Each constructor sets exactly one of these two listeners, so the other stays null and its
     * callback is skipped.
     */
    protected Response acResp;
    protected PhoneSexActivity acChat;
    public SetImage(Response acResp) {
        this.acResp = acResp;
    }
    public SetImage(PhoneSexActivity acChat) {
        this.acChat = acChat;
    }
    @Override
    protected String doInBackground(Upload... uploads) {
        String response;
        HttpURLConnection connection = null;
        try {

            // Only uploads[0] is used, and the imei is appended to the path without URL encoding.
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "UploadImage/" + uploads[0].GetImei();
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            String basicAth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basicAth);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            // The bytes go out as the body with no content type set here; close flushes the
            // buffered stream so the full image is sent before the status is read.
            out.write(uploads[0].GetImage());

            out.close();

            connection.connect();
            // getResponseCode sends the request and blocks until the status line arrives.
            int httpsResponse = connection.getResponseCode();
            if (httpsResponse == HttpURLConnection.HTTP_OK || httpsResponse == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                // The body is returned as is, with lines joined and no separator between them.
                response = sb.toString();
            } else {
                response = "No Connection";
            }
            return response;
        } catch (MalformedURLException exceptions1) {
            response = "MalformedURLException";
            return response;
        } catch (IOException exceptions) {
            response = "IOException";
            return response;
        } catch (Exception exceptions) {
            response = "Exception";
            return response;
        } finally {
            // The finally block runs after the return value is fixed, so disconnecting cannot
            // change the result.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (acResp != null) {
            acResp.setUploadedImageContent(result);
        }
        if (acChat != null) {
            acChat.setUploadedImageContent(result);
        }
    }
}
