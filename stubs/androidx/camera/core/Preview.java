/*
 * Stand-in for androidx.camera.core.Preview (CameraX 1.0.0-alpha06, not served): the camera's live
 * picture. There is no camera stream here, so no output ever reaches the listener: the preview shows
 * nothing.
 */
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {
    /**
     * The config is ignored.
     */
    public Preview(PreviewConfig config) {
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public abstract static class PreviewOutput {
        public abstract SurfaceTexture getSurfaceTexture();

        public abstract int getRotationDegrees();
    }
}
