/*
 * Looks up the meaningId values linked to one grammar entry. The constructor builds a URI under
 * MeaningPhraseContact.CONTENT_URI_G from the first list element. run then queries that URI on the
 * calling thread and passes every meaningId to the callback, which must be set before run.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;

import java.util.ArrayList;
import java.util.List;

public class LoadGrammarId {

    private Uri uri;

    private Activity mActivity;

    private OnGrammarIdCallBack mOnGrammarIdCallBack;
    private static Thread mThread;

    public interface OnGrammarIdCallBack {
        void onGrammarIdCallback(List<String> list);
    }

    public LoadGrammarId(Activity activity, List list) {
        mActivity = activity;
        mOnGrammarIdCallBack = null;
        // Only list.get(0) is used, and it must be a String; an empty list throws here. For "12"
        // the URI is CONTENT_URI_G followed by /12.
        uri = Uri.parse(MeaningPhraseContact.CONTENT_URI_G + "/" + Uri.parse((String) list.get(0)));

    }

    public void run() {
        List<String> meaningIdList = new ArrayList<>();

        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            meaningIdList.add(cursor.getString(cursor.getColumnIndex("meaningId")));
            cursor.moveToNext();
        }
        cursor.close();

        mOnGrammarIdCallBack.onGrammarIdCallback(meaningIdList);

    }

    public void setOnGrammarIdCallBack(OnGrammarIdCallBack grammarIdCallBack) {
        mOnGrammarIdCallBack = grammarIdCallBack;

    }
}
