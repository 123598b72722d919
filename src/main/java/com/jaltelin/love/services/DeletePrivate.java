/*
 * Sends a GET with the photo id URL-encoded into the path and turns the DeletePrivateResult string
 * into an Integer.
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

/**
 * Deletes one of my private photos by its id: GET DeletePrivate/{id}. -1 on any failure.
 */
public class DeletePrivate extends AsyncTask<String, String, Integer> {
	@Override
	protected Integer doInBackground(String... links) {
		HttpURLConnection conn = null;
		// The value returned on any failure: an exception, a status other than 200/201, or a reply
		// that cannot be parsed.
		Integer result = -1;
		try {
			String webPage = AnalyticsApplication.getConfig().getAPIPath() + "DeletePrivate/" + URLEncoder.encode(links[0], "UTF-8");
			conn = (HttpURLConnection) new URL(webPage).openConnection();
			String credentials = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
			conn.setRequestProperty("Authorization", "Basic " + credentials);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				// The server returns the number as a string, for example "1", which parses to 1. A
				// non-numeric value throws NumberFormatException, and the catch maps it to -1.
				result = Integer.parseInt(new JSONObject(sb.toString()).getString("DeletePrivateResult"));
			}
		} catch (Exception e) {
			result = -1;
		} finally {
			// Runs on every path, so the connection is closed even when the parse fails.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
