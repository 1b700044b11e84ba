/* Stand-in for androidx.camera.core.ImageProxy (CameraX 1.0.0-alpha06, not served): a captured image. */
package androidx.camera.core;

import android.media.Image;

/**
 * Only getImage; CameraX's ImageProxy also has close.
 */
public interface ImageProxy {
    Image getImage();
}
