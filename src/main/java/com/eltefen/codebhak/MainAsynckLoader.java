/*
 * Runs a content-provider query off the main thread and collects the requested columns of every
 * row into one flat list. It then runs loaders for translations, meaning words and grammar words,
 * and their callbacks store non-empty results in a sorted map. On the main thread the map is
 * rendered as a numbered HTML list under the looked-up word, or as a not-found notice. The result
 * goes to the launching activity, which must implement the nested callback interface. The map and
 * the first id are fields written in doInBackground and read in onPostExecute.
 */
package com.eltefen.codebhak;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.eltefen.codebhak.data.loader.LoadGrammarId;
import com.eltefen.codebhak.data.loader.LoadGrammarPhraseId;
import com.eltefen.codebhak.data.loader.LoadGrammarWord;
import com.eltefen.codebhak.data.loader.LoadMeaningId;
import com.eltefen.codebhak.data.loader.LoadMeaningWord;
import com.eltefen.codebhak.data.loader.LoadTranslation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class MainAsynckLoader extends AsyncTask {
    /**
     * Assigned only in onPostExecute, just before generateResult uses it. Because it is static,
     * every instance shares it.
     */
    private static MainAsynckLoaderCallBack callBackDataLoader;
    private Activity mActivity;
    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;
    private String[] mReturnedColumns;
    private String mSelectionWord;
    private TreeMap wordMap;
    /**
     * The TreeMap sorts these keys as strings, so the output lists meaning words ("Aparan") first,
     * then translations ("B"), then grammar ("C"), whatever order they were stored in.
     */
    private final String MAP_KEY_GRAMMAR = "C";
    private final String MAP_KEY_TRANSLATION = "B";
    private final String MAP_KEY_MEANING_WORD = "Aparan";
    private String currentID;

    public MainAsynckLoader(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder, String[] returnedColumns, Activity activity, String selectionWord) {
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mReturnedColumns = returnedColumns;
        mSelectionWord = selectionWord;
        mActivity = activity;
    }

    /**
     * Numbers the non-empty words of every entry in key order with one running counter. For
     * example, two meaning words and one translation come out as 1), 2) and 3).
     */
    private void generateResult(TreeMap map, String selectionWord, String id) {
        String result;
        String header = new StringBuilder().
                append("<h1>").append(selectionWord).append("</h1><br/>").toString();
        StringBuilder sb = new StringBuilder();
        List<String> words;
        int indexCount = 1;
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            words = (List<String>) map.get(key);
            // A null list ends the whole method, so in that case no callback is made.
            if (words == null) return;
            for (String word : words) {
                if (!word.isEmpty()) {
                    sb.append(indexCount).append(") ").append(word).append("<BR>");
                    indexCount++;
                }
            }
        }
        // An empty builder means no words were found, which also covers the empty map passed in
        // when doInBackground returned null.
        if (sb.length() == 0) {
            sb.append("<font color='red'>" + selectionWord + "</font> word not found");
        }
        result = header + sb.toString();
        callBackDataLoader.onDataMapWasLoaded(result, id, selectionWord);
    }

    /**
     * Builds a fresh map and runs three loader chains: translations for the ids, meaning ids
     * followed by their words, and grammar phrase ids followed by grammar ids and grammar words. A
     * later stage starts, and a map entry is stored, only when the list before it is non-empty, so
     * missing data just leaves its key out.
     */
    private void loadData(List<String> meaningIdList) {
        wordMap = new TreeMap();
        LoadTranslation loadTranslation = new LoadTranslation(mActivity, meaningIdList);
        loadTranslation.setTranslationCallBack(translationMap -> {
            if (translationMap.size() > 0) {
                wordMap.put(MAP_KEY_TRANSLATION, translationMap);
            }
        });
        loadTranslation.run();
        LoadMeaningId loadMeaningIdItem = new LoadMeaningId(mActivity, meaningIdList);
        loadMeaningIdItem.setOnMeaningIdCallBack(meaningIdNewList -> {
            if (meaningIdNewList.size() > 0) {
                LoadMeaningWord loadMeaningWord = new LoadMeaningWord(mActivity, meaningIdNewList);
                loadMeaningWord.setOnMeaningWordCallBack(meaningWordList -> {
                    if (meaningWordList.size() > 0) {
                        wordMap.put(MAP_KEY_MEANING_WORD, meaningWordList);
                    }
                });
                loadMeaningWord.run();
            }
        });
        loadMeaningIdItem.run();
        // The grammar chain starts from the looked-up word, not from the queried ids.
        LoadGrammarPhraseId loadGrammarPhraseId = new LoadGrammarPhraseId(mActivity, mSelectionWord);
        loadGrammarPhraseId.setOnGrammarPhraseIdCallBack(grammarPhraseIdList -> {
            if (grammarPhraseIdList.size() > 0) {
                LoadGrammarId loadGrammarId = new LoadGrammarId(mActivity, grammarPhraseIdList);
                loadGrammarId.setOnGrammarIdCallBack(grammarIdList -> {
                    if (grammarIdList.size() > 0) {
                        LoadGrammarWord loadGrammarWord = new LoadGrammarWord(mActivity, grammarIdList);
                        loadGrammarWord.setOnGrammarWordCallBack(grammarWordList -> {
                            if (grammarWordList.size() > 0) {
                                wordMap.put(MAP_KEY_GRAMMAR, grammarWordList);
                            }
                        });
                        loadGrammarWord.run();
                    }
                });
                loadGrammarId.run();
            }
        });
        loadGrammarPhraseId.run();
    }

    @Override
    protected List doInBackground(Object[] objects) {
        List<String> list = new ArrayList<>();
        if (mActivity.isFinishing()) return null;
        Cursor c = mActivity.getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
        if (c != null) {
            // On an empty cursor, moveToFirst leaves the position after the last row, so the loop
            // body never runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Values go in row by row and column by column. With two returned columns and
                // three rows, the list holds six entries in that order.
                for (String column : mReturnedColumns) {
                    list.add(c.getString(c.getColumnIndex(column)));
                }
                c.moveToNext();
            }
            c.close();
        }
        if (list.size() > 0) {
            // The first value becomes the id that is passed to the callback.
            currentID = list.get(0);
            loadData(list);
        } else {
            return null;
        }
        return list;
    }

    @Override
    protected void onCancelled(Object o) {
        super.onCancelled(o);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (mActivity == null) return;
        System.out.println(o);
        // The cast throws ClassCastException unless the activity implements
        // MainAsynckLoaderCallBack.
        callBackDataLoader = (MainAsynckLoaderCallBack) mActivity;
        TreeMap map;
        String selectionWord;
        String id;
        // A null result leads to an empty map and an empty id, which produces the not-found
        // message.
        if (o != null) {
            map = wordMap;
            selectionWord = mSelectionWord;
            id = currentID;
        } else {
            map = new TreeMap();
            selectionWord = mSelectionWord;
            id = "";
        }
        generateResult(map, selectionWord, id);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Receives the HTML text, the first queried value (empty when nothing was found) and the word
     * that was looked up.
     */
    public interface MainAsynckLoaderCallBack {

        void onDataMapWasLoaded(String output, String currentID, String selectionWord);
    }
}
