/* Stand-in for androidx.camera.core.UseCase (CameraX 1.0.0-alpha06, not served): what CameraX binds. */
package androidx.camera.core;

public abstract class UseCase {
}
