/*
 * The arguments follow View.onScrollChanged: the new horizontal and vertical offsets, then the
 * previous ones.
 */
package com.eltefen.codebhak.selector;

/**
 * Told of every scroll of an ObservableScrollView it was added to.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt);
}
