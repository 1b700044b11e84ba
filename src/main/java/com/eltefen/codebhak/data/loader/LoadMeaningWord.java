/*
 * Looks up the textA text for a list of meaning ids against MeaningContact.CONTENT_URI. The
 * constructor builds one OR clause with a bound argument for each id. run queries with the sort
 * text id limit 3 and collects the rows for the callback, which must be set beforehand.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.meaning.MeaningContact;

import java.util.ArrayList;
import java.util.List;

public class LoadMeaningWord {

    private String TAG = "LoadMeaningId";

    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    private Activity mActivity;

    private OnMeaningWordCallBack mOnMeaningWordCallBack;

    public interface OnMeaningWordCallBack {
        void onMeaningWordCallback(List<String> list);
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public LoadMeaningWord(Activity activity, List list) {
        mActivity = activity;
        // Until setOnMeaningWordCallBack is called, run has nowhere to deliver its result.
        mOnMeaningWordCallBack = null;
        projection = new String[]{"textA"};
        where = "`id` = ? ";
        StringBuilder whereBuilder = new StringBuilder();
        // Arguments follow list order; the ids 1 and 5 yield `id` = ?  OR `id` = ?  with 1 and 5
        // bound in turn.
        selectionArgs = new String[list.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = (String) list.get(i);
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

        uri = MeaningContact.CONTENT_URI;
    }

    public void run() {
        List<String> textAList = new ArrayList<>();

        Cursor cursor = mActivity.getContentResolver().query(uri, projection, where, selectionArgs, " id limit 3");
        cursor.moveToFirst();
        // Every returned row is read, so the callback gets up to three textA values in id order.
        while (!cursor.isAfterLast()) {
            textAList.add(cursor.getString(cursor.getColumnIndex(projection[0])));
            cursor.moveToNext();
        }
        cursor.close();

        // The callback runs on the same thread that called run, after the cursor is closed.
        mOnMeaningWordCallBack.onMeaningWordCallback(textAList);

    }

    public void setOnMeaningWordCallBack(OnMeaningWordCallBack meaningWordCallBack) {
        mOnMeaningWordCallBack = meaningWordCallBack;

    }
}
