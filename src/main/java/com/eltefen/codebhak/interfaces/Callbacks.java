/*
 * Lets list screens pass a chosen word upward and ask the host for image detection or the drawer.
 */
package com.eltefen.codebhak.interfaces;

/**
 * Implemented by the activity that hosts the word lists: a tapped word is handed on to it.
 */
public interface Callbacks {
    void onItemSelected(String fragment, Integer wordbookId, String phrase, String specialTranslation);

    void startImageDetection();

    void openNavigationDrawer();
}
