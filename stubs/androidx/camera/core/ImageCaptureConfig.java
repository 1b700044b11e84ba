/* Stand-in for androidx.camera.core.ImageCaptureConfig (CameraX 1.0.0-alpha06, not served). */
package androidx.camera.core;

public final class ImageCaptureConfig {
    private ImageCaptureConfig() {
    }

    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(AspectRatio aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        /**
         * Every setter above ignores its argument, so this config holds nothing.
         */
        public ImageCaptureConfig build() {
            return new ImageCaptureConfig();
        }
    }
}
