/*
 * Uploads a device position to the backend's SetLocationV2 endpoint as a JSON POST and hands the
 * server's integer code back to the screen that started the task. The caller passes latitude,
 * longitude, imei and city as four strings, in that order. doInBackground wraps them in a JSON
 * object, writes it as the request body and parses SetLocationV2Result from a 200 or 201 reply,
 * keeping -1 otherwise. onPostExecute then runs on the UI thread and calls the result method of
 * the activity given to the constructor.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.ChatNearestActivity;
import com.jaltelin.love.Response;
import com.jaltelin.love.UserDetailActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetLocation extends AsyncTask<String, String, Integer> {
	protected ChatNearestActivity acNear;
	protected UserDetailActivity acDet;
	protected Response acProf;

	/**
	 * Each constructor fills one listener field and leaves the other two null, so onPostExecute
	 * notifies at most that one.
	 */
	public SetLocation(ChatNearestActivity activity) { acNear = activity; }
	public SetLocation(UserDetailActivity activity) { acDet = activity; }
	public SetLocation(Response activity) { acProf = activity; }

	@Override
	protected Integer doInBackground(String... links) {
		HttpURLConnection conn = null;
		Integer result=-1;

		try {
			String webPage = AnalyticsApplication.getConfig().getAPIPath() + "SetLocationV2/";
			URL urlFile = new URL(webPage);
			conn = (HttpURLConnection) urlFile.openConnection();

			try {
				String sas = "API_USER:API_PASSWORD";
		        String credentials = Base64.encodeToString(sas.getBytes(), Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic " + credentials);
				conn.setUseCaches(false);
				// Output must be enabled before getOutputStream is called; otherwise writing the
				// body throws and the result stays -1.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Cache-Control", "no-cache");

				// generate post data
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("latitude", links[0]);
				jsonObj.put("longitude", links[1]);
				jsonObj.put("imei", links[2]);
				jsonObj.put("city", links[3]);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(jsonObj.toString());
				wr.close();

				// Writing the body has already connected, so this call has no further effect.
				conn.connect();

				int responseCode = conn.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
					StringBuilder sb = new StringBuilder();
					String line="";
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					// parse json data
					jsonObj = new JSONObject(sb.toString());
					result = Integer.parseInt(jsonObj.getString("SetLocationV2Result"));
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
		if (acNear!=null) acNear.onPositionResult(response);
		if (acDet!=null) acDet.onPositionSet(response);
		if (acProf!=null) acProf.SetPositionResult(response);
	}
}
