/*
 * Stand-in for com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer (Firebase ML Kit, not
 * served): reads the image's text with Tesseract (tess4j 5.13.0, Debian's tesseract-ocr and
 * tesseract-ocr-eng, data in /usr/share/tesseract-ocr/5/tessdata) on a background thread and
 * answers through a play-services Task, whose listeners run on the main thread.
 */
package com.google.firebase.ml.vision.text;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

public class FirebaseVisionTextRecognizer {
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        TaskCompletionSource<FirebaseVisionText> result = new TaskCompletionSource<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                Tesseract tesseract = new Tesseract();
                tesseract.setDatapath("/usr/share/tesseract-ocr/5/tessdata");
                result.setResult(new FirebaseVisionText(tesseract.doOCR(image.getBufferedImage())));
            } catch (TesseractException e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }
}
