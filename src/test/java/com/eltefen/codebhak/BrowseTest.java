/*
 * Runs the real app from its first start and checks what a user reaches through the drawer, the
 * lists, intents and the slider. Each test gets to the main screen through AppTestSupport and uses
 * waitFor for results that arrive from background work. Static fields are reset before every test,
 * since they outlive a test in the same JVM.
 */
package com.eltefen.codebhak;

import static com.eltefen.codebhak.AppTestSupport.waitFor;
import static com.eltefen.codebhak.MainScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.IInputMethodManager;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.HandlerController;
import com.eltefen.codebhak.activities.BaseActionBarActivity;
import com.eltefen.codebhak.activities.CameraPreviewActivity21;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.phrase.PhraseContract;
import com.eltefen.codebhak.slider.RecyclerViewActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The navigation drawer's modes, the browse list, the launch intents, the server sync and its slider. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Each test starts with no mode, a single pane and no kept list fragment.
     */
    @Before
    public void newProcess() {
        MainActivity.wordbookBrowseListFragment = null;
        BaseActionBarActivity.mTwoPane = false;
        ModeState.mMode = null;
    }

    @Test
    public void drawerModesBrowseListAndKeyboardButton() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        // Position 0 is the browse list.
        drawer(main, 0);
        RecyclerView list = browseList(main);
        // In order, the sample's first words are hello, then house; the wait covers the list's
        // background load.
        waitFor(() -> "hello".equals(row(list, 0)));
        assertEquals("house", row(list, 1));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap must start the detail screen for a result, with the tapped word as the word
        // extra.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WordDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("house", detail.getStringExtra("word"));
        // starred from there, the word is stored under its own id (house: 4 in the sample)
        Robolectric.buildActivity(WordDetailsActivity.class, detail).setup().get().findViewById(R.id.addFavorite).performClick();
        // Looked up by text, so that the stored id can be compared with the sample's.
        try (Cursor c = main.getContentResolver().query(WordbookFavoritesProvider.CONTENT_URI, null, "word = ?", new String[]{"house"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(c.getColumnIndexOrThrow("wordbookID")));
        }

        // Position 2 is History, which shows in the action bar title.
        drawer(main, 2);
        assertEquals("History", main.getSupportActionBar().getTitle().toString());
        // The camera permission is granted first; the test expects position 3 to start the camera
        // activity at once.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        drawer(main, 3);
        assertEquals(CameraPreviewActivity21.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the camera drawer's keyboard button asks the input-method service for its picker
        List<String> calls = new ArrayList<>();
        // The real input-method binder is wrapped in a proxy that logs each method name and
        // forwards the call, so the app keeps working while its calls are recorded.
        IBinder real = ServiceManager.getService(Context.INPUT_METHOD_SERVICE);
        IInputMethodManager service = IInputMethodManager.Stub.asInterface(real);
        ShadowServiceManager.addBinderService(Context.INPUT_METHOD_SERVICE, IInputMethodManager.class,
                (IInputMethodManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IInputMethodManager.class},
                        (proxy, method, args) -> {
                            calls.add(method.getName());
                            return method.invoke(service, args);
                        }));
        // The framework caches the service; clearing the cache makes the next lookup reach the
        // proxy.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.view.inputmethod.IInputMethodManagerGlobalInvoker"), "sServiceCache", null);
        main.findViewById(R.id.language_changer).performClick();
        // On failure, the message lists every recorded call.
        assertTrue(calls.toString(), calls.contains("showInputMethodPickerFromClient"));
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    public void twoPanesShowTheEntryBesideTheList() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        // At 900 dp wide, set by @Config, the app picks the two-pane layout.
        assertTrue(main.isTwoPane());
        drawer(main, 0);
        RecyclerView list = browseList(main);
        waitFor(() -> "house".equals(row(list, 1)));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // In two panes, the entry appears in the item_detail view of the same screen.
        waitFor(() -> {
            TextView entry = main.findViewById(R.id.item_detail);
            return entry != null && entry.getText().toString().contains("အိမ်");
        });
        // Reset here as well, since the two-pane flag is static.
        BaseActionBarActivity.mTwoPane = false;
    }

    @Test
    public void launchIntentsReachTheirResults() {
        // The controller is kept, because newIntent delivers each intent to the running screen.
        ActivityController<MainActivity> screen = AppTestSupport.launchMainScreen();
        MainActivity main = screen.get();
        // A search for water moves the list so that water is its first row.
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "water"));
        RecyclerView list = browseList(main);
        waitFor(() -> "water".equals(row(list, 0)));

        // Viewing phrase id 3 of the sample puts book on top.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(PhraseContract.CONTENT_URI, "3")));
        waitFor(() -> "book".equals(row(list, 0)));

        screen.newIntent(new Intent(MainActivity.ACTION_SET_MODE).putExtra(MainActivity.KEY_MODE, "WORDBOOK_FAVORITES"));
        // A mode name in the intent switches the screen to Favourites.
        assertEquals("Favourites", main.getSupportActionBar().getTitle().toString());
        // an unknown mode name changes nothing
        screen.newIntent(new Intent(MainActivity.ACTION_SET_MODE).putExtra(MainActivity.KEY_MODE, "NO_SUCH_MODE"));
        assertEquals("Favourites", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void syncFillsSettingsAndTheSliderShowsThePromotedApps() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        // Cleared so that the wait below sees only the result of this sync.
        Settings.sharedInstance().APP_BANNER_MODEL = null;
        // the Timer's banner-sync tick (its thread needs the app's task on top, so it is sent here)
        new HandlerController(main).sendEmptyMessage(0);
        File[] images = {new File(main.getApplicationInfo().dataDir, "app-phrase-book.png"), new File(main.getApplicationInfo().dataDir, "app-word-cards.png")};
        // Done when the banner data is set and both images have been downloaded and are non-empty.
        waitFor(() -> Settings.sharedInstance().APP_BANNER_MODEL != null && images[0].length() > 0 && images[1].length() > 0);
        assertEquals(2, Settings.sharedInstance().APP_BANNER_MODEL.length);
        // The sync also stores the server's SYNC_TIME value, 30 in the sample.
        assertEquals(30, main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getInt("SYNC_TIME", 0));

        // the drawer's last entry opens the slider
        drawer(main, 4);
        Intent slider = shadowOf(main).getNextStartedActivity();
        assertEquals(RecyclerViewActivity.class.getName(), slider.getComponent().getClassName());
        // windowFocusChanged(true) gives the slider window focus, as a shown activity would have.
        RecyclerViewActivity apps = Robolectric.buildActivity(RecyclerViewActivity.class, slider).setup().windowFocusChanged(true).get();
        RecyclerView cards = apps.findViewById(R.id.recycler_view);
        // Both cards are bound once position 1 has a holder.
        waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            names.add(((TextView) cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.help_card_view_header)).getText().toString());
        // Sorted, so that the check doesn't depend on card order.
        Collections.sort(names);
        assertEquals("[Phrase Book, Word Cards]", names.toString());
        assertNotNull(((ImageView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.help_card_view_image)).getDrawable());
        // The footer opens the app's store page, which the market link checked below confirms.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.help_card_view_footer).performClick();
        assertTrue(shadowOf(apps).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
    }

    @Test
    public void aClosedSliderIsNotKept() throws InterruptedException {
        // Built with a default intent, outside the main screen.
        ActivityController<RecyclerViewActivity> slider = Robolectric.buildActivity(RecyclerViewActivity.class).setup();
        // A weak reference doesn't keep the activity alive, so it clears only once nothing else
        // holds the activity.
        WeakReference<RecyclerViewActivity> closed = new WeakReference<>(slider.get());
        slider.pause().stop().destroy();
        // Drops the test's own strong path to the activity.
        slider = null;
        // Up to 20 rounds of gc with a 50 ms sleep, about a second, give the collector time to
        // clear it.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        // If the reference is still set, something holds the destroyed slider.
        assertNull(closed.get());
    }

    private static void drawer(MainActivity main, int position) {
        ListView entries = main.findViewById(R.id.drawer_list);
        // A click with no view still runs the drawer's item listener, which closes the drawer and
        // calls the host with the position.
        entries.performItemClick(null, position, entries.getItemIdAtPosition(position));
        // waitFor runs the looper once before testing its condition, so the work the mode switch
        // posted is done.
        waitFor(() -> true);
    }

    private static RecyclerView browseList(MainActivity main) {
        // The list fragment sits in item_list_container, and its recycler is the browse list.
        return main.getSupportFragmentManager().findFragmentById(R.id.item_list_container).requireView().findViewById(R.id.recyclerView);
    }
}
