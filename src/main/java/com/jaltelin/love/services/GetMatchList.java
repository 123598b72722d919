/*
 * Posts the device identifier, a type value and a last-access value as a JSON body to the
 * GetMatchList endpoint on a background thread. It parses the returned array into UserData entries
 * and hands the list to the FragmentLike it was built with, on the UI thread. doInBackground
 * expects three string arguments, in the order identifier, type, last access. A failed request
 * does not yield an empty list: it yields a list that holds one entry built from two empty
 * strings.
 */
package com.jaltelin.love.services;

import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.fragment.FragmentLike;
import com.jaltelin.love.model.UserData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMatchList extends AsyncTask<String,String,ArrayList<UserData>>{

    /**
     * Receiver of the result; when it is null, the fetched list is discarded in onPostExecute.
     */
    protected FragmentLike frLike;

    public GetMatchList(FragmentLike fragmentLike) {
        this.frLike=fragmentLike;
    }

    @Override
    protected ArrayList<UserData> doInBackground(String... params)
    {

        ArrayList<UserData> arsUser;
        arsUser=new ArrayList<UserData>();

        HttpURLConnection urlConnection = null;

        try {

            String apiPath= AnalyticsApplication.getConfig().getAPIPath() + "GetMatchList/";

            final URL u = new URL(apiPath);

            urlConnection = (HttpURLConnection) u.openConnection();
            String ClearBuddyString = "API_USER:API_PASSWORD";
            // NO_WRAP keeps the base64 text on one line, so the Basic header value has no trailing
            // newline.
            String base64BuddyString = "Basic " + Base64.encodeToString(ClearBuddyString.getBytes(), Base64.NO_WRAP);

            String createAt= params[2];


            urlConnection.setRequestProperty("Authorization", base64BuddyString);
            urlConnection.setUseCaches(false);

            // Output, method and headers must all be set before getOutputStream below, because
            // opening the output stream opens the connection and later request changes are
            // rejected.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Cache-Control", "no-cache"); //Forces caches to revalidate


            JSONObject jsonParam = new JSONObject();
            jsonParam.put("imei", params[0]);
            jsonParam.put("type", params[1]);
            // The third argument is sent under lastaccess; params must hold at least three values
            // or the index throws and the error entry is returned.
            jsonParam.put("lastaccess", createAt);
            OutputStreamWriter os = new OutputStreamWriter(urlConnection.getOutputStream());

            // The body is written and the stream closed before the response code is read;
            // getResponseCode is what sends the request and waits for the reply.
            os.write(jsonParam.toString());
            os.close();


            urlConnection.connect();

            int iRequest = urlConnection.getResponseCode();
            // Both 200 and 201 count as success; any other status goes to the else branch, which
            // adds the single empty-string entry.
            if(iRequest == HttpURLConnection.HTTP_OK || iRequest == HttpURLConnection.HTTP_CREATED)
            {

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine drops line terminators, so a multi-line body is joined into one string
                // before JSON parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                reader.close();

                String requestResult = sb.toString();

                JSONObject jsonO = new JSONObject(requestResult);

                JSONArray jsAr= jsonO.getJSONArray("GetMatchListResult");

                for(int i = 0; i < jsAr.length(); i++)
                {
                    UserData usD = new UserData();

                    // Each element is parsed in its own try, so an element missing imei, name or
                    // info is skipped and the rest still load; for example, three elements where
                    // the second lacks info give a two-entry list.
                    try {
                        JSONObject obj = jsAr.getJSONObject(i);
                        usD.SetImei(obj.getString("imei"));
                        usD.SetUser(obj.getString("name"));
                        usD.SetData(obj.getString("info"));
                        arsUser.add(usD);
                    }
                    catch(JSONException ignore){
                    }
                }


            }
            else
            {
                //error
                arsUser.add(new UserData("",""));
            }

        } catch(Exception e) {
            // Any exception also adds the empty-string entry, including a malformed body or a
            // missing GetMatchListResult array.
            arsUser.add(new UserData("",""));
        } finally {
            // The finally block releases the connection on every path; exceptions from disconnect
            // are swallowed so the list is still returned.
            if (urlConnection != null) try
            {
                urlConnection.disconnect();
            }
            catch(Exception ignore){}
        }

            return arsUser;
    }

    @Override
    protected void onPostExecute(ArrayList<UserData> updatedList) {
        super.onPostExecute(updatedList);

        // Runs on the UI thread, so SetMatchList may touch views directly.
        if(this.frLike!=null)
        {
            this.frLike.SetMatchList(updatedList);
        }
    }
}
