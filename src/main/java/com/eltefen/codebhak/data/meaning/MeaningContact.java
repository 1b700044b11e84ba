/*
 * Holds the content URIs through which PhraseProvider serves the meaning table; the class cannot
 * be instantiated.
 */
package com.eltefen.codebhak.data.meaning;

import android.net.Uri;

import com.eltefen.codebhak.data.phrase.PhraseProvider;

/**
 * The meaning table (id, textA) of the main database; the grammar and index URIs take "/" + id.
 */
public final class MeaningContact {

    public static final Uri CONTENT_URI = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/meaning");
    /**
     * The grammar and index URIs match in PhraseProvider only with a numeric id appended. On their
     * own they match nothing, and the query throws.
     */
    public static final Uri CONTENT_URI_G = Uri.withAppendedPath(CONTENT_URI, "grammar");
    public static final Uri CONTENT_URI_I = Uri.withAppendedPath(CONTENT_URI, "index");

    private MeaningContact() {}
}
