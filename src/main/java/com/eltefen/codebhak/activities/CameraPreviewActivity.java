/*
 * Runs a camera screen that takes one photo, reads its text with the Firebase on-device text
 * recognizer and returns that text to the caller as the activity result. onCreate first resolves
 * the language mode and builds the buttons. It then starts a CameraPreview whose surface callback
 * enables the capture button. A capture rotates the bitmap and starts recognition, and a scanning
 * line animation and sound run until the asynchronous result arrives. The flags isCameraActive and
 * isCameraReady, set by onStartCamera, onResumeCamera and onStopCamera, gate capture and let
 * onStart restart the camera after onPause. The recognized text, rotation, image path and camera
 * state go into one private SharedPreferences file, and a phrase search feeds a PopUpList whose
 * events come back through OnPopUpEventListener.
 */
package com.eltefen.codebhak.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.Timer;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.phrase.PhraseProvider;
import com.eltefen.codebhak.tesstwo.CameraPreview;
import com.eltefen.codebhak.tesstwo.PopUpList;
import com.eltefen.codebhak.tesstwo.ViewSpanDivider;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera screen that recognizes text with the on-device Firebase text recognizer.
 * While the image is processed it shows a scanning indicator.
 */
public class CameraPreviewActivity extends AppCompatActivity implements PopUpList.OnPopUpEventListener {
    //shared preference file name
    public static final String PREFS_NAME = "PREFS_NAME";
    //key for saving camera window activity
    public static final String PREFS_IS_CAMERA_ACTIVE = "PREFS_IS_CAMERA_ACTIVE";
    //variables for saving information about recognized text
    public static final String PREFS_FOUND_TEXT = "PREFS_FOUND_TEXT";
    /**
     * Holds the last clicked word of the recognized text, after punctuation stripping; written by
     * the span click handler in showRecText.
     */
    public static final String PREFS_SELECTED_TEXT = "PREFS_SELECTED_TEXT";
    //variable for saving path of the camera photo
    public static final String PREFS_PATH = "PREFS_PATH";
    /**
     * Key for the surface rotation, in degrees, that was applied to the last recognized photo.
     */
    public static final String PREFS_RUTATE = "PREFS_RUTATE";

    /**
     * Bundle keys for a selected word and the name of the language mode, filled in onItemClick.
     */
    public static final String ARG_CODE_WORD = "word";
    public static final String ARG_CODE_LANGUAGE = "keyboard";

    /**
     * Area the scanning line moves over; once the preview surface is ready, its width (portrait)
     * or its height (landscape) is set to match the surface.
     */
    LinearLayout scannerLayout;
    private ImageView textScannerImage;

    //picture size and language settings
    public static int maxPictureSize = 1200;
    public static int extremumPictureSize = 2000;
    public static int durationPictureSize = 100;
    /**
     * Detection language code chosen by modelingLanguage; it is static, so every instance shares
     * it.
     */
    public static String lang = "eng";
    /**
     * Fallback code used whenever the mode is not ANOTHER_TO_MAIN or the configured detection
     * language is not in the supported list.
     */
    public static String defaultLanguage = "eng";

    private ImageButton mLanguageImage;
    //The camera snapshot button
    private ImageButton captureImage;
    private Button _flashLight;
    RelativeLayout mLayout;

    //popup list of search results
    private PopUpList popUpList;
    //whether the camera is active
    private Boolean isCameraActive = true;
    /**
     * Row count at which searchWord jumps to the last row of the cursor; searchWord shows how many
     * phrases this yields.
     */
    public int limitOfShowSearchItems = 10;

    /**
     * Infinite scanning line animation; it is cancelled when a capture starts and when recognition
     * succeeds or fails.
     */
    private TranslateAnimation mAnim;

    //Declaring the Camera Object
    CameraPreview mPreview;

    //saving surface direction
    protected int rotation;
    //Directory for the captured image
    public static String DATA_PATH;
    /**
     * Built in onCreate from DATA_PATH and stored under PREFS_PATH along with the recognized text.
     */
    protected String imagePath;
    //to know if the camera is rendered
    boolean isCameraReady = false;

