/*
 * Stand-in for androidx.camera.core.CameraX (CameraX 1.0.0-alpha06, not served): binding the use cases
 * to a lifecycle. The camera device here is ImageCapture's picture file; the preview shows nothing.
 */
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    private CameraX() {
    }

    /**
     * Opens no camera, unlike CameraX.
     */
    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
    }

    public enum LensFacing { BACK }
}
