/*
 * Calls the SetBonifica endpoint through an authenticated GET with two URL-encoded path parameters
 * and returns the integer from the SetBonificaResult field of the JSON reply. Any non-success
 * status, missing field, unparsable number or I/O error makes the result -1. No receiver is held
 * and onPostExecute only calls the base method, so the outcome is visible only through the task's
 * own result.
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

public class SetBonifica  extends AsyncTask<String, String, Integer> {
	
        @Override
        protected Integer doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                // Both values are UTF-8 URL-encoded before being joined with "/", so a value
                // containing "/" stays one segment, written as "%2F".
                String SetBonificaServiceURL = AnalyticsApplication.getConfig().getAPIPath()+ "SetBonifica/" +URLEncoder.encode(params[0], "UTF-8")+ "/" +URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(SetBonificaServiceURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Authorization", "Basic "
                		+ Base64.encodeToString(("API_USER:API_PASSWORD").getBytes(),
                              Base64.NO_WRAP));
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-length", "0");
                conn.setUseCaches(false);
                conn.setAllowUserInteraction(false);
                conn.connect();

                int status = conn.getResponseCode();

                // Statuses other than 200 and 201 have no case and fall through to return -1.
                switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:                
	                	// JSON object
	                	BufferedReader br = new BufferedReader(
	                                new InputStreamReader(conn.getInputStream()));
	                    StringBuilder sb = new StringBuilder();
	                    String line;
	                    while ((line = br.readLine()) != null) {
	                    sb.append(line);
	                    }
	                    br.close();

	                    // end read JSON object
	
	                    // read extracted content from the JSON object

	                    JSONObject jObj = new JSONObject(
	                    sb.toString());
	                    // The server returns the number as a string, so "2" gives 2, while a value
	                    // like "abc" throws and is caught, giving -1.
	                    return Integer.parseInt(jObj.getString("SetBonificaResult"));
                }
            }catch (Exception ex) {
            } finally {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
              }
            // Reached for every outcome except a parsed success, including exceptions swallowed
            // above.
            return -1;
        	}    
        
        @Override
        protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
        
        }
}
