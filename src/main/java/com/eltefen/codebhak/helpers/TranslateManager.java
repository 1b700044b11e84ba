/*
 * Sends a text to the public translation endpoint on a background thread, joins the per-sentence
 * translations from its JSON answer, and reports either the joined text or the exception's text
 * through the callback. The one shared instance holds no state, so concurrent calls run
 * independently of each other.
 */
package com.eltefen.codebhak.helpers;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TranslateManager {
    /**
     * Created eagerly with the class, so sharedInstance never returns null.
     */
    private static final TranslateManager translateManager = new TranslateManager();

    public static TranslateManager sharedInstance() {
        return translateManager;
    }

    /**
     * Translates text from languages[0] to languages[1] with Google's translation service. Both
     * callbacks run on the AsyncTask background thread, not the main thread.
     */
    public void translateText(String text, ArrayList<String> languages, TranslateInterface translateInterface) {
        AsyncTask.execute(() -> {
            try {
                // languages needs at least two codes, the source at index 0 and the target at
                // index 1; the text is URL-encoded as UTF-8, so spaces and non-ASCII letters keep
                // their meaning in the query.
                URL url = new URL("https://translate.googleapis.com/translate_a/single?client=gtx&sl=" + languages.get(0)
                        + "&tl=" + languages.get(1) + "&dt=t&q=" + URLEncoder.encode(text, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                StringBuilder answer = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    String line;
                    // readLine drops line breaks, which JSON doesn't need between its tokens.
                    while ((line = reader.readLine()) != null) {
                        answer.append(line);
                    }
                }
                // The answer is [[["<translation>","<text>",...], ...], ..., "<source language>"]: one
                // entry per sentence, whose first string is its translation.
                JSONArray sentences = new JSONArray(answer.toString()).getJSONArray(0);
                StringBuilder translation = new StringBuilder();
                // Two sentence entries whose first strings are "Good day. " and "Thanks." give
                // "Good day. Thanks."; nothing is put between the pieces.
                for (int i = 0; i < sentences.length(); i++) {
                    translation.append(sentences.getJSONArray(i).getString(0));
                }
                translateInterface.onFinish(translation.toString());
            } catch (IOException | JSONException e) {
                translateInterface.onError(e.toString());
            }
        });
    }

    public interface TranslateInterface {
        void onFinish(String translate);

        void onError(String error);
    }
}
