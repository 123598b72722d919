/*
 * Records a user's last access on the backend by sending an authenticated GET to SetLastAccess,
 * with the first argument URL-encoded as the path, then reads the JSON reply. On status 200 or 201
 * the SetLastAccessResult field is parsed to an integer. Any other status, any exception or a
 * non-numeric field leaves the -1 failure value. The result reaches no listener, since
 * onPostExecute only calls the base class.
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

public class SetLastAccess extends AsyncTask<String, String, Integer> {
	@Override
	protected Integer doInBackground(String... links) {
		HttpURLConnection conn = null;
		Integer result=-1;

		try {
			String webPage = AnalyticsApplication.getConfig().getAPIPath() + "SetLastAccess/" + URLEncoder.encode(links[0], "UTF-8");
			URL urlFile = new URL(webPage);
			conn = (HttpURLConnection) urlFile.openConnection();

			try {
				String sas = "API_USER:API_PASSWORD";
		        // NO_WRAP keeps the Base64 text on one line, since a line break inside the
		        // Authorization header value would corrupt the header.
		        String credentials = Base64.encodeToString(sas.getBytes(), Base64.NO_WRAP);
		        conn.setRequestProperty("Authorization", "Basic " + credentials); 
		        conn.setRequestMethod("GET");
		        conn.setRequestProperty("Content-length", "0");
		        conn.setUseCaches(false);
		        conn.setAllowUserInteraction(false);
		        conn.connect();
		        int responseCode=conn.getResponseCode();

		        if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
		        	StringBuilder sb = new StringBuilder();
		            String line="";
		            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		            // Lines are joined without their separators, which JSON parsing tolerates
		            // because newlines are only whitespace between tokens.
		            while ((line = in.readLine()) != null) {
		                sb.append(line);
		            }
		            in.close();
		            // parse json data
		            JSONObject jsonObj = new JSONObject(sb.toString());
		            result = Integer.parseInt(jsonObj.getString("SetLastAccessResult"));
		        } 
			}
			catch (Exception ee) {
		    }
			finally {
				try{
					if (conn!=null) {
						conn.disconnect();
					} 
				} catch(Exception ei) { }
			}
		} 
		catch (Exception e) {
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Integer response) {
		super.onPostExecute(response); 
	}
}
