/*
 * One callback that lets the caller resume once the ad step ends.
 */
package com.eltefen.codebhak.interfaces;

/**
 * Told when an interstitial is closed (or none could be shown).
 */
public interface CloseAdListener {
    void onAdClose();
}
