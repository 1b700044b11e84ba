/*
 * Stand-in for com.google.firebase.ml.vision.text.FirebaseVisionText (Firebase ML Kit, not served): the
 * recognised text, its lines joined by line breaks, without leading or trailing blank space.
 */
package com.google.firebase.ml.vision.text;

/**
 * No text blocks here, unlike ML Kit.
 */
public class FirebaseVisionText {
    private final String text;

    FirebaseVisionText(String text) {
        this.text = text.trim();
    }

    public String getText() {
        return text;
    }
}
