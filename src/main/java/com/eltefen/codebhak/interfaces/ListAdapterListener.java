/*
 * Each event carries the row's adapter position; a tap adds its phrase.
 */
package com.eltefen.codebhak.interfaces;

/**
 * Events of a word list adapter.
 */
public interface ListAdapterListener {
    void onStartLoadRow(Integer position);

    void onClick(String phrase, Integer position);
}
