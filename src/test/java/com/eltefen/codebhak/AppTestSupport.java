/*
 * Brings the app up under Robolectric the way a fresh install would. openLauncher starts the
 * server, clears static state, reports Wi-Fi and storage sizes and builds the launcher from its
 * manifest intent. choosePhoneStorage then picks the phone in the storage dialog and waits for the
 * hand-off intent, which launchMainScreen replays to build the main screen. waitFor does all the
 * waiting by running the main looper in small steps until a condition holds.
 */
package com.eltefen.codebhak;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.init.DialogChooseStorage;
import com.fenranor.dictionary.burmese.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app as Android does (manifest, launcher, set-up) for the tests of every area. */
public final class AppTestSupport {
    /** Where the build puts the sample databases that the stand-in server serves. */
    static final File SERVER_DATA = new File(System.getProperty("server.dir", System.getProperty("user.dir")), "target/server-data");

    private AppTestSupport() {
    }

    /** The stand-in server (stubs/server) in this JVM, once. */
    public static void startServer() {
        server.StandInServer.start();
    }

    /** The launcher through the first-start set-up (phone storage, download), then the main screen it opens. */
    public static ActivityController<com.eltefen.codebhak.activities.MainActivity> launchMainScreen() {
        // The launcher's set-up ends by sending the intent for the main screen; it is taken from
        // the queue and replayed.
        Intent next = shadowOf(startLauncher()).getNextStartedActivity();
        // setup() drives create, start, resume and visibility, so the returned screen is ready to
        // use.
        return Robolectric.buildActivity(com.eltefen.codebhak.activities.MainActivity.class, next).setup();
    }

    /** Starts the launcher on a new device and completes its set-up: phone storage, download; it has sent its intent. */
    static MainActivity startLauncher() {
        MainActivity launcher = openLauncher();
        choosePhoneStorage(launcher);
        return launcher;
    }

    /** Picks the phone in the storage choice and waits until the set-up has sent the launcher's intent. */
    static void choosePhoneStorage(MainActivity launcher) {
        chooseStorage(0);
        // Picking the phone starts the download; the wait ends when the launcher has queued its
        // next activity.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    }

    /** Starts the launcher from the manifest on a new device: Wi-Fi, an SD card with less room than the phone. */
    static MainActivity openLauncher() {
        // Started before anything else, so the set-up has a server to download from.
        startServer();
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // No Play services here: the Facebook SDK's wait for the advertising-id service ends at once.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Reports an active Wi-Fi connection, so the set-up sees itself online.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The data directory gets 100000 available blocks and external storage 10000, so the phone
        // offers ten times the room.
        ShadowStatFs.registerStats(new File(app.getApplicationInfo().dataDir), 200000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 20000, 10000, 10000);
        // Built from the manifest's launch intent, so the test starts the activity Android would.
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
    }

    /** The launcher's intent from the manifest (MAIN/LAUNCHER). */
    static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Static state as a new process has it (the database URLs come from the server's map). */
    static void newProcess() {
        // Cleared so that the set-up fills the paths anew, as after a cold start, rather than
        // reusing those of a previous test.
        DataBaseProperty.DATABASE_FILE_MAIN_PATH = null;
        DataBaseProperty.DATABASE_FILE_ANOTHER_PATH = null;
    }

    /** Waits for the storage dialog and picks an item (0 phone, 1 SD card). */
    static AlertDialog chooseStorage(int item) {
        // This relies on newInstance returning the instance the set-up shows; the dialog exists
        // only once that instance is shown.
        waitFor(() -> DialogChooseStorage.newInstance().getDialog() != null && DialogChooseStorage.newInstance().getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) DialogChooseStorage.newInstance().getDialog();
        shadowOf(dialog).clickOnItem(item);
        return dialog;
    }

    /** The main screen's page (fragment) of this type. */
    static <T extends Fragment> T page(com.eltefen.codebhak.activities.MainActivity main, Class<T> type) {
        // The first match wins; if none is found, the test fails with the missing type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        throw new AssertionError(type);
    }

    /** The rows of the history provider. */
    public static int historyCount(Context context) {
        // A null projection and selection count every row; the cursor is closed after counting.
        try (Cursor c = context.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Runs the main looper, frames included, until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        // A 60-second limit, so a wait that never succeeds fails instead of hanging.
        long end = System.currentTimeMillis() + 60_000;
        do {
            // Each round runs what is due on the main looper over 50 ms, then sleeps 10 ms so that
            // background threads move on. The condition is checked only after at least one round,
            // which is why waitFor(() -> true) still runs the looper once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }
}
