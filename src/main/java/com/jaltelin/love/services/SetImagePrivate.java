/*
 * Uploads raw image bytes as a POST body to UploadPrivate/ followed by the Upload's imei, and
 * passes the unparsed reply to a private-photos screen. On 200 or 201 the result is the reply
 * body, for any other status it is "No 200", and on an exception it is a label naming the
 * exception family. onPostExecute gives the result to the activity or the fragment, whichever
 * constructor was used.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PrivatePhotosActivity;
import com.jaltelin.love.fragment.FragmentUserPrphotos;
import com.jaltelin.love.model.Upload;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SetImagePrivate extends AsyncTask<Upload, Void, String> {
    /**
     * Only one of these listeners is set, by the constructor chosen; the other remains null.
     */
    protected PrivatePhotosActivity acPrPh;
    protected FragmentUserPrphotos frPrPh;
    public SetImagePrivate(PrivatePhotosActivity acPrPh) {
        this.acPrPh = acPrPh;
    }
    public SetImagePrivate(FragmentUserPrphotos frPrPh) {this.frPrPh = frPrPh;}
    @Override
    protected String doInBackground(Upload... uploads) {
        String response = "Error";
        HttpURLConnection connection = null;
        try {
            // Only the first Upload is sent, and its imei is placed in the path as is.
            String strUrl = AnalyticsApplication.getConfig().getAPIPath() + "UploadPrivate/" + uploads[0].GetImei();
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            String basicAth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + basicAth);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");

            OutputStream outStream = new BufferedOutputStream(connection.getOutputStream());
            outStream.write(uploads[0].GetImage());

            // Closing flushes the BufferedOutputStream, so the whole image is written before the
            // response code is requested.
            outStream.close();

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
                response = sb.toString();
            } else {
                // Any status other than 200 or 201, for example 404 or 500, is reported with this
                // same label.
                response = "No 200";
            }
        } catch (MalformedURLException exceptions1){
            response = "MalformedURLException";
        } catch (IOException exceptions){
            response = "IOException";
        } catch (Exception exceptions) {
            response = "Exception";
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
        // Both listeners are checked on their own, but with one null, only one callback runs.
        if (acPrPh != null) {
            acPrPh.SetPrivatePhoto(result);
        }
        if (frPrPh != null){
            frPrPh.SetPrivatePhoto(result);
        }
    }
}
