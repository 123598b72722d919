/*
 * Registers a new user profile on the backend by POSTing the fields of a GenericData object as
 * JSON to SetNewUser. It passes the server's reply string to the screen that started the task.
 * Failures are reported as text rather than as a code: "No Connection" for a status other than 200
 * or 201, and "Exception retry" when anything throws, including a missing SetNewUserResult field.
 * onPostExecute delivers that string to the signup activity or the Response instance given to the
 * constructor.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.Response;
import com.jaltelin.love.SignupActivity;
import com.jaltelin.love.model.GenericData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetNewUser extends AsyncTask<GenericData, Void, String> {
	protected SignupActivity acSign;
	protected Response acResp;

	public SetNewUser(SignupActivity activity) { acSign = activity; }
	public SetNewUser(Response activity) { acResp = activity; }

	@Override
	protected String doInBackground(GenericData... params) {
		HttpURLConnection conn = null;
		String result="";
		try {
			String webPage = AnalyticsApplication.getConfig().getAPIPath() + "SetNewUser/";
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
				jsonObj.put("imei", params[0].GetImei());
				// The name field is filled from the phone model value, not from the user name,
				// which goes in username.
				jsonObj.put("name", params[0].GetPhonemodel());
				jsonObj.put("desiredsex", params[0].GetDesiredSex());
				jsonObj.put("mysex", params[0].GetMySex());
				jsonObj.put("lang", params[0].GetLanguage());
				jsonObj.put("username", params[0].GetUser());
				jsonObj.put("age", params[0].GetAge());
				jsonObj.put("foto", params[0].GetFoto());
				jsonObj.put("email", params[0].GetEmail());
				jsonObj.put("password", params[0].GetPassword());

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
					// The reply field is passed on unchanged as a string, so its meaning is left
					// to the onProfileCreated and SetNewProfile handlers.
					result = jsonObj.getString("SetNewUserResult");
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
			// Reached when building the URL or opening the connection fails, before any request is
			// made.
			result = "Exception retry";
		}
		
		return result;
	}

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (acSign!=null) acSign.onProfileCreated(response);
        if (acResp!=null) acResp.SetNewProfile(response);
    }
}
