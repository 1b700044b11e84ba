/* Stand-in for androidx.camera.core.PreviewConfig (CameraX 1.0.0-alpha06, not served). */
package androidx.camera.core;

public final class PreviewConfig {
    private PreviewConfig() {
    }

    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        /**
         * The setters ignore their arguments, so this config holds nothing.
         */
        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
