/*
 * Saves a user's settings on the backend by POSTing a SettingsIO object as JSON to SetUserSettings
 * and returns the server's reply string to the settings fragment. doInBackground writes the JSON
 * body before reading the status. It returns SetUserSettingsResult for 200 or 201, "No Connection"
 * for any other status and "Exception retry" when anything throws. onPostExecute forwards the
 * string to SetMySettingsResult when a fragment was supplied.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.UserSettingsActivity;
import com.jaltelin.love.model.SettingsIO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetUserSettings extends AsyncTask<SettingsIO, Void, String> {
	/**
	 * Receives the result on the UI thread; if the constructor was given null, the result is
	 * dropped.
	 */
	protected UserSettingsActivity.SettingsFragment acSettings;

	public SetUserSettings(UserSettingsActivity.SettingsFragment activity) { acSettings = activity; }

	@Override
	protected String doInBackground(SettingsIO... params) {
		HttpURLConnection conn = null;
		String result="";
		try {
			String webPage = AnalyticsApplication.getConfig().getAPIPath() + "SetUserSettings/";
			URL urlFile = new URL(webPage);
			conn = (HttpURLConnection) urlFile.openConnection();
			try {
				String sas = "API_USER:API_PASSWORD";
		        String credentials = Base64.encodeToString(sas.getBytes(), Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic " + credentials);
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Cache-Control", "no-cache");

				// generate post data
				JSONObject jsonObj = new JSONObject();
				// Only params[0] is sent; executing with no argument throws here and yields
				// "Exception retry".
				jsonObj.put("imei", params[0].GetImei());
				jsonObj.put("email", params[0].GetEmail());
				jsonObj.put("general", params[0].GetGeneral());
				jsonObj.put("newlike", params[0].GetNewLike());
                jsonObj.put("newmess", params[0].GetNewMess());
                jsonObj.put("min_age", params[0].GetMinAge());
                jsonObj.put("max_age", params[0].GetMaxAge());
                jsonObj.put("max_dist", params[0].GetMaxDist());

				// The body is written and closed before getResponseCode, which is what sends the
				// request and waits for the reply.
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(jsonObj.toString());
				wr.close();

				conn.connect();
				int responseCode = conn.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
					StringBuilder sb = new StringBuilder();
					String line = "";
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
                    // parse json data
					jsonObj = new JSONObject(sb.toString());
					result = jsonObj.getString("SetUserSettingsResult");
				} else {
					result = "No Connection";
				}
			}
			catch (Exception ee) {
		    	result = "Exception retry";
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
			// Covers failures before the request exists, such as a malformed API path from the
			// config.
			result = "Exception retry";
		}
		
		return result;
	}

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (acSettings!=null) acSettings.SetMySettingsResult(response);
    }
}