    /**
     * Shared by the recognition and word click callbacks; each use takes a fresh editor and
     * applies it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Taken in onResume; showPopup and onDismiss both use it, so popups work only after the
     * activity has resumed.
     */
    private FragmentManager fm;

    /**
     * Mode resolved by modelingLanguage and returned with the result under the language extra.
     */
    private ModeLanguage mLanguage;
    // Variable for playing sounds.
    private MediaPlayer mediaPlayer;

    /**
     * Method for creating a preview of the Text detection window
     **/
    private synchronized void createCameraPreview() {
        // A new preview starts out not ready; isCameraReady turns true only in the surface
        // callback below, so earlier taps on the capture button are ignored.
        isCameraActive = true;
        isCameraReady = false;
        mPreview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent);
        mPreview.setOnPreviewReadyListener(new CameraPreview.OnPreviewReadyListener() {
            @Override
            public void onPreviewReady() {
                // Without the layout or the preview there is nowhere to show the camera, so
                // errorOpeningCamera closes the screen.
                if(mLayout == null || mPreview == null) {
                    errorOpeningCamera();
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Fires once the surface has its size; for example, a 1080x1440 surface in
                // portrait makes the scanner area 1080 pixels wide.
                mPreview.setOnSurfaceReadyListener((width, height) -> {
                    RelativeLayout.LayoutParams scannerParams = (RelativeLayout.LayoutParams) scannerLayout.getLayoutParams();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        scannerParams.width = width;
                    else
                        scannerParams.height = height;

                    scannerLayout.setLayoutParams(scannerParams);

                    // Only from here on can the capture button take a picture.
                    isCameraReady = true;
                });

                // Index 0 puts the preview behind the other children of the layout, so the buttons
                // and the scanner area are drawn on top of it.
                mLayout.addView(mPreview, 0, layoutParams);
            }

            @Override
            public void onErrorOpeningCamera() {
                // A camera that fails to open closes the screen without setting a result.
                errorOpeningCamera();
            }
        });
    }

    /**
     * Creating a layout with a detection button and a button changing the language of the recognized text
     **/
    private void createLayout() {
        // Closing here sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.closeButton).setOnClickListener(view -> finish());

        captureImage = findViewById(R.id.getImage);
        mLanguageImage = findViewById(R.id.languageImage);
        textScannerImage = findViewById(R.id.lineTextScanner);
        // The scanning line stays hidden until a photo is being recognized.
        textScannerImage.setVisibility(View.GONE);
        // Show the icon of the current language mode
        setLanguageIcon(Settings.sharedInstance().mModeLanguage);

        // Define the layout of the detection button
        if (captureImage != null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }

        // Defined by a switch to change the language button
        mLanguageImage.setOnClickListener(view -> {
                switchLanguage();
        });

        // Takes a picture and runs text recognition on it
        captureImage.setOnClickListener(view -> {
            // onResumeCamera clears the flag again once a photo is taken, so a second tap during
            // recognition does nothing.
            if (!isCameraReady) return;
            // Stop the scanner animation
            if (mAnim != null) mAnim.cancel();

            try {
                // The callback plays the shutter sound, stops the live preview so the frame stays
                // still, then hands the bitmap to onPhotoTaken.
                mPreview.takePicture(bitmap -> {
                    mediaPlayer = MediaPlayer.create(CameraPreviewActivity.this, R.raw.camera_capture_sound);
                    mediaPlayer.start();
                    mPreview.stop();
                    onPhotoTaken(bitmap);
                });
            } catch (Exception e) {
                //restart the camera if taking the picture failed
                onStartCamera();
            }
        });
        // Both views must be found here, before startCameraState runs in onCreate, because the
        // preview callbacks use them.
        mLayout = findViewById(R.id.layout);
        scannerLayout = findViewById(R.id.textScanner);
    }


