/*
 * Holds the content URIs through which PhraseProvider serves the meaning_phrase table; the class
 * cannot be instantiated.
 */
package com.eltefen.codebhak.data.meaning_phrase;

import android.net.Uri;

import com.eltefen.codebhak.data.phrase.PhraseProvider;

/**
 * The meaning_phrase table (phraseA, meaningId) of the main database; the grammar and index URIs
 * take "/" + the phrase id.
 */
public final class MeaningPhraseContact {

    public static final Uri CONTENT_URI = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/meaning_phrase");
    /**
     * PhraseProvider compares the appended segment with the phraseA column. For example,
     * CONTENT_URI_G + "/12" selects rows whose phraseA is 12.
     */
    public static final Uri CONTENT_URI_G = Uri.withAppendedPath(CONTENT_URI, "grammar");
    public static final Uri CONTENT_URI_I = Uri.withAppendedPath(CONTENT_URI, "index");

    private MeaningPhraseContact() {}
}
