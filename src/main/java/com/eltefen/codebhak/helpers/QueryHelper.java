/*
 * Fetches the browse list window for a typed text: up to 100 phrases at or after it, compared and
 * sorted without regard to case.
 */
package com.eltefen.codebhak.helpers;

import android.app.Activity;
import android.database.Cursor;

import com.eltefen.codebhak.data.phrase.PhraseContract;

public class QueryHelper {

    /**
     * The words of the current direction from the given text on, in alphabetical order, with the
     * columns phrase and _id: the browse list around the word.
     */
    public static Cursor getCoursorFromQuery(Activity activity, String text) {
        // Ids are aliased to _id, the column Android cursor adapters require; the limit rides on
        // the sort string because this query call has no limit argument.
        return activity.getContentResolver().query(PhraseContract.CONTENT_URI,
                new String[]{"id AS _id", "phrase"}, "phrase >= ? COLLATE NOCASE",
                new String[]{text}, "phrase COLLATE NOCASE LIMIT 100");
    }
}
