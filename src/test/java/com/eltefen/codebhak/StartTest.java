/*
 * Exercises the launcher's first start and its database set-up. Each test opens the launcher
 * through AppTestSupport, answers or disturbs the storage choice, then checks that every database
 * in DataBaseProperty.DATABASES_NAMES was saved byte for byte as the server serves it and that the
 * launcher hands over to the main screen. The tests reach into shared static state
 * (AbstractInitDatabase.initDatabase, Settings.sharedInstance, ModeState, DataBaseProperty paths)
 * to restart a check, switch the server URL or break a download, and restore each value before the
 * set-up is let finish. assertDatabasesSaved and assertOpensMainScreen hold the shared end checks.
 */
package com.eltefen.codebhak;

import static com.eltefen.codebhak.AppTestSupport.SERVER_DATA;
import static com.eltefen.codebhak.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.init.AbstractInitDatabase;
import com.eltefen.codebhak.init.Connectivity;
import com.eltefen.codebhak.init.DialogChooseStorage;
import com.eltefen.codebhak.init.InitDatabase;
import com.fenranor.dictionary.burmese.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: Controller, the launcher and its database set-up against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Databases and the font are looked for under the app's data directory, the same base the
     * stored db_name path is built from.
     */
    private final File dataDir = new File(app.getApplicationInfo().dataDir);

    @Test
    public void firstStartChoosesStorageDownloadsAndOpensTheMainScreen() throws Exception {
        MainActivity launcher = AppTestSupport.openLauncher();
        AlertDialog choice = AppTestSupport.chooseStorage(0);
        CharSequence[] storages = shadowOf(choice).getItems();
        // Only the start of each item is compared; item 0 is the phone and item 1 the SD card, and
        // chooseStorage(0) picked the phone, as the stored db_storage value confirms.
        assertTrue(storages[0].toString().startsWith("Phone: Total-781, Free-390 MB"));
        assertTrue(storages[1].toString().startsWith("SdCard: Total-78, Free-39 MB"));

        // A started activity marks the end of the set-up here; the preference and file checks
        // below run only after it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        SharedPreferences storage = app.getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);
        assertEquals("phone", storage.getString("db_storage", null));
        // db_name holds a directory, not a file name: the data directory plus /databases.
        assertEquals(dataDir + "/databases", storage.getString("db_name", null));
        assertDatabasesSaved();
        assertOpensMainScreen(launcher);
        // the font comes through the volley request that AbstractInitDatabase now queues
        File font = new File(dataDir, "font.ttf");
        // Polls until the font file reaches the served file's size, since it may still be
        // downloading when the main screen starts.
        waitFor(() -> font.length() == new File("stubs/server/data/font.ttf").length());
    }

    @Test
    public void secondStartUsesTheSavedFilesWithoutNetwork() throws Exception {
        // A full first start leaves the saved databases and preferences that the second launcher
        // must reuse.
        AppTestSupport.startLauncher();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the second start must succeed from the saved files alone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Connectivity.isConnected(app));
        // Cleared so that the non-null check in assertOpensMainScreen proves this start set it
        // again.
        ModeState.mIageName_one = null;

        MainActivity second = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        assertOpensMainScreen(second);
        assertDatabasesSaved();
        // copyCount must equal the number of databases, one per saved file.
        assertEquals(DataBaseProperty.DATABASES_NAMES.length,
                app.getSharedPreferences("detaileFileCount", Context.MODE_PRIVATE).getInt("copyCount", 0));
    }

    @Test
    public void serverDownShowsTheErrorDialogAndRetryCompletesTheSetUp() throws Exception {
        // Kept so that the working server URL can be put back before the retry.
        String serverUrl = Settings.sharedInstance().SERVER_URL;
        Bundle closedPort = new Bundle();
        // Requests to this URL fail, so the set-up stops at the error dialog before any database
        // is written, as the check on en-my_translate_ab.db below shows.
        closedPort.putString(Settings.NAME_SERVER_URL, "https://server.example:9/index.php/android");
        Settings.sharedInstance().initWithIntent(closedPort);

        MainActivity launcher = AppTestSupport.openLauncher();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The dialog cannot be cancelled, so its retry button is the only way on.
        assertFalse(shadowOf(error).isCancelable());
        TextView retry = error.findViewById(R.id.tryToConnect);
        assertEquals("Try again", retry.getText().toString());
        assertFalse(new File(dataDir, "databases/en-my_translate_ab.db").exists());

        Bundle server = new Bundle();
        server.putString(Settings.NAME_SERVER_URL, serverUrl);
        Settings.sharedInstance().initWithIntent(server);
        // Retry must close the error dialog and start the check again, which now reaches the
        // server and asks for the storage.
        retry.performClick();
        assertFalse(error.isShowing());
        AppTestSupport.choosePhoneStorage(launcher);
        assertDatabasesSaved();
        assertOpensMainScreen(launcher);
    }

    @Test
    public void aCheckRestartedWhileRunningStillAsksForTheStorage() throws Exception {
        // earlier work in the tasks' line keeps the first check from ending before the retry
        CompletableFuture<Void> line = new CompletableFuture<>();
        // join blocks the executor's thread until complete(null) below, so the launcher's check
        // stays queued behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(line::join);
        MainActivity launcher = AppTestSupport.openLauncher();
        // as the retry does: the first check's cancel lands after the new one has started
        AbstractInitDatabase.initDatabase.reInit();
        // Freeing the serial executor is what finally lets the queued checks run.
        line.complete(null);
        AppTestSupport.choosePhoneStorage(launcher);
        assertDatabasesSaved();
    }

    @Test
    public void aCheckWithoutAStoragePathAsksForOne() throws Exception {
        MainActivity launcher = AppTestSupport.openLauncher();
        // Polling newInstance() for a dialog only makes sense because it hands back the shown
        // instance rather than a fresh fragment each call.
        waitFor(() -> DialogChooseStorage.newInstance().getDialog() != null);
        // what the storage choice does for an item other than phone or SD card: it closes, a check with no path starts
        DialogChooseStorage.newInstance().getDialog().dismiss();
        // the closed choice is gone before the new check shows it again from its own thread
        waitFor(() -> !DialogChooseStorage.newInstance().isAdded());
        // The running check is cancelled and replaced with an InitDatabase given a null path, then
        // started; it must bring the storage choice back.
        AbstractInitDatabase.initDatabase.cancel(true);
        AbstractInitDatabase.initDatabase = new InitDatabase(launcher, null, false);
        AbstractInitDatabase.initDatabase.execute();
        AppTestSupport.choosePhoneStorage(launcher);
        assertDatabasesSaved();
    }

    @Test
    public void turningTheScreenWhileTheStorageChoiceShowsAsksAgain() throws Exception {
        MainActivity launcher = AppTestSupport.openLauncher();
        waitFor(() -> DialogChooseStorage.newInstance().getDialog() != null);
        // the system rebuilds the shown choice without its sizes and listener
        launcher.recreate();
        AppTestSupport.choosePhoneStorage(launcher);
        assertDatabasesSaved();
    }

    @Test
    public void aDownloadCutOffShowsTheErrorDialogAndRetryCompletesTheSetUp() throws Exception {
        MainActivity launcher = AppTestSupport.openLauncher();
        AppTestSupport.chooseStorage(0);
        // Blocking on the task's result keeps the path change below from racing the size check.
        AbstractInitDatabase.initDatabase.get(); // the sizes are known, the downloads not started
        String path = DataBaseProperty.DATABASE_FILE_ANOTHER_PATH;
        // Downloads from this base fail and raise the error dialog; the working path is restored
        // before the retry so the second attempt can complete.
        DataBaseProperty.DATABASE_FILE_ANOTHER_PATH = "http://server.example:9/databases/en-my";
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        DataBaseProperty.DATABASE_FILE_ANOTHER_PATH = path;
        ShadowDialog.getLatestDialog().findViewById(R.id.tryToConnect).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertDatabasesSaved();
    }

    private void assertDatabasesSaved() throws Exception {
        for (String name : DataBaseProperty.DATABASES_NAMES) {
            // Main-language databases carry the en-en prefix and the others en-my, both on the
            // server and in the saved file name.
            String file = (DataBaseProperty.IS_DATABASES_MAIN(name) ? "en-en" : "en-my") + name;
            File saved = new File(dataDir, "databases/" + file);
            assertTrue(file, saved.exists());
            // Files.mismatch returns -1 only when both files are identical, so each download is
            // checked byte for byte, not only its size.
            assertEquals(file, -1, Files.mismatch(saved.toPath(), new File(SERVER_DATA, file).toPath()));
        }
    }

    private void assertOpensMainScreen(MainActivity launcher) {
        // Takes the next started intent, which must name the app's own activities.MainActivity,
        // not the launcher class with the same simple name.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // startApplication set the database passwords from the native library's answers
        assertNotNull(ModeState.getCorrentImageName_one());
        assertNotNull(ModeState.getCorrentImageName_two());
    }
}
