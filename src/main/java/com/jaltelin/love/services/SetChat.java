/*
 * Posts a chat message to the SetChat endpoint and reports the server's integer reply to the chat
 * activity. Unlike the GET services, the three parameters go into a JSON body under imei, chater
 * and text instead of into the URL. The reply's SetChatResult string is parsed to an Integer, with
 * -1 for any failure. onPostExecute passes that value to SetChatResult on the UI thread.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetChat  extends AsyncTask<String, String, Integer> {
	/**
	 * Receiver of the send result, set by the constructor; it may be null.
	 */
	protected PhoneSexActivity acChat;
	
	public SetChat(PhoneSexActivity activity){
		this.acChat=activity;
	}
	
        @Override
        protected Integer doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                String SetChatServiceURL = AnalyticsApplication.getConfig().getAPIPath() + "SetChat/";
                URL url = new URL(SetChatServiceURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Authorization", "Basic "
                		+ Base64.encodeToString(("API_USER:API_PASSWORD").getBytes(), Base64.NO_WRAP));
            	conn.setUseCaches(false);
            	// setDoOutput must be set before getOutputStream is called; otherwise writing the
            	// body throws.
            	conn.setDoOutput(true);           // Allow Outputs
	    		conn.setRequestMethod("POST");
	    		conn.setRequestProperty("Connection", "Keep-Alive");
	    		conn.setRequestProperty("Cache-Control", "no-cache");	
	    		
	    		// JSONObject.put escapes quotes and control characters in the message text, so any
	    		// text is sent as valid JSON. Fewer than three params throws, and the task yields
	    		// -1.
	    		JSONObject MessageParameter = new JSONObject();
				MessageParameter.put("imei",params[0]);
				MessageParameter.put("chater",params[1]);
				MessageParameter.put("text",params[2]);
				
				// Obtaining the output stream opens the connection, so the body is written before
				// getResponseCode waits for the server's reply. The writer uses the platform
				// default charset.
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(MessageParameter.toString());
				wr.close();
				
				conn.connect();

                int status = conn.getResponseCode();

                switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:                
	                	// JSON object
	                	BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	                    
	                	StringBuilder sb = new StringBuilder();
	                    String line;
	                    while ((line = br.readLine()) != null) {
	                    sb.append(line);
	                    }
	                    br.close();

	                    // end read JSON object
	
	                    // read extracted content from the JSON object

	                    JSONObject jObj = new JSONObject(sb.toString());
	                    
	                    // The result is parsed from a string, so "1" gives 1; a non-numeric value
	                    // throws and becomes -1 below.
	                    return Integer.parseInt(jObj.getString("SetChatResult"));	        			
                }
            }catch (Exception ex) {
            } finally {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
              }
            return -1;
        	}    
        
        @Override
        protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
        	// The result is delivered only when an activity was supplied, and that activity
        	// receives -1 for any failed send.
        	if(acChat!=null)
        		acChat.SetChatResult(result);
        }
}
