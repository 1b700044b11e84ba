/*
 * Fetches remote ad and banner configuration in the background, passes it to the shared Settings
 * object through a Bundle, starts downloads for banner images not yet stored, and saves the same
 * values in SharedPreferences. doInBackground drives the whole run: postServer returns the JSON
 * text, its fields go into the Bundle for Settings.sharedInstance().initWithIntent, saveImages
 * reads the APP_BANNER_MODEL that call produced, and only then is the preferences editor filled
 * and applied. The first execute argument is the uid sent to the server, and mPackageName names
 * the preferences file.
 */
package com.eltefen.codebhak.DataLoader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.atcc.volley.InputStreamVolleyRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltefen.codebhak.slider.DataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadData extends AsyncTask<String,String,String> {
    public Context mContext;
    public int TimeOutSeconds=10000;
    public String MUrl=null;
    public String mPackageName;
    String TAG="download";
    public DownloadData(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * Builds the target path from the app data directory and imageName, then queues a Volley
     * request for url on a request queue created for this call alone; success only logs, and a
     * failure is ignored with no retry.
     */
    private void downloadImage(String url, final String imageName) {
        String filename = mContext.getApplicationInfo().dataDir +"/"+imageName;

        InputStreamVolleyRequest mInputStreamVolleyRequest = new InputStreamVolleyRequest(url, filename,
                new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.d(TAG, "Image download complete, Image name: "+imageName);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        com.android.volley.toolbox.Volley.newRequestQueue(mContext).add(mInputStreamVolleyRequest);

    }
    /**
     * Returns the int stored under name, or 0 when the object or name is null, the name is empty,
     * the key is absent or the value can't be read as an int, so callers get 0 instead of a
     * JSONException.
     */
    private int getIntFromJson(JSONObject jsonObject, String name){
        if (jsonObject==null || name==null)return 0;
        if (name.isEmpty()) return 0;
        if (!jsonObject.has(name))return 0;
        try {
            return jsonObject.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Sends a form-encoded name=params[0] body to a URL that also carries params[0] unencoded as
     * the uid query value, and returns the response lines, each ending in a newline. Any exception
     * inside the try yields "", which makes the JSONObject constructor in doInBackground throw and
     * end that run. params must hold at least one element.
     */
    private String postServer(String params[]) throws UnsupportedEncodingException {

        String data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8");
        MUrl ="https://server.example/uid.php?uid="+params[0]+"&json=true";
        BufferedReader reader = null;
        try {

            // Defined URL  where to send data
            URL url = new URL(MUrl);
            URLConnection conn = url.openConnection();
            // setDoOutput(true) must come before getOutputStream; on an HTTP connection it also
            // makes the request a POST.
            conn.setDoOutput(true);

            // Send data
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
            // Get the server response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (Exception ex) {
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
            }
        }
        return "";
    }

    /**
     * Starts a download for each model whose image URI and package name are present and non-empty,
     * unless a file named after the URI's last path segment already exists in the data directory,
     * so each image is fetched once and reused on later runs. Downloads are asynchronous, so this
     * returns before any of them finish.
     */
    private void saveImages(DataModel[] modelArray){
        if (modelArray==null)return;
        if (modelArray.length<1)return;
        for (DataModel dataModel : modelArray) {
            Uri uri = dataModel.getUrlImage();
            String packageName = dataModel.getPackageName();
            if (uri==null || packageName==null)continue;
            if (uri.getLastPathSegment().isEmpty() || packageName.isEmpty())continue;
            String imageName = mContext.getApplicationInfo().dataDir+"/"+uri.getLastPathSegment();
            File file = new File(imageName);
            if (!file.exists())
                downloadImage(uri.toString(), uri.getLastPathSegment());
            else
                Log.d(TAG, "File already exist, name: "+packageName);
        }

    }

    /**
     * Runs off the main thread. Returns the raw response text, or "" when the request failed; a
     * JSONException thrown after Settings is updated leaves the preferences unsaved.
     */
    @Override
    protected String doInBackground(String... params) {
        String text=null;
        try {
            text = postServer(params);
            JSONObject jSonObject = new JSONObject(text);
            Bundle bundle = new Bundle();
            int bannerNumber=jSonObject.getInt("bannerNumber");
            // Maps bannerNumber 1 to ADMOB, 7 to ALL_WITHOUT_AIR_BANNER, 8 to ALL, 9 to AIRPUSH
            // and any other number to ALL. The stored string is the constant's mName, so 7 gives
            // "INCORRECT", which ModeADType.getModeFromName maps back to ALL_WITHOUT_AIR_BANNER.
            String bannerMode = bannerNumber==1?Settings.ModeADType.ADMOB.getmName():bannerNumber==7?Settings.ModeADType.ALL_WITHOUT_AIR_BANNER.getmName():bannerNumber==8?Settings.ModeADType.ALL.getmName():bannerNumber==9?Settings.ModeADType.AIRPUSH.getmName():Settings.ModeADType.ALL.getmName();
            int USE_KEYWORD_ID = jSonObject.getInt("useKeyWord");
            String VALUE_USE_KEYWORD;
            // Only a useKeyWord of 1 counts as "yes"; 0, 2 or any other number stores "no".
            if (USE_KEYWORD_ID==1){
                VALUE_USE_KEYWORD="yes";
            }else {
                VALUE_USE_KEYWORD="no";
            }
            // Bundle keys match the Settings NAME_ constants so that initWithIntent finds them.
            // The int fields use getIntFromJson, so a missing key stores 0, which initWithIntent
            // treats as no change.
            bundle.putString("AD_MOB_ID",jSonObject.getString("idForUID"));
            bundle.putString("INTERESTICAL_ID",jSonObject.getString("interestital_id"));
            bundle.putInt("AIR_PUSH_ID",getIntFromJson(jSonObject,"airPushAppId"));
            bundle.putString("AIRPUSH_KEY",jSonObject.getString("airPushAppKey"));
            bundle.putInt("AIR_PUSH_PLAS",getIntFromJson(jSonObject,"airPushPlasId"));
            bundle.putString("AD_DEFAULT_TYPE",bannerMode);
            bundle.putInt("SYNC_TIME",getIntFromJson(jSonObject,"syncTime"));
            bundle.putInt("BANNER_SYNC_TIME",getIntFromJson(jSonObject,"bannerSyncTime"));
            bundle.putString("USE_KEYWORD",VALUE_USE_KEYWORD);
            bundle.putString("CUSTOM_KEYWORDS",jSonObject.getString("customKeywords"));
            bundle.putString("APP_BANNER_MODEL",jSonObject.getString("supported_app"));
            Settings.sharedInstance().initWithIntent(bundle);

            // Must follow initWithIntent because it reads the banner list that call just parsed;
            // when the new list came out empty, the previous list is checked again.
            saveImages(Settings.sharedInstance().APP_BANNER_MODEL);
            SharedPreferences sp = mContext.getSharedPreferences(mPackageName,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("AD_MOB_ID",jSonObject.getString("idForUID"));
            editor.putInt("AIR_PUSH_ID",getIntFromJson(jSonObject,"airPushAppId"));
            editor.putString("AIRPUSH_KEY",jSonObject.getString("airPushAppKey"));
            // Unlike the Bundle, these use getInt, so a missing airPushPlasId, syncTime or
            // bannerSyncTime throws here and the editor is never applied.
            editor.putInt("AIR_PUSH_PLAS",jSonObject.getInt("airPushPlasId"));
            editor.putString("AD_DEFAULT_TYPE",bannerMode);
            editor.putString("INTERESTICAL_ID",jSonObject.getString("interestital_id"));
            editor.putInt("SYNC_TIME",jSonObject.getInt("syncTime"));
            editor.putInt("BANNER_SYNC_TIME",jSonObject.getInt("bannerSyncTime"));
            editor.putString("USE_KEYWORD",VALUE_USE_KEYWORD);
            editor.putString("CUSTOM_KEYWORDS",jSonObject.getString("customKeywords"));
            editor.putString("APP_BANNER_MODEL",jSonObject.getString("supported_app"));
            editor.apply();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * The returned text is not used here; results reach the rest of the app only through Settings
     * and SharedPreferences.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
