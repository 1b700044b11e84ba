/*
 * Drives text recognition end to end under Robolectric: openCamera asks for the camera screen from
 * the main screen's camera drawer, and capture takes the picture, waits for the camera screen to
 * finish and hands its result intent back to the main screen. The picture the camera sees comes
 * from the camera.picture system property, which a test can point at a file it writes itself. The
 * @After method clears that property, so each test starts from the default picture. The tests then
 * check the Translate tab's text and translation, the empty result for a blank or missing picture,
 * and the English-only notice.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.FlashMode;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.activities.CameraPreviewActivity21;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.fragments.TranslateFragment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Text recognition from the main screen's camera button; the camera sees the file camera.picture names. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * The written JPEG lives here and is deleted after each test; the missing-file case names a
     * path inside it that is never created.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void defaultPicture() {
        // System properties are shared by the whole JVM, so without this a path set by one test
        // would still be in force for the tests that run after it.
        System.clearProperty("camera.picture");
    }

    @Test
    public void theTwoLinesOfThePictureGoToTheTranslateTab() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        ShadowActivity.IntentForResult request = openCamera(main);
        // openCamera only returns the request, so these two checks are what prove the button
        // started CameraPreviewActivity21 under the camera request code.
        assertEquals(CameraPreviewActivity21.class.getName(), request.intent.getComponent().getClassName());
        assertEquals((int) Constant.REQUEST_CAMERA_CODE, request.requestCode);
        CameraPreviewActivity21 camera = Robolectric.buildActivity(CameraPreviewActivity21.class, request.intent).setup().get();
        // Tapping the off control turns the flash on: the on control becomes visible, and the
        // capture below is checked to use FlashMode.ON.
        camera.findViewById(R.id.flash_21_off).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.flash_21_on).getVisibility());

        // the default picture: "Hello friend" over "Good school"
        capture(main, request, camera);
        assertEquals(FlashMode.ON, camera.getImageCapture().getFlashMode());
        View page = AppTestSupport.page(main, TranslateFragment.class).requireView();
        // Receiving the result moves the pager to item 3, where the Translate page is.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The recognised lines are joined with a newline, so the picture's two-line layout is
        // kept.
        assertEquals("Hello friend\nGood school", ((TextView) page.findViewById(R.id.textToTranslate)).getText().toString());
        TextView translation = page.findViewById(R.id.translatedText);
        // The translation arrives asynchronously, so the test waits until the view holds any text
        // before comparing it.
        AppTestSupport.waitFor(() -> translation.length() > 0);
        // Each line is translated on its own, and the line break between them is kept.
        assertEquals("မင်္ဂလာပါ သူငယ်ချင်း\nကောင်း ကျောင်း", translation.getText().toString());
    }

    @Test
    public void aBlankOrMissingPictureGivesAnEmptyResult() throws Exception {
        // A plain white 320x120 image gives the recogniser no text to find.
        BufferedImage blank = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = blank.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 120);
        File file = folder.newFile("blank.jpg");
        ImageIO.write(blank, "jpg", file);
        System.setProperty("camera.picture", file.getPath());

        MainActivity main = AppTestSupport.launchMainScreen().get();
        ShadowActivity.IntentForResult request = openCamera(main);
        CameraPreviewActivity21 camera = Robolectric.buildActivity(CameraPreviewActivity21.class, request.intent).setup().get();
        capture(main, request, camera);
        // The extra is an empty string, not absent, and the main screen still switches to the
        // Translate tab and leaves its input empty.
        assertEquals("", shadowOf(camera).getResultIntent().getStringExtra("result"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        View page = AppTestSupport.page(main, TranslateFragment.class).requireView();
        assertEquals("", ((TextView) page.findViewById(R.id.textToTranslate)).getText().toString());

        // no picture at all: the capture fails, with the same empty result
        System.setProperty("camera.picture", new File(folder.getRoot(), "none.jpg").getPath());
        // A fresh request from the same main screen, since the earlier one has already been
        // received.
        request = openCamera(main);
        camera = Robolectric.buildActivity(CameraPreviewActivity21.class, request.intent).setup().get();
        capture(main, request, camera);
        assertEquals("", shadowOf(camera).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void burmeseTextIsNotReadAndTheScreenCloses() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        CameraPreviewActivity21 camera = Robolectric.buildActivity(CameraPreviewActivity21.class, openCamera(main).intent).setup().get();
        // No picture is taken here; tapping the language image asks for Burmese recognition and
        // gets the notice instead.
        camera.findViewById(R.id.languageImage).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Text detection available only in english.", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // Confirming the notice makes the camera screen finish, so the wait below ends.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(camera::isFinishing);
        // The shared language direction is left at MODE_MAIN_TO_ANOTHER after the notice closes.
        assertEquals(ModeLanguage.MODE_MAIN_TO_ANOTHER, Settings.sharedInstance().mModeLanguage);
    }

    /** The camera drawer's button, with the camera permission granted: the camera screen is asked for. */
    private static ShadowActivity.IntentForResult openCamera(MainActivity main) {
        // The grant comes before the click, so the request that getNextStartedActivityForResult
        // picks up below is the camera screen itself.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.getSupportFragmentManager().findFragmentById(R.id.camera_drawer_fragment).requireView()
                .findViewById(R.id.imageView).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Takes the picture, waits for the recogniser, and hands the camera screen's result to the main screen. */
    private static void capture(MainActivity main, ShadowActivity.IntentForResult request, CameraPreviewActivity21 camera) {
        // Every media source gets an empty MediaInfo, so a MediaPlayer prepared during the capture
        // finds media info under Robolectric's shadow instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Runs the work that setup() left queued on the main looper before the capture button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.capture).performClick();
        // The camera screen finishing marks the end of recognition; its result intent is only read
        // after that.
        AppTestSupport.waitFor(camera::isFinishing);
        Intent result = shadowOf(camera).getResultIntent();
        // The result goes back under the original request intent, the way the framework would
        // deliver it to the main screen.
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), result);
    }
}
