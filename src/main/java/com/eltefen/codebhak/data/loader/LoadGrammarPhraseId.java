/*
 * Finds the ids of phrases whose text equals a given phrase. The constructor fixes a one-column
 * query against PhraseContract.CONTENT_URI_G. run executes that query synchronously and passes the
 * ids, in cursor order, to the callback, which must be set through setOnGrammarPhraseIdCallBack
 * before run.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.data.phrase.PhraseContract;

import java.util.ArrayList;
import java.util.List;

public class LoadGrammarPhraseId {

    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    private Activity mActivity;

    private OnGrammarPhraseIdCallBack mOnGrammarPhraseIdCallBack;
    private static Thread mThread;

    public interface OnGrammarPhraseIdCallBack {
        void onGrammarPhraseIdCallback(List<String> list);
    }

    public LoadGrammarPhraseId(Activity activity, String phrase) {
        mActivity = activity;
        mOnGrammarPhraseIdCallBack = null;
        projection = new String[]{"id"};
        where = "`phrase` = ? ";
        // phrase is bound to the placeholder rather than spliced into the SQL, so quotes inside it
        // cannot change the clause.
        selectionArgs = new String[]{phrase};
        uri = PhraseContract.CONTENT_URI_G;
    }

    public void run() {
        List<String> phraseIdList = new ArrayList<>();

        Cursor cursor = mActivity.getContentResolver().query(uri, projection, where, selectionArgs, null);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // the callback receives an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Reads the column by the name held in projection, so renaming one means renaming the
            // other.
            phraseIdList.add(cursor.getString(cursor.getColumnIndex(projection[0])));
            cursor.moveToNext();
        }
        cursor.close();

        mOnGrammarPhraseIdCallBack.onGrammarPhraseIdCallback(phraseIdList);

    }

    public void setOnGrammarPhraseIdCallBack(OnGrammarPhraseIdCallBack grammarPhraseIdCallBack) {
        mOnGrammarPhraseIdCallBack = grammarPhraseIdCallBack;

    }
}
