/* Stand-in for androidx.camera.core.FlashMode (CameraX 1.0.0-alpha06, not served). */
package androidx.camera.core;

/**
 * CameraX also has AUTO; this stub has only ON and OFF.
 */
public enum FlashMode { ON, OFF }
