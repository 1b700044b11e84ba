/*
 * Shows a live camera preview on a SurfaceView and sizes it to the available space. The
 * constructor picks the camera id, makes sure the data directory exists and starts an AsyncTask
 * that opens the camera off the main thread. When the task finishes, it stores the camera and its
 * supported sizes, registers this view for surface callbacks and notifies the preview listener.
 * surfaceCreated attaches the preview display and sorts the preview sizes. surfaceChanged then
 * chooses a preview size that some picture size matches in aspect ratio, resizes the layout and,
 * once the size fits, sets orientation, sizes and focus mode and starts the preview.
 */
package com.eltefen.codebhak.tesstwo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltefen.codebhak.activities.CameraPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Holds the angle most recently passed to setDisplayOrientation by configureCameraParameters.
     */
    public int surfaceRotation = 0;
    public SurfaceHolder mHolder;
    protected Camera camera;
    protected Activity activity;
    protected Size previewSize;
    protected List previewSizes;
    protected List pictureSizes;
    protected List supportedPreviewSizes;
    protected Size pictureSize;
    protected Size fallbackPreviewSize;
    /**
     * Set when the last surface change resized the layout. The surface change that the resize
     * triggers then skips size selection and goes straight to configuring the camera.
     */
    protected boolean surfaceLayoutAdjusted = false;
    /**
     * While negative, adjustSurfaceLayoutSize leaves the layout margins unchanged.
     */
    private int mCenterPosX = -1;
    private int mCenterPosY;
    private CameraPreview.LayoutMode mLayoutMode;
    private Bitmap background;
    private OnSurfaceReadyListener mOnSurfaceReadyListener;
    OnPreviewReadyListener mOnPreviewReadyListener;
    int mCameraId;

    public CameraPreview(Activity activity, int id, LayoutMode layoutMode) {
        super(activity);
        this.activity = activity;
        this.mLayoutMode = layoutMode;
        // An id beyond the number of cameras falls back to camera 0; for example, id 1 on a
        // one-camera device gives 0.
        if (Camera.getNumberOfCameras() > id) {
            this.mCameraId = id;
        } else {
            this.mCameraId = 0;  // default camera.
        }
        File dir = new File(CameraPreviewActivity.DATA_PATH);
        if (!dir.exists()) {
            // mkdir makes only the last path element, so its parent must already exist.
            dir.mkdir();
        }
        // The camera opens asynchronously, so camera stays null until the task's onPostExecute
        // stores it.
        CreateCameraPreviewTask createCameraPreviewTask = new CreateCameraPreviewTask(this, this.activity);
        createCameraPreviewTask.execute();
    }

    /**
     * With this constructor no camera is opened and no surface callbacks are added.
     */
    public CameraPreview(Context context) {
        super(context);
    }

    private void doSurfaceChanged(int width, int height) {
        if (camera == null) {
            return;
        }

        // The preview is stopped before parameters are read and changed, and restarted only after
        // they are applied.
        camera.stopPreview();

        Camera.Parameters cameraParams = camera.getParameters();
        boolean isPortrait = isPortrait();


        if (!surfaceLayoutAdjusted) {
            Size previewSize = determinePreviewSize();

            Size pictureSize = determinePictureSize(previewSize);

            this.previewSize = previewSize;
            this.pictureSize = pictureSize;

            // Note, if layout size is adjusted, we will be re-called by system.
            surfaceLayoutAdjusted = adjustSurfaceLayoutSize(previewSize, isPortrait, width, height);
            if (surfaceLayoutAdjusted) {
                return;
            }
        }

        configureCameraParameters(cameraParams);
        // Reset so that the next surface change, for example after a rotation, chooses sizes
        // again.
        surfaceLayoutAdjusted = false;

        try {
            camera.startPreview();

            if (mOnSurfaceReadyListener != null) {
                mOnSurfaceReadyListener.onSurfaceReady(width, height);
            }
        } catch (Exception e) {
            // A failure to start is shown as a toast instead of being thrown, and the
            // surface-ready listener is then not called.
            Toast.makeText(activity, "Failed to start preview: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects picture sizes whose width/height ratio exactly equals cameraRatio and whose width
     * is at most maxPictureSize. While none match, the limit rises by durationPictureSize each
     * pass until it reaches extremumPictureSize. Returns the widest match, the later one on equal
     * widths, or null. For example, with ratio 4/3, limit 1000 and sizes 1280x960 and 640x480, it
     * returns 640x480 on the first pass.
     */
    private Size getRequiredRatio(float cameraRatio, int maxPictureSize) {
        int pictureWidth = 0;
        Size returnSize = null;
        List<Size> requiredSizesList = new ArrayList<Size>();
        boolean searching = true;
        while (searching) {
            //Get only the sizes satisfying the ratio requirement
            for (Size size : (List<Size>) pictureSizes) {
                float ratio = (float) size.width / size.height;
                if ((ratio == cameraRatio) && (size.width <= maxPictureSize))
                    requiredSizesList.add(size);
            }

            if (requiredSizesList.size() == 0) {
                maxPictureSize += CameraPreviewActivity.durationPictureSize;
            } else searching = false;

            if (maxPictureSize >= CameraPreviewActivity.extremumPictureSize) {
                searching = false;
            }
        }

        if (requiredSizesList.size() > 0) {
            for (Size size : requiredSizesList) {
                if (pictureWidth <= size.width) {
                    returnSize = size;
                    pictureWidth = size.width;
                }
            }
        }
        return returnSize;
    }

    /**
     * Compares by exact string equality against the modes the camera reports.
     */
    private boolean isDeviceSupportFocusMode(Camera.Parameters cameraParams, String mode) {
        List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
        for (String supportedMode : supportedFocusModes) {
            if (supportedMode.equals(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales the preview size by a single factor, so its aspect ratio is kept; in portrait the
     * preview's width and height are swapped. FitToParent takes the smaller factor, so both sides
     * fit; any other mode takes the larger one. For example, a 1280x720 preview in portrait with
     * 1080x1920 available gives factors 1.5 and 1.5, so the layout becomes 1080x1920. Returns true
     * only when that size differs from the current one and new layout params were set.
     */
    protected boolean adjustSurfaceLayoutSize(Size previewSize, boolean portrait, int availableWidth, int availableHeight) {
        float tmpLayoutHeight, tmpLayoutWidth;
        if (portrait) {
            tmpLayoutHeight = previewSize.width;
            tmpLayoutWidth = previewSize.height;
        } else {
            tmpLayoutHeight = previewSize.height;
            tmpLayoutWidth = previewSize.width;
        }

        float factH, factW, fact;
        factH = availableHeight / tmpLayoutHeight;
        factW = availableWidth / tmpLayoutWidth;

        if (mLayoutMode == LayoutMode.FitToParent) {
            fact = factH < factW ? factH : factW;
        } else {
            fact = factH < factW ? factW : factH;
        }
        // The cast needs this view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

        int layoutHeight = (int) (tmpLayoutHeight * fact);
        int layoutWidth = (int) (tmpLayoutWidth * fact);

        boolean retVal;
        if (layoutWidth != getWidth() || layoutHeight != getHeight()) {
            layoutParams.height = layoutHeight;
            layoutParams.width = layoutWidth;
            if (mCenterPosX >= 0) {
                layoutParams.topMargin = mCenterPosY - layoutHeight / 2;
                layoutParams.leftMargin = mCenterPosX - layoutWidth / 2;
            }

            this.setLayoutParams(layoutParams);
            retVal = true;
        } else {
            retVal = false;
        }

        return retVal;
    }

    protected void configureCameraParameters(Camera.Parameters cameraParams) {
        int angle;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // The angle works out to (90 - display rotation in degrees) mod 360; for example,
        // ROTATION_180 gives -90, which becomes 270.
        switch (display.getRotation()) {
            case Surface.ROTATION_0: // This is display orientation
                angle = 90; // This is camera orientation
                break;
            case Surface.ROTATION_90:
                angle = 0;
                break;
            case Surface.ROTATION_180:
                angle = 270;
                break;
            case Surface.ROTATION_270:
                angle = 180;
                break;
            default:
                angle = 90;
                break;
        }

        camera.setDisplayOrientation(angle);
        surfaceRotation = angle;

        cameraParams.setPreviewSize(previewSize.width, previewSize.height);
        // With the fallback preview size no picture size may share its ratio: the camera then keeps
        // its own picture size.
        if (pictureSize != null) cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
        // Focus mode preference is continuous picture, then fixed, then auto. When none is
        // supported, the camera's current mode is kept.
        if (isDeviceSupportFocusMode(cameraParams, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (isDeviceSupportFocusMode(cameraParams, Camera.Parameters.FOCUS_MODE_FIXED)) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        } else if (isDeviceSupportFocusMode(cameraParams, Camera.Parameters.FOCUS_MODE_AUTO)) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        camera.setParameters(cameraParams);
    }

    /**
     * Uses the preview's exact aspect ratio, so the returned picture size has the same shape as
     * the preview, or is null when none is found.
     */
    protected Size determinePictureSize(Size previewSize) {
        Size retSize = null;

        int maxPictureSize = CameraPreviewActivity.maxPictureSize;

        if (maxPictureSize == 0) {
            maxPictureSize = 0;
        }
        float cameraRatio = (float) previewSize.width / previewSize.height;
        retSize = getRequiredRatio(cameraRatio, maxPictureSize);

        return retSize;
    }

    /**
     * Picks the first preview size, in the widest-first order set by surfaceCreated, for which a
     * picture size with the same ratio exists. When none has one, it falls back to the narrowest
     * size, stored by surfaceCreated.
     */
    protected Size determinePreviewSize() {

        // Resolution
        List<Size> supportedPreviewResolutions = previewSizes;
        Size retSize = null;
        boolean recoverySize = true;
        for (int i = 0; i < supportedPreviewResolutions.size(); i++) {

            float previewRatio;
            previewRatio = (float) supportedPreviewResolutions.get(i).width / supportedPreviewResolutions.get(i).height;
            int maxPictureSize = CameraPreviewActivity.maxPictureSize;
            if (maxPictureSize == 0) {
                maxPictureSize = 0;
            }

            // handle the decoded picture aspect ratio
            if (getRequiredRatio(previewRatio, maxPictureSize) != null) {
                recoverySize = false;
                retSize = supportedPreviewResolutions.get(i);
                break;
            }
        }

        return recoverySize ? fallbackPreviewSize : retSize;
    }

    /**
     * Does nothing without an open camera or a flash unit. The preview is restarted after the
     * flash mode is applied.
     */
    public void flashLight(boolean onOff) {
        if (camera == null) return;
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(onOff ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    public boolean isPortrait() {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (background != null) {
            canvas.drawBitmap(background, 0f, 0f, null);
        }
    }

    public void setOnPreviewReadyListener(OnPreviewReadyListener listener) {
        mOnPreviewReadyListener = listener;
    }

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
        mOnSurfaceReadyListener = listener;
    }

    /**
     * Setting camera to null makes later calls to this and to the other camera methods that check
     * for null return early.
     */
    public void stop() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        doSurfaceChanged(w, h);
    }

    /**
     * If attaching the display fails, the camera is released and set to null, and doSurfaceChanged
     * then returns early.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(mHolder);
        } catch (Exception e) {
            if (camera == null) return;
            camera.release();
            camera = null;
        }

        // Sorts preview sizes from widest to narrowest, so determinePreviewSize tries larger
        // previews first and the last entry is the narrowest.
        Collections.sort(previewSizes,
                (o1, o2) -> {
                    Size p1 = (Size) o1;
                    Size p2 = (Size) o2;
                    if (p1.width < p2.width) {
                        return 1;
                    }
                    return -1;
                }
        );

        if (previewSizes.size() > 0) {
            fallbackPreviewSize = (Size) previewSizes.get(previewSizes.size() - 1);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /**
     * Needs an open camera. The JPEG bytes arrive in the third callback and are decoded to a
     * Bitmap; exceptions from decoding or from the listener are printed, not passed on.
     */
    public void takePicture(final OnPictureTakenListener pictureTakenListener) {
        camera.takePicture(null, null,
                (bytes, camera) -> {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        pictureTakenListener.onPictureTaken(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    public enum LayoutMode {
        FitToParent, // Scale to the size that no side is larger than the parent
    }

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap);
    }

    public interface OnSurfaceReadyListener {
        void onSurfaceReady(int width, int height);
    }

    public interface OnPreviewReadyListener {
        void onPreviewReady();

        void onErrorOpeningCamera();
    }

    /**
     * Opens the camera on a background thread and finishes the setup on the main thread.
     */
    public static class CreateCameraPreviewTask extends AsyncTask<Camera, Void, Camera> {
        final CameraPreview preview;
        private Activity mlastActivity;

        CreateCameraPreviewTask(CameraPreview preview, Activity lastActivity) {
            this.preview = preview;
            this.mlastActivity = lastActivity;
        }

        // Do the long-running work in here

        protected Camera doInBackground(Camera... cameras) {
            try {
                // Camera.open throws when the camera is busy or unavailable, and the task then
                // yields null.
                return Camera.open(preview.mCameraId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // This is called when doInBackground() is finished

        protected void onPostExecute(Camera camera) {
            super.onPostExecute(camera);
            // Only an activity that is not finishing receives the camera; a failed open is
            // reported through onErrorOpeningCamera.
            if (mlastActivity != null && !mlastActivity.isFinishing()) {
                if (camera == null) {
                    if (this.preview.mOnPreviewReadyListener != null) {
                        this.preview.mOnPreviewReadyListener.onErrorOpeningCamera();
                    }
                    return;
                }
                this.preview.camera = camera;
                Camera.Parameters cameraParams = camera.getParameters();
                this.preview.previewSizes = cameraParams.getSupportedPreviewSizes();
                this.preview.supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
                this.preview.pictureSizes = cameraParams.getSupportedPictureSizes();
                // The callback is added only after the camera and size lists are stored, because
                // the surface callbacks read them.
                this.preview.mHolder = this.preview.getHolder();
                this.preview.mHolder.addCallback(this.preview);
                if (this.preview.mOnPreviewReadyListener != null) {
                    this.preview.mOnPreviewReadyListener.onPreviewReady();
                }
            } else {
                // The screen is closing: the camera opened for it is released.
                if (camera != null) camera.release();
                cancel(true);
            }
        }
    }
}
