/*
 * Loads the current user's settings from the GetUserSettings endpoint and passes them to the
 * settings fragment. doInBackground sends an authenticated GET and reads the GetUserSettingsResult
 * object from the JSON reply. It converts that object's string fields to booleans and integers and
 * packs them into a SettingsIO, returning null on any failure or non-success status. onPostExecute
 * hands that result to GetMySettings on the UI thread.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.UserSettingsActivity;
import com.jaltelin.love.model.SettingsIO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetUserSettings  extends AsyncTask<String, String, SettingsIO> {
	
	/**
	 * Set from the constructor and may be null, in which case the loaded settings are dropped.
	 */
	protected UserSettingsActivity.SettingsFragment acSettings;
	
	public GetUserSettings(UserSettingsActivity.SettingsFragment activity){
		this.acSettings=activity;
	}
	
    @Override
    protected SettingsIO doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // params[0] is appended without URL encoding, so it must already be valid in a path
            // segment; a value containing a space or slash changes the URL.
            String GetUserSettingsURL = AnalyticsApplication.getConfig().getAPIPath()+ "GetUserSettings/" +params[0];
            URL url = new URL(GetUserSettingsURL);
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

            // Statuses other than 200 and 201 have no case and fall out of the switch to the final
            // return null.
            switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                try {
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
	                    JSONObject json_settings = jObj.getJSONObject("GetUserSettingsResult");
	                    
	        			// Boolean.parseBoolean treats only "true", in any letter case, as true.
	        			// "1", "yes" or an empty string all become false rather than throwing.
	        			boolean general= Boolean.parseBoolean(json_settings.getString("general"));
	        			boolean newlike= Boolean.parseBoolean(json_settings.getString("newlike"));
	        			boolean newmess= Boolean.parseBoolean(json_settings.getString("newmess"));
	        			boolean email= Boolean.parseBoolean(json_settings.getString("email"));
	        			String imei= json_settings.getString("imei");
	        			// The integer fields do throw on non-numeric text, and the inner catch
	        			// turns that into null. For example, min_age "18" parses to 18, but "18.5"
	        			// fails the whole load.
	        			int min_age= Integer.parseInt(json_settings.getString("min_age"));
	        			int max_age= Integer.parseInt(json_settings.getString("max_age"));
	        			int max_dist= Integer.parseInt(json_settings.getString("max_dist"));
	        			
	        			// end read extracted content from the JSON object
	                	return new SettingsIO(general,newlike,newmess,email,imei,min_age,max_age,max_dist);
                } catch (Exception ex) {
                    return null;
                }

            }
        } catch (Exception ex) {
        } finally {
            try {
                conn.disconnect();
            } catch (Exception ex) {
            }
          }
        return null;
    	}    
    
    @Override
    protected void onPostExecute(SettingsIO result) {
    	super.onPostExecute(result);
    	// The fragment is called only when it is not null, but the result itself can be null, so
    	// GetMySettings must cope with it.
    	if(acSettings!=null)
    		acSettings.GetMySettings(result);
    }
}
