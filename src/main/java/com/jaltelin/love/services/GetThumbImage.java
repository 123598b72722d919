/*
 * Downloads a thumbnail image for the id in the first parameter from the DownloadThumb endpoint
 * and delivers it to the screen that created the task. Each constructor sets exactly one of three
 * receivers, and onPostExecute forwards the Download to every receiver that is not null. Unlike
 * the JSON services, the response body is read as a raw image stream, and the owner's imei comes
 * back in a response header.
 */
package com.jaltelin.love.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.PhoneSexActivity;
import com.jaltelin.love.fragment.FragmentLike;
import com.jaltelin.love.fragment.FragmentRank;
import com.jaltelin.love.model.Download;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetThumbImage  extends AsyncTask<String, String, Download> {
	
	/**
	 * Only the receiver matching the constructor used is set; the other two stay null and are
	 * skipped in onPostExecute.
	 */
	protected PhoneSexActivity acPhsex;
	protected FragmentLike frLike;
	protected FragmentRank frRank;
	
	public GetThumbImage(FragmentLike fragment){
		this.frLike=fragment;
	}
	
	public GetThumbImage(FragmentRank fragment){
		this.frRank=fragment;
	}
	
	public GetThumbImage(PhoneSexActivity activity){
		this.acPhsex=activity;
	}
	
    @Override
    protected Download doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            String downloadThumbURL = AnalyticsApplication.getConfig().getAPIPath()+ "DownloadThumb/" +URLEncoder.encode(params[0], "UTF-8");
            URL url = new URL(downloadThumbURL);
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

            switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                try {
                	Download thumb=new Download();
                	
                	// decodeStream reads the body directly as an image and gives null if it cannot
                	// be decoded, so a Download may hold a null bitmap.
                	Bitmap utente = BitmapFactory.decodeStream(conn.getInputStream());
                	// The imei header is stored with the image so the receiver can tell whose
                	// thumbnail this is; getHeaderField returns null when the header is absent.
                	String     header = conn.getHeaderField("imei");
                	
                	thumb.SetImei(header);
                    thumb.SetFoto(utente);
                	return thumb;
                } catch (Exception ex) {
                    return null;
                }
            // A non-success status yields an empty Download, whereas exceptions yield null, so
            // receivers see two different failure shapes.
            default:
                // unsuccessful response: empty download
                return new Download();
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
    protected void onPostExecute(Download result) {
    	super.onPostExecute(result);
    	if(frLike!=null) {
    		// setImageContent can receive null here, after an exception, as well as an empty
    		// Download.
    		frLike.setImageContent(result);
    	}
    	if(frRank!=null) {
    		frRank.setImageContent(result);
    	}
    	if(acPhsex!=null) {
    		acPhsex.setImageContent(result);
    	}
    }
}
