/*
 * Stand-in for com.google.firebase.ml.vision.FirebaseVision (Firebase ML Kit, not served): the entry to
 * the on-device text recogniser, which here is Tesseract (tess4j with Debian's tesseract-ocr, English).
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {
    private static final FirebaseVision instance = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return new FirebaseVisionTextRecognizer();
    }
}
