/*
 * Holds the content URIs through which PhraseProvider serves the phrase table of each database.
 */
package com.eltefen.codebhak.data.phrase;

import android.net.Uri;

/**
 * The phrase table (id, phrase) of the main, translation and grammar databases.
 */
public final class PhraseContract {

    public static final Uri CONTENT_URI = Uri.parse("content://" + PhraseProvider.AUTHORITY + "/phrase");
    /**
     * Both child URIs match without an id and pass the caller's selection through unchanged.
     */
    public static final Uri CONTENT_URI_T = Uri.withAppendedPath(CONTENT_URI, "translation");
    public static final Uri CONTENT_URI_G = Uri.withAppendedPath(CONTENT_URI, "grammar");

    private PhraseContract() {}
}
