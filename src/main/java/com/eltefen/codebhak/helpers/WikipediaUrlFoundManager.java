/*
 * Looks up a Wikipedia article address for a piece of text through the opensearch API, off the
 * calling thread, and hands the result to an OnFinish callback. findPageUrl encodes the text and
 * builds the query for English Wikipedia or for the configured language. It fetches the reply with
 * dataFromUrl and readStream, then parses the JSON reply. Every caller shares the single instance
 * from sharedInstance.
 */
package com.eltefen.codebhak.helpers;

import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.ModeLanguage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class WikipediaUrlFoundManager {
    private static final WikipediaUrlFoundManager wikipediaUrlFoundManager = new WikipediaUrlFoundManager();

    /**
     * Returns null when vUrl cannot be parsed as a URL. Returns an empty string when the request
     * fails or the API level is below KitKat. Otherwise returns the whole response body. The
     * connection is disconnected in finally on every path.
     */
    private String dataFromUrl(String vUrl) {

        String answer = "";
        URL url = null;
        try {
            url = new URL(vUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) return null;

        HttpURLConnection tHttpURLConnection = null;
        try {
            // Open the connection to the Wikipedia API
            tHttpURLConnection = (HttpURLConnection) url.openConnection();
            tHttpURLConnection.setRequestProperty("User-Agent","Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");

            // readStream requires KitKat, so on older devices answer stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                answer = readStream(tHttpURLConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tHttpURLConnection != null)
                tHttpURLConnection.disconnect();
        }
        return answer;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String readStream(InputStream vInputStream) {

        // Every line, the last one included, gets the platform line separator appended. An
        // IOException stops reading and returns what was read up to that point.
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(vInputStream))) {
            String tNextLine;
            while ((tNextLine = reader.readLine()) != null) {
                stringBuilder.append(tNextLine).append(lineSeparator);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static WikipediaUrlFoundManager sharedInstance() {
        return wikipediaUrlFoundManager;
    }

    public void findPageUrl(String text, OnFinish onFinish) {
        // The work runs on AsyncTask's shared background executor, so onFinish and onError are
        // called on that thread, not on the main thread.
        AsyncTask.execute(() -> {
            String encodedText = text;
            try {
                // If encoding fails, the raw text is placed in the query unchanged.
                encodedText = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url;
            // MODE_MAIN_TO_ANOTHER always searches en.wikipedia.org. Every other mode uses
            // LANGUAGE_CODE as the subdomain.
            if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER) {
                url = "https://en.wikipedia.org/w/api.php?action=opensearch&search=";
            } else {
                url = "https://" + Settings.sharedInstance().LANGUAGE_CODE + ".wikipedia.org/w/api.php?action=opensearch&search=";
            }

            String searchUrl = url + encodedText + "&limit=1&namespace=0&format=json";
            String answer = dataFromUrl(searchUrl);

            try {
                JSONArray urlJsonArray = new JSONArray(answer);
                if (urlJsonArray.length() <= 0) {
                    onFinish.onError();
                    return;

                }

                // If the last element is not an array, getJSONArray throws and the catch reports
                // onError.
                JSONArray pageUrls = urlJsonArray.getJSONArray((urlJsonArray.length() - 1));
                if (pageUrls.length() > 0) {
                    onFinish.onFinish((String) pageUrls.get(0));
                    return;
                }

                onFinish.onError();
            } catch (JSONException e) {
                e.printStackTrace();
                onFinish.onError();
            }
        });
    }

    /**
     * onFinish receives the first result URL. onError reports an empty reply, an empty URL list or
     * JSON that cannot be parsed.
     */
    public interface OnFinish {
        public void onFinish(String url);

        void onError();
    }
}
