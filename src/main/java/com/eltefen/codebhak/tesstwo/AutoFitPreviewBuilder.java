/*
 * Creates a CameraX Preview from the config and, on every output update, gives the new surface to
 * the TextureView and rotates it upright.
 */
package com.eltefen.codebhak.tesstwo;

import android.graphics.Matrix;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;

/**
 * Builds the camera preview use case and shows its output in the given TextureView, turned back by
 * the output's rotation so that the picture stands upright in the view.
 */
public class AutoFitPreviewBuilder {

    public static Preview build(PreviewConfig config, TextureView viewFinder) {
        Preview preview = new Preview(config);
        preview.setOnPreviewOutputUpdateListener(output -> {
            // A TextureView takes a new SurfaceTexture only when it is attached again.
            ViewGroup parent = (ViewGroup) viewFinder.getParent();
            int index = parent.indexOfChild(viewFinder);
            parent.removeView(viewFinder);
            // Reinserting at the old index keeps the sibling order, so the layout stays the same.
            parent.addView(viewFinder, index);
            viewFinder.setSurfaceTexture(output.getSurfaceTexture());

            Matrix matrix = new Matrix();
            // Rotating by the negative output angle around the view's centre undoes that angle: an
            // output at 90 degrees gets a -90 degree transform.
            matrix.postRotate(-output.getRotationDegrees(), viewFinder.getWidth() / 2f, viewFinder.getHeight() / 2f);
            viewFinder.setTransform(matrix);
        });
        return preview;
    }
}
