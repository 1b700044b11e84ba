/*
 * The three outcomes of a fetch: a failure, a change of connection state, or the fetched text.
 */
package com.eltefen.codebhak.urlStream;

/**
 * Results of AsyncDataUrlStream, delivered on the thread that called execute.
 */
public interface AsyncDataUrlCallback {
    void onError(Exception exception);

    void onConnectionChanged(Boolean isConnected);

    void onEnd(String data);
}
