/*
 * Obtains a sequence string from the GetNextSequence endpoint, read from the GetSequenceResult
 * field of the JSON reply. It takes no arguments. When the request fails, the status is not 200 or
 * 201, or parsing throws, it returns a locally generated random number as text instead.
 * onPostExecute adds nothing beyond the base class, so the value is available only as the task's
 * result.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class GetSequence extends AsyncTask<Void,Void,String>{

    @Override
    protected String doInBackground(Void... params)
    {
        Random rand = new Random();
        // nextInt(1000000) gives 0 to 999999, and the concatenation adds no padding, so 42 becomes
        // "42". This fallback remains the result unless the server supplies a value.
        String seqstr= ""+ rand.nextInt(1000000);

        HttpURLConnection urlConnection = null;
        try {
            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "GetNextSequence/";

            URL u = new URL(apiPath);
            urlConnection = (HttpURLConnection) u.openConnection();
            String ClearBuddyString = "API_USER:API_PASSWORD";
            String base64BuddyString = "Basic " + Base64.encodeToString(ClearBuddyString.getBytes(), Base64.NO_WRAP);


            urlConnection.setRequestProperty("Authorization", base64BuddyString);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);

            urlConnection.connect();

            int iRequest = urlConnection.getResponseCode();
            if(iRequest == HttpURLConnection.HTTP_OK || iRequest == HttpURLConnection.HTTP_CREATED)
            {

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                reader.close();

                String requestResult = sb.toString();

                JSONObject jsonO = new JSONObject(requestResult);

                // Replaced only after the whole body has parsed; a missing field throws, and the
                // random fallback is kept.
                seqstr= jsonO.getString("GetSequenceResult");
            }


        } catch(Exception e) {

        } finally {
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }

            return seqstr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }
}
