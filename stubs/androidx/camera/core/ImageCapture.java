/*
 * Stand-in for androidx.camera.core.ImageCapture (CameraX 1.0.0-alpha06, not served): the camera
 * device taking a picture. The picture in front of the camera is the JPEG file that the system
 * property camera.picture names (default stubs/camera/picture.jpg, two lines of English text);
 * takePicture reads it on the given executor and hands the listener an ImageProxy whose JPEG
 * android.media.Image carries its bytes, upright (rotation 0), or calls onError when it cannot be read.
 */
package androidx.camera.core;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    private FlashMode flashMode = FlashMode.OFF;

    /**
     * The config is ignored: lens, capture mode, aspect ratio and target rotation change nothing
     * here, while CameraX applies them to the capture.
     */
    public ImageCapture(ImageCaptureConfig config) {
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * The mode is only stored and no flash fires, whereas CameraX uses it when the picture is
     * taken.
     */
    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void takePicture(Executor executor, OnImageCapturedListener listener) {
        executor.execute(() -> {
            byte[] jpeg;
            try {
                jpeg = Files.readAllBytes(Paths.get(System.getProperty("camera.picture", "stubs/camera/picture.jpg")));
            } catch (IOException e) {
                listener.onError(ImageCaptureError.FILE_IO_ERROR, e.toString(), e);
                return;
            }
            Image image = new JpegImage(jpeg);
            listener.onCaptureSuccess(() -> image, 0);
        });
    }

    public enum CaptureMode { MIN_LATENCY }

    public enum ImageCaptureError { FILE_IO_ERROR }

    public abstract static class OnImageCapturedListener {
        public void onCaptureSuccess(ImageProxy image, int rotationDegrees) {
        }

        public void onError(ImageCaptureError imageCaptureError, String message, Throwable cause) {
        }
    }

    /** A JPEG image: one plane holding the file's bytes. */
    private static final class JpegImage extends Image {
        private final ByteBuffer buffer;
        private final BitmapFactory.Options size = new BitmapFactory.Options();
        private final long timestamp = System.nanoTime();

        JpegImage(byte[] jpeg) {
            buffer = ByteBuffer.wrap(jpeg);
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return size.outWidth;
        }

        @Override
        public int getHeight() {
            return size.outHeight;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer.duplicate();
                }
            }};
        }

        /**
         * close frees nothing and the image stays readable, unlike android.media.Image, whose
         * methods throw once it is closed.
         */
        @Override
        public void close() {
        }
    }
}