    /**
     * Method for reading a rotated image at the required angle
     **/
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // The angle is in degrees, and createBitmap sizes the result to the rotated bounds, so a
        // 1200x1600 frame rotated by 90 comes out 1600x1200. Filtering is off.
        Matrix mat = new Matrix();
        mat.preRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                mat, false);
    }

    /**
     * If the image capture is successful
     **/

    protected void onPhotoTaken(Bitmap bitmap) {
        // Marks the camera inactive and not ready, so capture taps are ignored while recognition
        // runs.
        onResumeCamera();

        // Uses the surface rotation of the preview as the angle; the same value is saved under
        // PREFS_RUTATE later.
        rotation = mPreview.surfaceRotation;
        Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation);

        // Without a bitmap, an error dialog is shown and the camera is stopped instead of running
        // recognition.
        if(rotatedBitmap == null) {
            showLanguageDialog("OOPS!!!", "Something was wrong.");
            onStopCamera();
            return;
        }
        // The recognizer gets an ARGB_8888 copy, whatever config the rotated bitmap had.
        rotatedBitmap = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Recognition runs asynchronously and its listeners run later on the main thread, so the
        // animation and sound started at the end of this method are already running when either
        // listener fires.
        FirebaseVision.getInstance().getOnDeviceTextRecognizer().processImage(FirebaseVisionImage.fromBitmap(rotatedBitmap)).addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
            @Override
            public void onSuccess(FirebaseVisionText firebaseVisionText) {
                String recText = firebaseVisionText.getText();
                if(mAnim != null){
                    mAnim.cancel();
                }
                //Pause the scanner sound
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // Each pair of consecutive whitespace characters becomes one space, so two
                // newlines become one space, a run of three spaces becomes two, and a single
                // newline stays.
                recText=recText.replaceAll("([\\s]){2}+"," ");
                // Builds a click span for each word of the text.
                showRecText(recText);
                // The text, rotation and image path are saved before finishing, so they stay
                // readable from PREFS_NAME after the screen closes.
                editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString(PREFS_FOUND_TEXT, recText);
                editor.putInt(PREFS_RUTATE, rotation);
                editor.putString(PREFS_PATH, imagePath);
                editor.apply();
                // Stops the preview and sets isCameraActive false, and onDestroy then stores that
                // value.
                onStopCamera();
                Intent data = new Intent();
                data.putExtra("result", recText);
                data.putExtra("language",mLanguage);
                setResult(RESULT_OK, data);
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if(mAnim != null){
                    mAnim.cancel();
                }
                //Pause the scanner sound
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // A failed recognition reports RESULT_OK with an empty result string and the
                // current mode.
                Intent data = new Intent();
                data.putExtra("result", "");
                data.putExtra("language",mLanguage);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        //Show the scanner line
        textScannerImage.setVisibility(View.VISIBLE);

        //Move the scanner line up and down over the scanner area
        mAnim = new TranslateAnimation(0, 0, 0, scannerLayout.getHeight());
        // Each sweep takes 500 ms; INFINITE repeats with REVERSE mode move the line down and back
        // across the scanner height until the animation is cancelled.
        mAnim.setDuration(500);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setRepeatMode(Animation.REVERSE);
        // Play the scanner sound
        mediaPlayer = MediaPlayer.create(CameraPreviewActivity.this, R.raw.scanner);
        // The field now holds the scanner player instead of the shutter player, so the listeners
        // above pause this sound.
        mediaPlayer.start();
        textScannerImage.startAnimation(mAnim);
    }

    /**
     * Checks whether the language code is one of the supported detection languages
     **/
    private boolean isSupportLanguage(String extraLanguage) {
        // Exact, case-sensitive match against a fixed list of codes, so "ENG" is not supported.
        // The argument must not be null, because equals is called on it.
        return extraLanguage.equals("afr") ||
                extraLanguage.equals("amh") ||
                extraLanguage.equals("ara") ||
                extraLanguage.equals("asm") ||
                extraLanguage.equals("aze") ||
                extraLanguage.equals("aze_cyrl") ||
                extraLanguage.equals("bel") ||
                extraLanguage.equals("ben") ||
                extraLanguage.equals("bod") ||
                extraLanguage.equals("bos") ||
                extraLanguage.equals("bul") ||
                extraLanguage.equals("cat") ||
                extraLanguage.equals("ceb") ||
                extraLanguage.equals("ces") ||
                extraLanguage.equals("chi_sim") ||
                extraLanguage.equals("chi_tra") ||
                extraLanguage.equals("chr") ||
                extraLanguage.equals("cym") ||
                extraLanguage.equals("dan") ||
                extraLanguage.equals("dan_frak") ||
                extraLanguage.equals("deu") ||
                extraLanguage.equals("deu_frak") ||
                extraLanguage.equals("dzo") ||
                extraLanguage.equals("ell") ||
                extraLanguage.equals("eng") ||
                extraLanguage.equals("enm") ||
                extraLanguage.equals("epo") ||
                extraLanguage.equals("equ") ||
                extraLanguage.equals("est") ||
                extraLanguage.equals("eus") ||
                extraLanguage.equals("fas") ||
                extraLanguage.equals("fin") ||
                extraLanguage.equals("fra") ||
                extraLanguage.equals("frk") ||
                extraLanguage.equals("frm") ||
                extraLanguage.equals("gle") ||
                extraLanguage.equals("glg") ||
                extraLanguage.equals("grc") ||
                extraLanguage.equals("guj") ||
                extraLanguage.equals("hat") ||
                extraLanguage.equals("heb") ||
                extraLanguage.equals("hin") ||
                extraLanguage.equals("hrv") ||
                extraLanguage.equals("hun") ||
                extraLanguage.equals("iku") ||
                extraLanguage.equals("ind") ||
                extraLanguage.equals("isl") ||
                extraLanguage.equals("ita") ||
                extraLanguage.equals("ita_old") ||
                extraLanguage.equals("jav") ||
                extraLanguage.equals("jpn") ||
                extraLanguage.equals("kan") ||
                extraLanguage.equals("kat") ||
                extraLanguage.equals("kat_old") ||
                extraLanguage.equals("kaz") ||
                extraLanguage.equals("khm") ||
                extraLanguage.equals("kir") ||
                extraLanguage.equals("kor") ||
                extraLanguage.equals("kur") ||
                extraLanguage.equals("lao") ||
                extraLanguage.equals("lat") ||
                extraLanguage.equals("lav") ||
                extraLanguage.equals("lit") ||
                extraLanguage.equals("mal") ||
                extraLanguage.equals("mar") ||
                extraLanguage.equals("mkd") ||
                extraLanguage.equals("mlt") ||
                extraLanguage.equals("msa") ||
                extraLanguage.equals("mya") ||
                extraLanguage.equals("nep") ||
                extraLanguage.equals("nld") ||
                extraLanguage.equals("nor") ||
                extraLanguage.equals("ori") ||
                extraLanguage.equals("osd") ||
                extraLanguage.equals("pan") ||
                extraLanguage.equals("pol") ||
                extraLanguage.equals("por") ||
                extraLanguage.equals("pus") ||
                extraLanguage.equals("ron") ||
                extraLanguage.equals("rus") ||
                extraLanguage.equals("san") ||
                extraLanguage.equals("sin") ||
                extraLanguage.equals("slk") ||
                extraLanguage.equals("slk_frak") ||
                extraLanguage.equals("slv") ||
                extraLanguage.equals("spa") ||
                extraLanguage.equals("spa_old") ||
                extraLanguage.equals("sqi") ||
                extraLanguage.equals("srp") ||
                extraLanguage.equals("srp_latn") ||
                extraLanguage.equals("swa") ||
                extraLanguage.equals("swe") ||
                extraLanguage.equals("syr") ||
                extraLanguage.equals("tam") ||
                extraLanguage.equals("tel") ||
                extraLanguage.equals("tgk") ||
                extraLanguage.equals("tgl") ||
                extraLanguage.equals("tha") ||
                extraLanguage.equals("tir") ||
                extraLanguage.equals("tur") ||
                extraLanguage.equals("uig") ||
                extraLanguage.equals("ukr") ||
                extraLanguage.equals("urd") ||
                extraLanguage.equals("uzb") ||
                extraLanguage.equals("uzb_cyrl") ||
                extraLanguage.equals("vie") ||
                extraLanguage.equals("yid");
    }

    /**
     * Toggles the language mode and updates the language icon
     **/
    public void switchLanguage() {
        // With an unsupported detection language, both the mode and the icon stay as they are.
        if (!isSupportLanguage(Settings.sharedInstance().DETECTION_LANGUAGE)) {
            return;
        }

        // Any mode other than ANOTHER_TO_MAIN switches to ANOTHER_TO_MAIN.
        if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN) {
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        } else {
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN;
        }

        // Recomputes lang for the new mode before the icon is redrawn.
        modelingLanguage();
        setLanguageIcon(Settings.sharedInstance().mModeLanguage);
    }

    /**
     * Copies the shared Settings mode into mLanguage and derives lang from it. Only
     * ANOTHER_TO_MAIN uses the configured detection language. For example, with DETECTION_LANGUAGE
     * "xyz" the mode is forced to MAIN_TO_ANOTHER in both places, a notice is shown and lang stays
     * "eng".
     */
    private void modelingLanguage() {
        mLanguage = Settings.sharedInstance().mModeLanguage;
        String extraLanguage = defaultLanguage;
        if (mLanguage.equals(ModeLanguage.MODE_ANOTHER_TO_MAIN)) {
            extraLanguage = Settings.sharedInstance().DETECTION_LANGUAGE;
            if (!isSupportLanguage(extraLanguage)) {
                mLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
                Settings.sharedInstance().mModeLanguage = mLanguage;
                showLanguageDialog("Notice!!!", "Text dectection avalaible only in english.");
                extraLanguage = defaultLanguage;
            }
        }

        lang = extraLanguage;
    }

    // Shows the icon of the given language mode
    private void setLanguageIcon(ModeLanguage language) {
        // A mode with no case leaves drawable null, which clears the button background.
        Drawable drawable = null;
        switch (language) {
            case MODE_MAIN_TO_ANOTHER:
                // newDrawable gives this button its own drawable instance built from the shared
                // constant state.
                drawable = Settings.sharedInstance().SWICH_BA.getConstantState().newDrawable();
                break;
            case MODE_ANOTHER_TO_MAIN:
                drawable = Settings.sharedInstance().SWICH_AB.getConstantState().newDrawable();
                break;
            default:
                break;
        }

        // Guards calls made before createLayout has found the button.
        if (mLanguageImage == null) return;
        // setBackground needs API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mLanguageImage.setBackgroundDrawable(drawable);
        } else {
            mLanguageImage.setBackground(drawable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        // Runs first, so lang and any notice dialog are ready before the camera starts.
        modelingLanguage();

        // Base directory taken from the path extra, with a trailing slash appended.
        DATA_PATH = getIntent().getStringExtra("path") + "/";

        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once, so startCameraState reads true here and
        // takes the onStartCamera branch.
        editor.putBoolean(PREFS_IS_CAMERA_ACTIVE, true);
        editor.apply();

        // Must run before startCameraState, because the preview callbacks use mLayout and
        // scannerLayout, which are found there.
        createLayout();
        startCameraState();
        imagePath = DATA_PATH + "/dictionary_text.jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Force to stop sound playing when it is back
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        Timer.settings.ActivateActiveTimeInterestical();
        editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // Stores whether the camera was active at teardown; after a recognized photo, onStopCamera
        // has already set this to false.
        editor.putBoolean(PREFS_IS_CAMERA_ACTIVE, isCameraActive);
        editor.apply();
    }

    @Override
    public void onItemClick(String text) {
        // Close the search result popup
        onDismiss();

        // Nothing selected
        if(text==null || text.isEmpty()){
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putString(ARG_CODE_WORD, text);
        arguments.putString(ARG_CODE_LANGUAGE, mLanguage.getmName());

        // A non-empty selection also closes the screen.
        finish();
    }

    /**
     * Called by PopUpList and by this activity; it does nothing until a popup exists and onResume
     * has set fm.
     */
    @Override
    public void onDismiss() {
        // Close the search result popup
        if (popUpList != null && fm!=null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(popUpList);
            // dismissAllowingStateLoss lets the popup close even after the activity state has been
            // saved.
            popUpList.dismissAllowingStateLoss();
        }
    }

    /**
     * Used while a taken photo is processed: the camera counts as inactive and not ready, so
     * capture taps are ignored, and the button is reset to its normal look.
     */
    private void onResumeCamera() {
        isCameraActive = false;
        isCameraReady = false;
        if(captureImage != null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
    }

    /**
     * Restarts capture with a fresh preview; isCameraReady stays false until that preview's
     * surface callback fires. It also recovers from a takePicture call that throws.
     */
    private void onStartCamera() {
        isCameraActive = true;
        isCameraReady = false;
        if(textScannerImage != null) {
            textScannerImage.setVisibility(View.INVISIBLE);
        }
        if(captureImage != null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
        createCameraPreview();
    }

    /**
     * Stops the live preview and marks the camera inactive, which lets onStart build a new preview
     * later. mPreview must already exist, because stop is called on it without a check.
     */
    private void onStopCamera() {
        isCameraActive = false;
        isCameraReady = true;

        if(textScannerImage != null) {
            textScannerImage.setVisibility(View.INVISIBLE);
        }
        if(captureImage != null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
        mPreview.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets isCameraActive false, so the next onStart creates a new preview.
        onStopCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch onCreate has already started the camera, so this runs only after
        // onStopCamera.
        if (!isCameraActive) onStartCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fm = this.getSupportFragmentManager();
    }

    // Searches phrases for the query, dropping its last character until something is found
    private List searchWord(String searchQuery) {
        // Raw list that is filled with strings from the suggest_text_1 column.
        List phrases = new ArrayList();

        boolean searching = true;
        while (searching) {
            int number = 0;
            // The query text goes in as the single selection argument; PhraseProvider decides how
            // it is matched.
            Cursor cursor = getContentResolver().query(PhraseProvider.CONTENT_URI_S,
                    null, // columns will get predefined projection
                    " ?", new String[]{searchQuery}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // With limitOfShowSearchItems at 10 and 50 rows, rows 0 to 10 are read, then
                    // the cursor jumps to row 49 and reads it, for 12 phrases. With 10 rows or
                    // fewer, each row is read once.
                    while (!cursor.isAfterLast()) {
                        String word = cursor.getString(cursor.getColumnIndex("suggest_text_1"));
                        phrases.add(word);
                        cursor.moveToNext();

                        // Jump to the end once the limit of shown items is reached
                        if (number == limitOfShowSearchItems) {
                            cursor.moveToLast();
                        }
                        number++;
                    }
                }

                cursor.close();
                // Retry with a shorter query if nothing was found
                if (phrases.size() == 0 && searchQuery.length() > 0) {
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    continue;
                }
            }
            searching = false;
        }
        // Empty when even the shortest query found nothing.
        return phrases;
    }

    /**
     * Adds a PopUpList with this activity as its listener; fm must already be set by onResume. An
     * empty list shows nothing and keeps any earlier popUpList reference.
     */
    public void showPopup(List phrases) {
        // Show the popup only when something was found
        if (phrases.size() > 0) {
            popUpList = PopUpList.newInstance(phrases, this);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(popUpList, "popup");
            // Allows the commit even after the activity state was saved
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Called from modelingLanguage during onCreate and from onPhotoTaken; a commit that allows
     * state loss lets the dialog be added even after the activity state was saved.
     */
    private void showLanguageDialog(String title, String message) {
        HelpDialogFragment helpDialog = HelpDialogFragment.instance(title, message);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(helpDialog, "language");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Dialog with a title and an HTML message, both read from the arguments that instance sets.
     */
    public static class HelpDialogFragment extends DialogFragment {
        private String mTitle;
        private String mMessage;

        public static HelpDialogFragment instance(String title, String message) {
            HelpDialogFragment helpDialog = new HelpDialogFragment();
            // Kept in the arguments, so a recreated fragment gets them back.
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putString("message", message);
            helpDialog.setArguments(arguments);
            return helpDialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Requires arguments from instance; reading them here also covers a recreated
            // fragment.
            mTitle = getArguments().getString("title");
            mMessage = getArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(mTitle);
            TextView messageView = new TextView(getActivity());
            messageView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            messageView.setTextColor(getResources().getColor(android.R.color.black));
            // The padding is 25 raw pixels on each side, not scaled by density.
            messageView.setPadding(25, 25, 25, 25);
            // The message is parsed as HTML, and LinkMovementMethod makes its links clickable; the
            // ScrollView below keeps long messages reachable.
            messageView.setText(Html.fromHtml(mMessage));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            ScrollView scroller = new ScrollView(getActivity());
            scroller.addView(messageView);

            builder.setView(scroller);
            // OK only dismisses the dialog.
            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
            return builder.create();
        }
    }

    /**
     * Closes the screen when the camera could not be opened
     **/
    final void errorOpeningCamera() {
        // Closes any open popup, then finishes without a result, so the caller receives
        // RESULT_CANCELED.
        onDismiss();
        finish();
    }

    /**
     * Splits the recognized text into clickable words
     **/
    private void showRecText(String recText) {
        // Trimmed first, so text made only of whitespace produces no spans.
        recText = recText.trim();
        if (recText.length() > 0) {
            // Keep line breaks as separate parts when splitting into words
            recText = recText.replaceAll("\n", "\n ");
            // For example, "one two", a newline, then "three" splits into "one", "two" with its
            // newline, and "three"; two spaces in a row give an empty piece.
            String[] strArray = recText.split(" ");
            for(String str : strArray) {
                // The same background and font colors are looked up again for each word.
                int bgColor = getResources().getColor(R.color.background_white);
                int fontColor = getResources().getColor(R.color.background_black);
                ViewSpanDivider spanText = new ViewSpanDivider(bgColor,fontColor,fontColor);
                // Clicking a word strips the listed punctuation, searches phrases for it, shows
                // any matches and saves it under PREFS_SELECTED_TEXT.
                spanText.setOnSpanClickListener((text) -> {
                    // A quoted word followed by a semicolon comes out as the bare word; periods
                    // and commas are not in the class, so "end." stays as it is.
                    text = text.replaceAll("([!|#|$|%|^|&|*|(|)|_|+|\\-|=|{|}|\\'|\\\"|;|:|\\\\|\\||/|*|<|>|?|`|~])+", "");
                    List search = searchWord(text);
                    showPopup(search);
                    // Remember the selected word
                    editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString(PREFS_SELECTED_TEXT, text);
                    editor.apply();
                });

                // The span covers the whole word; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either edge outside the span.
                SpannableString recognizedTextString = new SpannableString(str);
                recognizedTextString.setSpan(spanText, 0, recognizedTextString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    //Shown the camera window
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startCameraState() {
        // The stored flag wins, and the field is used only when the key is missing; from onCreate
        // the key has just been set true, so the start branch runs.
        isCameraActive = (getSharedPreferences(PREFS_NAME, MODE_PRIVATE)).getBoolean(PREFS_IS_CAMERA_ACTIVE, isCameraActive);
        if (isCameraActive) onStartCamera();
        else onStopCamera();
    }

    // Sets the background of the capture button
    private void setCaptureImageDrawable(Drawable drawable) {
        // Same API 16 split as setLanguageIcon; captureImage must already have been found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            captureImage.setBackgroundDrawable(drawable);
        } else {
            captureImage.setBackground(drawable);
        }
    }
}
