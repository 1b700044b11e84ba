/*
 * Maps a list of phrases to meaningId values. The constructor turns the list into one OR clause
 * against MeaningPhraseContact.CONTENT_URI, with one bound argument per phrase. run executes the
 * query on the calling thread and gives every meaningId string, in cursor order, to the callback
 * registered beforehand.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;

import java.util.ArrayList;
import java.util.List;

public class LoadMeaningId {

    private String TAG = "LoadMeaningId";
    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    private Activity mActivity;

    private OnMeaningIdCallBack mOnMeaningIdCallBack;

    public interface OnMeaningIdCallBack {
        void onMeaningIdCallback(List<String> list);
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public LoadMeaningId(Activity activity, List list) {
        mActivity = activity;
        mOnMeaningIdCallBack = null;
        projection = new String[]{"meaningId"};
        where = "`phraseA` = ? ";
        StringBuilder whereBuilder = new StringBuilder();
        // One argument per list element, each cast to String and kept in list order, so the i-th ?
        // binds the i-th phrase.
        selectionArgs = new String[list.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = (String) list.get(i);
            // Each pass adds one copy of the clause plus " OR "; for two phrases the text ends in
            // OR followed by a space, and cutting those three characters leaves `phraseA` = ?  OR
            // `phraseA` = ?  with both phrases bound in turn.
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

        uri = MeaningPhraseContact.CONTENT_URI;
    }

    public void run() {
        List<String> meaningIdList = new ArrayList<>();

        Cursor cursor = mActivity.getContentResolver().query(uri, projection, where, selectionArgs, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            meaningIdList.add(cursor.getString(cursor.getColumnIndex(projection[0])));
            cursor.moveToNext();
        }
        cursor.close();

        mOnMeaningIdCallBack.onMeaningIdCallback(meaningIdList);

    }

    public void setOnMeaningIdCallBack(OnMeaningIdCallBack meaningIdCallBack) {
        mOnMeaningIdCallBack = meaningIdCallBack;

    }
}
