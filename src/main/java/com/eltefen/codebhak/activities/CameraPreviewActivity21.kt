package com.eltefen.codebhak.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.FlashMode
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureConfig
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.lifecycle.LifecycleOwner
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.tesstwo.AutoFitPreviewBuilder
import com.eltefen.codebhak.utils.Utils
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.firebase.ml.vision.text.FirebaseVisionText
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Activity that shows the back camera, takes one still on tap, runs on-device text recognition on
 * it and returns the text to its caller with RESULT_OK. Capture starts a scanner-line animation
 * and a sound, which every result path stops before finishing. It also holds the language-mode
 * toggle and the flash toggle, both kept in the shared Settings instance or in fields read at
 * capture time.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class CameraPreviewActivity21 : AppCompatActivity(), LifecycleOwner {
    private var preview: Preview? = null
    /**
     * Stays null until the first capture and is never cleared, so captureImage acts at most once
     * per activity instance.
     */
    private var executor: ExecutorService? = null
    lateinit var viewFinder: TextureView
    /**
     * Stays -1 until the view finder's post callback runs after layout.
     */
    @JvmField var displayId = -1
    /**
     * Only the icon flag; it reaches the camera when the capture button is tapped.
     */
    var flashIsOn: Boolean = false
    /**
     * Null until startCamera runs from the view finder's post callback.
     */
    var imageCapture: ImageCapture? = null

    /**
     * Created in startScanning and released in stopScanning, so stopScanning must never run before
     * startScanning.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Copied from Settings in switchLanguage(Boolean) and sent back as the "language" extra.
     */
    private var mLanguage: ModeLanguage? = null
    /**
     * Mode recorded at onCreate, before any switch, so the dialog can restore it.
     */
    var initialLanguageMode: ModeLanguage? = null

    fun captureImage() {
        // A second tap while the executor exists returns at once, so no second capture or
        // animation starts.
        executor?.also {
            return
        } ?: run {
            // Moves the scanner line vertically from 0 down to 200dp, converted to pixels for this
            // screen.
            var scannerAnimation = TranslateAnimation(0F, 0F, 0F, Utils.convertDpToPixel(200F, this))
            startScanning(scannerAnimation)

            executor = Executors.newSingleThreadExecutor()
            imageCapture?.takePicture(executor!!, object : ImageCapture.OnImageCapturedListener() {
                override fun onCaptureSuccess(imageProxy: ImageProxy, rotationDegrees: Int) {
                    var mediaImage = imageProxy.image
                    // Converted before the null check, so an unexpected angle throws even when
                    // there is no image.
                    val imageRotation = degreesToFirebaseRotation(rotationDegrees)
                    if (mediaImage != null) {
                        val firebaseVisionImage = FirebaseVisionImage.fromMediaImage(mediaImage, imageRotation)
                        val detector = FirebaseVision.getInstance()
                                .onDeviceTextRecognizer


                        // Recognition is asynchronous; each of its two listeners stops the scanner
                        // before finishing the activity.
                        detector.processImage(firebaseVisionImage)
                                .addOnSuccessListener(object : OnSuccessListener<FirebaseVisionText>
                                {
                                    override fun onSuccess(firebaseVisionText: FirebaseVisionText) {
                                        stopScanning(scannerAnimation)
                                        var text = firebaseVisionText.text
                                        // The possessive {2}+ matches exactly two whitespace
                                        // characters at a time. For example, "a\n\nb" becomes "a
                                        // b", and "a   b" (three spaces) becomes "a  b", while a
                                        // single newline is left as it is.
                                        var cleanText = text.replace(Regex("([\\s]){2}+"), " ");
                                        startTranslation(cleanText);

                                    }

                                })
                                .addOnFailureListener(object: OnFailureListener{
                                    // A recognition failure still returns RESULT_OK, with empty
                                    // text.
                                    override fun onFailure(it: Exception) {
                                        stopScanning(scannerAnimation)
                                        startTranslation("")
                                    }
                                })
                    }
                }

                // Capture errors are reported the same way as recognition failures: RESULT_OK with
                // an empty string. This runs on the capture thread, so the views are changed on the
                // main thread.
                override fun onError(imageCaptureError: ImageCapture.ImageCaptureError, message: String, cause: Throwable?) {
                    runOnUiThread {
                        stopScanning(scannerAnimation)
                        startTranslation("")
                    }
                }

                // Maps the capture angle to Firebase's rotation constants; any other angle throws.
                private fun degreesToFirebaseRotation(degrees: Int): Int = when(degrees) {
                    0 -> FirebaseVisionImageMetadata.ROTATION_0
                    90 -> FirebaseVisionImageMetadata.ROTATION_90
                    180 -> FirebaseVisionImageMetadata.ROTATION_180
                    270 -> FirebaseVisionImageMetadata.ROTATION_270
                    else -> throw Exception("Rotation must be 0, 90, 180, or 270.")
                }

            })
        }
    }





    /**
     * Flips the shared mode, checks whether the new mode can be used, then shows the matching
     * icon.
     */
    fun switchLanguage() {
        Settings.sharedInstance().mModeLanguage =
                if (Settings.sharedInstance().mModeLanguage
                        == ModeLanguage.MODE_ANOTHER_TO_MAIN)
                    ModeLanguage.MODE_MAIN_TO_ANOTHER
                else
                    ModeLanguage.MODE_ANOTHER_TO_MAIN

        switchLanguage(true)
        setLanguageIcon(Settings.sharedInstance().mModeLanguage)
    }


    /**
     * For MODE_ANOTHER_TO_MAIN, an unsupported detection language or a non-Latin language name
     * opens the blocking dialog, which ends the activity.
     */
    private fun switchLanguage(onModeSwitch: Boolean) {
        mLanguage = Settings.sharedInstance().mModeLanguage
        if (mLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN) {
            if (!Utils.isSupportLanguage(Settings.sharedInstance().DETECTION_LANGUAGE) || !Utils.isLanguageLatin(Settings.sharedInstance().LANGUAGE_NAME, this)) {
                Settings.sharedInstance().mModeLanguage = mLanguage;
                showLanguageDialog();
            }
        }
    }



    private fun configureFlash() {
        // Only one of the two flash icons is visible at a time; tapping one shows the other.
        findViewById<ImageView>(R.id.flash_21_off).setOnClickListener {
            flashIsOn = true;
            findViewById<ImageView>(R.id.flash_21_off).setVisibility(View.GONE);
            findViewById<ImageView>(R.id.flash_21_on).setVisibility(View.VISIBLE);
        }
        findViewById<ImageView>(R.id.flash_21_on).setOnClickListener{
            flashIsOn = false;
            findViewById<ImageView>(R.id.flash_21_off).setVisibility(View.VISIBLE);
            findViewById<ImageView>(R.id.flash_21_on).setVisibility(View.GONE);
        }
    }

    private fun setLanguageIcon(language: ModeLanguage) {
        // As a when expression it must cover every ModeLanguage value. constantState!! throws if
        // the drawable has no constant state.
        var constant: Drawable.ConstantState = when (language) {
           ModeLanguage.MODE_MAIN_TO_ANOTHER ->
               Settings.sharedInstance().SWICH_BA.constantState!!
            ModeLanguage.MODE_ANOTHER_TO_MAIN ->
                Settings.sharedInstance().SWICH_AB.constantState!!
        }
        // newDrawable gives this view its own instance, so the shared Settings drawable isn't
        // changed.
        findViewById<ImageView>(R.id.languageImage).setImageDrawable(constant.newDrawable());
    }





    /**
     * The dialog can't be cancelled. OK puts MODE_MAIN_TO_ANOTHER back if that was the mode at
     * launch, then finishes without setResult, so the caller gets RESULT_CANCELED.
     */
    private fun showLanguageDialog() {
        AlertDialog.Builder(this)
                .setTitle("Notice!!!")
                .setMessage("Text detection available only in english.")
                .setPositiveButton("Ok",
                        object :DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                                    if (initialLanguageMode == ModeLanguage.MODE_MAIN_TO_ANOTHER) {
                                        Settings.sharedInstance().mModeLanguage =
                                                ModeLanguage.MODE_MAIN_TO_ANOTHER
                                    }
                                finish()
                            }

                        } )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }

    private fun startAnimation(translateAnimation: TranslateAnimation) {
        translateAnimation?.run {
            // A 500 ms pass that runs down and back up without end, until stopScanning cancels it.
            duration = 500
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE

            findViewById<ImageView>(R.id.lineTextScanner).startAnimation(translateAnimation)
        }
    }

    /**
     * Needs viewFinder attached to a display, which is why onCreate calls it from post.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun startCamera() {
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }

        // Both use cases share one aspect ratio and rotation, so the capture matches what the
        // preview frames.
        val aspectRatio = Utils.aspectRatio(metrics.widthPixels, metrics.heightPixels)

        //PreviewConfig
        val previewConfig = PreviewConfig.Builder().apply {
            setLensFacing(CameraX.LensFacing.BACK)
            setTargetAspectRatio(aspectRatio)
            setTargetRotation(viewFinder.display.rotation)
        }.build()
        //Preview
        preview = AutoFitPreviewBuilder.build(previewConfig,viewFinder)
        val imageCaptureConfig = ImageCaptureConfig.Builder()
                .apply {
                    setLensFacing(CameraX.LensFacing.BACK)
                    // MIN_LATENCY puts capture speed ahead of image quality.
                    setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
                    setTargetAspectRatio(aspectRatio)
                    setTargetRotation(viewFinder.display.rotation)
                }.build()
        imageCapture = ImageCapture(imageCaptureConfig)


        // Binding to this activity lets CameraX start and stop both use cases with its lifecycle.
        CameraX.bindToLifecycle(this, preview, imageCapture)
    }


    private fun startScanning(scannerAnimation: TranslateAnimation) {
      findViewById<ImageView>(R.id.lineTextScanner).run {
          // Each capture creates a new player, which stopScanning releases.
          mediaPlayer = MediaPlayer.create(this@CameraPreviewActivity21, R.raw.scanner)
          mediaPlayer.start()
          visibility = View.VISIBLE;
          this@CameraPreviewActivity21.startAnimation(scannerAnimation)
      }
    }

    /**
     * Always finishes with RESULT_OK, even for empty text from a failed capture or recognition.
     */
    fun startTranslation(detectedText: String) {
        Intent().apply {
            putExtra("result", detectedText)
            putExtra("language", mLanguage)
        }.also { intent ->
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun stopScanning(scannerAnimation: TranslateAnimation) {
        findViewById<ImageView>(R.id.lineTextScanner).visibility = View.GONE;
        scannerAnimation.cancel()
        // stop is only called while the sound is still playing; the player is released after.
        mediaPlayer.run {
            // Calling stop when nothing is playing is skipped; release always runs.
            if (isPlaying) {
                stop()
            }
            release()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_preview21)


        // Must be read before switchLanguage(false), whose dialog relies on it.
        initialLanguageMode = Settings.sharedInstance().mModeLanguage

        findViewById<ImageView>(R.id.capture).setImageResource(Settings.sharedInstance().PHOTO_ICON_3X);
        findViewById<ImageView>(R.id.flash_21_on).setImageResource(Settings.sharedInstance().LIGHTNING_ON_2X);
        findViewById<ImageView>(R.id.flash_21_off).setImageResource(Settings.sharedInstance().LIGHTNING_OFF_2X);
        setLanguageIcon(Settings.sharedInstance().mModeLanguage);

        switchLanguage(false);


        viewFinder = findViewById(R.id.view_finder)
        // post waits until the view is laid out, so display is non-null in startCamera.
        viewFinder.post {
            displayId = viewFinder.display.displayId

            // Bind all camera use cases
          startCamera()
        }

        configureFlash()

        findViewById<ImageView>(R.id.capture).setOnClickListener {
            // While the flag is on, each tap flips the capture flash mode between ON and OFF; with
            // the flag off, the mode is left as it was.
            if (flashIsOn) {
                if (imageCapture?.flashMode == FlashMode.ON) {
                    imageCapture?.flashMode = FlashMode.OFF;
                } else {
                    imageCapture?.flashMode = FlashMode.ON;
                }
            }
            captureImage()
        }

        findViewById<ImageView>(R.id.closeCamera).setOnClickListener{
            finish();
        }

        findViewById<ImageView>(R.id.languageImage).setOnClickListener {
            switchLanguage();
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A capture still queued runs to its end; the thread ends after it.
        executor?.shutdown()
    }



}
