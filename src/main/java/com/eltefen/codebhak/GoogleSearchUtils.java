/*
 * Runs an image search for one word over HTTP and passes the result links back on the activity's
 * UI thread. A SearchBuilder collects the activity and the query, build creates a request object,
 * and enqueue sends the call on OkHttp's background threads. The response is parsed there. Then
 * one Callback method is posted to the UI thread: onResponse with a possibly empty list, or
 * onFailure with an IOException.
 */
package com.eltefen.codebhak;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the image search service for pictures of a word and hands back their URLs. The callbacks
 * run on the activity's UI thread.
 */
public class GoogleSearchUtils {
    private static final String SEARCH_URL = "https://www.googleapis.com/customsearch/v1";
    /**
     * One client is shared by every search, so connections and threads are pooled across
     * instances.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Activity mActivity;
    private final String mQuery;

    private GoogleSearchUtils(Activity activity, String query) {
        mActivity = activity;
        mQuery = query;
    }

    public void enqueue(Callback callback) {
        HttpUrl url = HttpUrl.get(SEARCH_URL).newBuilder()
                .addQueryParameter("q", mQuery)
                .addQueryParameter("searchType", "image")
                .build();
        // enqueue returns at once, and the methods below run on an OkHttp worker thread. That is
        // why every result is handed to runOnUiThread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<String> urls = new ArrayList<>();
                // try-with-resources closes the response on every path, including a non-2xx status
                // and a parse error.
                try (Response r = response) {
                    // A non-2xx status becomes an IOException, so it reaches onFailure through the
                    // same catch as network and parse errors.
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    // No "items" at all means no picture was found.
                    JSONArray items = new JSONObject(r.body().string()).optJSONArray("items");
                    // The null check sits in the loop condition, so a missing items array gives an
                    // empty list. For example, a body of {} yields onResponse with zero links
                    // rather than a failure.
                    for (int i = 0; items != null && i < items.length(); i++) {
                        // getString throws JSONException when an item has no link, and that fails
                        // the whole search rather than skipping the item.
                        urls.add(items.getJSONObject(i).getString("link"));
                    }
                } catch (IOException | JSONException e) {
                    // Callback.onFailure takes only IOException, so a JSONException is wrapped.
                    // The new local is also effectively final, which the lambda needs.
                    IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                    mActivity.runOnUiThread(() -> callback.onFailure(call, error));
                    // The return keeps the success callback below from also being posted after a
                    // failure.
                    return;
                }
                mActivity.runOnUiThread(() -> callback.onResponse(call, urls));
            }
        });
    }

    public interface Callback {
        void onFailure(Call call, IOException e);

        /**
         * urls is a raw List. The list built in enqueue holds String links in result order.
         */
        void onResponse(Call call, List urls);
    }

    public static class SearchBuilder {
        private final Activity mActivity;
        private String mQuery;

        private SearchBuilder(Activity activity) {
            mActivity = activity;
        }

        /**
         * Usage: newBuilder(activity).query(word).build().enqueue(callback).
         */
        public static SearchBuilder newBuilder(Activity activity) {
            return new SearchBuilder(activity);
        }

        public SearchBuilder query(String query) {
            mQuery = query;
            return this;
        }

        public GoogleSearchUtils build() {
            return new GoogleSearchUtils(mActivity, mQuery);
        }
    }
}
