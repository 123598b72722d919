/*
 * Fetches one user's full profile from the API's DownloadSpecific endpoint on a background thread
 * and hands it to the user-detail screen. doInBackground builds the URL from the first parameter
 * and sends an authenticated GET. It parses the JSON body into a UserLooked, including a
 * Base64-decoded photo, and returns null on any status other than 200 or 201 or on any error.
 * onPostExecute then runs on the UI thread and passes that result, possibly null, to the activity
 * given to the constructor.
 */
package com.jaltelin.love.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.UserDetailActivity;
import com.jaltelin.love.model.UserLooked;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetSpecificUser  extends AsyncTask<String, String, UserLooked> {
	
	/**
	 * Receiver of the result; it may be null, in which case the fetched profile is dropped.
	 */
	protected UserDetailActivity acUserDet;
	
	public GetSpecificUser(UserDetailActivity activity){
		this.acUserDet=activity;
	}
	
    @Override
    protected UserLooked doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // params[0] is URL-encoded as UTF-8, so an identifier such as "a b" becomes
            // "DownloadSpecific/a+b"; only the first parameter is used.
            String downloadSpecificURL = AnalyticsApplication.getConfig().getAPIPath()+ "DownloadSpecific/" +URLEncoder.encode(params[0], "UTF-8");
            URL url = new URL(downloadSpecificURL);
            conn = (HttpURLConnection) url.openConnection();
            // Every request carries HTTP Basic authentication built from a fixed user:password
            // string. It is Base64-encoded with NO_WRAP so the header value stays on one line.
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(("API_USER:API_PASSWORD").getBytes(),
                            Base64.NO_WRAP));
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.connect();

            int status = conn.getResponseCode();

            // Only 200 and 201 read the body; any other status leaves the switch without a
            // matching case and reaches the final return null.
            switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                try {
                	UserLooked userlooked=new UserLooked();
                	// JSON object
                	BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
	                    StringBuilder sb = new StringBuilder();
	                    String line;
	                    // Lines are joined without separators, which leaves JSON intact because
	                    // newlines between tokens are only whitespace.
	                    while ((line = br.readLine()) != null) {
	                    sb.append(line);
	                    }
	                    br.close();

	                    // end read JSON object
	
	                    // read extracted content from the JSON object

	                    JSONObject jObj = new JSONObject(
	                    sb.toString());
	                    // The profile sits under the DownloadSpecificResult key, and numeric
	                    // fields arrive as strings that are parsed below. A missing key or a
	                    // non-numeric value throws, and the inner catch turns that into null.
	                    JSONObject json_user = jObj.getJSONObject("DownloadSpecificResult");

	        			byte[] decodedString = Base64.decode(json_user.getString("photo").getBytes(), Base64.NO_WRAP);
	        			// BitmapFactory returns null rather than throwing when the bytes are not a
	        			// decodable image, so the profile can carry a null photo.
	        			Bitmap utente=BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	                	
	        			userlooked.SetFoto(utente);
	        			userlooked.SetImei(json_user.getString("imei"));
	        			userlooked.SetUsername(json_user.getString("username"));
	        			userlooked.SetAge(Integer.parseInt(json_user.getString("age")));
	        			userlooked.SetSex(Integer.parseInt(json_user.getString("sex")));
	        			userlooked.SetDesiredsex(Integer.parseInt(json_user.getString("desiredsex")));
	        			userlooked.SetCity(json_user.getString("city"));
	        			userlooked.SetRelation(Integer.parseInt(json_user.getString("relation")));
	        			userlooked.SetHeight(Integer.parseInt(json_user.getString("height")));
	        			userlooked.SetWeight(Integer.parseInt(json_user.getString("weight")));
	        			userlooked.SetInstruction(Integer.parseInt(json_user.getString("instruction")));
	        			userlooked.SetIncome(Integer.parseInt(json_user.getString("income")));
	        			userlooked.SetChild(Integer.parseInt(json_user.getString("child")));
	        			userlooked.SetSmoke(Integer.parseInt(json_user.getString("smoke")));
	        			userlooked.SetDrink(Integer.parseInt(json_user.getString("drink")));
	
	        			// end read extracted content from the JSON object
	                	return userlooked;
                } catch (Exception ex) {
                    return null;
                }

            }
        } catch (Exception ex) {
        } finally {
            try {
                // Runs on every path to release the connection; if conn was never assigned, the
                // exception raised here is swallowed by the catch.
                conn.disconnect();
            } catch (Exception ex) {
            }
          }
        return null;
    	}    
    
    @Override
    protected void onPostExecute(UserLooked result) {
    	super.onPostExecute(result);
    	// showUserProfile receives null after any failure, so it must handle a missing profile.
    	if(acUserDet!=null)
    		acUserDet.showUserProfile(result);
    }
}
