/*
 * Fetches the textA values of the meanings behind one entry. The constructor appends the first
 * list element to MeaningContact.CONTENT_URI_G. run queries that URI with the provider's default
 * columns and reports every textA to the callback, which must be set first.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.data.meaning.MeaningContact;

import java.util.ArrayList;
import java.util.List;

public class LoadGrammarWord {

    private Uri uri;

    private Activity mActivity;

    private OnGrammarWordCallBack mOnGrammarWordCallBack;
    private static Thread mThread;

    public interface OnGrammarWordCallBack {
        void onGrammarWordCallback(List<String> list);
    }

    public LoadGrammarWord(Activity activity, List list) {
        mActivity = activity;
        mOnGrammarWordCallBack = null;
        uri = Uri.parse(MeaningContact.CONTENT_URI_G + "/" + Uri.parse((String) list.get(0)));

    }

    public void run() {
        List<String> textAList = new ArrayList<>();

        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The provider's default columns must include textA; otherwise getColumnIndex gives -1
            // and reading that column throws.
            textAList.add(cursor.getString(cursor.getColumnIndex("textA")));
            cursor.moveToNext();
        }
        cursor.close();

        mOnGrammarWordCallBack.onGrammarWordCallback(textAList);

    }

    public void setOnGrammarWordCallBack(OnGrammarWordCallBack grammarWordCallBack) {
        mOnGrammarWordCallBack = grammarWordCallBack;

    }
}
