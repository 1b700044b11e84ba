/*
 * Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImage (Firebase ML Kit, not served):
 * the picture to read, kept as a java.awt image for Tesseract. fromMediaImage takes a JPEG
 * android.media.Image (what the camera stand-in gives) and turns it upright by the rotation given.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class FirebaseVisionImage {
    private final BufferedImage image;

    private FirebaseVisionImage(BufferedImage image) {
        this.image = image;
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        // Only JPEG planes are decoded here; ML Kit also takes YUV_420_888 images.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (rotation == FirebaseVisionImageMetadata.ROTATION_0) return new FirebaseVisionImage(picture);
        AffineTransform turn = AffineTransform.getQuadrantRotateInstance(rotation, picture.getWidth() / 2.0, picture.getHeight() / 2.0);
        // after a quarter turn the picture's corner moves: shift it back into view
        if (rotation % 2 == 1) {
            double shift = (picture.getWidth() - picture.getHeight()) / 2.0;
            turn.preConcatenate(AffineTransform.getTranslateInstance(-shift, shift));
        }
        return new FirebaseVisionImage(new AffineTransformOp(turn, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(picture, null));
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        return new FirebaseVisionImage(picture);
    }

    /** The picture for the recogniser stand-in (not a Firebase method). */
    public BufferedImage getBufferedImage() {
        return image;
    }
}
