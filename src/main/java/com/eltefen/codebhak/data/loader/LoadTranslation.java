/*
 * Resolves phrase ids to their phrase text through PhraseContract.CONTENT_URI_T. The constructor
 * builds a single OR clause with one bound id per list element. run queries on the calling thread
 * and hands every phrase, in cursor order, to the callback set by setTranslationCallBack.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.phrase.PhraseContract;

import java.util.ArrayList;
import java.util.List;

public class LoadTranslation {

    private String TAG = "LoadMeaningId";

    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    private Activity mActivity;

    private OnTranslationCallBack mOnTranslationCallBack;
    private static Thread mThread;

    public interface OnTranslationCallBack {
        void onTranslationCallback(List<String> list);
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public LoadTranslation(Activity activity, List list) {
        mActivity = activity;
        mOnTranslationCallBack = null;
        projection = new String[]{"phrase"};
        where = "`id` = ? ";
        StringBuilder whereBuilder = new StringBuilder();
        // The list must hold Strings; each one becomes a bound argument and is matched to its ? in
        // list order.
        selectionArgs = new String[list.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = (String) list.get(i);
            // A duplicate id still matches its row only once, because the OR clause selects rows
            // rather than producing one row per id.
            whereBuilder.append(where + " OR ");
        }
        where = whereBuilder.toString();

        // drop the trailing "OR "; an empty list has none, and then no row matches
        try {
            where = where.substring(0, where.length() - 3);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            where = "1 = 0";
        }

        uri = PhraseContract.CONTENT_URI_T;
    }

    public void run() {
        List<String> phraseList = new ArrayList<>();

        // No sort order is given, so the phrases come back in the order the provider returns them,
        // not necessarily in the order of the ids passed in.
        Cursor cursor = mActivity.getContentResolver().query(uri, projection, where, selectionArgs, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            phraseList.add(cursor.getString(cursor.getColumnIndex(projection[0])));
            cursor.moveToNext();
        }
        cursor.close();

        mOnTranslationCallBack.onTranslationCallback(phraseList);

    }

    public void setTranslationCallBack(OnTranslationCallBack translationCallback) {
        mOnTranslationCallBack = translationCallback;

    }
}
