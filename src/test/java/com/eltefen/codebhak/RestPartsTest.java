/*
 * Reaches parts of the app directly rather than through a screen: the toolbar Search with its
 * suggestion cursor and its hand-off to the other language, TranscriptionLoader over the phrase
 * provider, the selection action bar of LangTextViewSelectable, AsyncDataUrlStream against the
 * test server, and ExternalStorage's size and state checks. Tests that read the dictionary data
 * call AppTestSupport.startLauncher first and set the shared Settings language mode themselves, so
 * that its value does not depend on earlier tests. text, fetch and recorder find a view by its
 * text, run one stream request, and gather the stream's callbacks in order.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.loader.TranscriptionLoader;
import com.eltefen.codebhak.data.phrase.PhraseContract;
import com.eltefen.codebhak.selector.LangTextViewSelectable;
import com.eltefen.codebhak.urlStream.AsyncDataUrlCallback;
import com.eltefen.codebhak.urlStream.AsyncDataUrlStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The parts no screen reaches: search suggestions, transcription, text selection, URL stream, external storage. */
@RunWith(RobolectricTestRunner.class)
public class RestPartsTest {

    @Test
    public void searchSuggestsTheWordsOfTheTypedTextAndPassesOtherLanguageOn() {
        AppTestSupport.startLauncher(); // the first start installs the databases
        // Settings is a shared instance, so the English-to-Burmese direction is set here rather
        // than taken from whatever ran before.
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(activity);
        activity.setContentView(toolbar);
        toolbar.inflateMenu(R.menu.menu_search);
        final Search search = new Search(toolbar.getMenu(), activity, true);
        final List<String> other = new ArrayList<>();
        search.setOnSearchListener(new Search.OnSearchListener() {
            public void onSearch(String query) {
            }

            public void OnSpontanSearch(String query, String modeLanguage) {
                other.add(query + " " + modeLanguage);
            }
        });
        // The search item is expanded before typing, as a user opens it, so the SearchView takes
        // the query.
        search.getSearchItem().expandActionView();
        try {
            // The query is typed but not submitted; suggestions load asynchronously and land in
            // search.cursor, which the wait below polls.
            search.getSearchView().setQuery("h", false);
            AppTestSupport.waitFor(() -> search.cursor != null);
            List<String> words = new ArrayList<>();
            // Walks the cursor reading SUGGEST_COLUMN_TEXT_1, the platform's column for a
            // suggestion's first line of text.
            for (search.cursor.moveToFirst(); !search.cursor.isAfterLast(); search.cursor.moveToNext())
                words.add(search.cursor.getString(search.cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            // Only words starting with the typed h come back, in the order hello, house.
            assertEquals(Arrays.asList("hello", "house"), words);

            // Burmese text while looking up English goes to the other direction, not to the poller
            search.getSearchView().setQuery("ရေ", false);
            // onSearch is not called; OnSpontanSearch gets the text once, with Another as the
            // mode.
            assertEquals(Arrays.asList("ရေ Another"), other);
        } finally {
            // Run in finally so the search view is torn down even when an assertion fails.
            search.onDestroySearchView();
        }
    }

    @Test
    public void transcriptionFollowsTheFirstMatchingWordThroughTheIndexDatabase() throws Exception {
        AppTestSupport.startLauncher(); // the first start installs the databases
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The loader looks words up in the phrase provider by its id and phrase columns, one word
        // after another from the list.
        TranscriptionLoader loader = new TranscriptionLoader(activity, PhraseContract.CONTENT_URI, "id", "phrase",
                Arrays.asList("no such word", "hello"));
        final List<Object> result = new ArrayList<>();
        loader.setTranscriptionLoaderListener(result::addAll);
        loader.start();
        // The loader is started and joined like a thread, so the listener has reported by the time
        // join returns.
        loader.join();
        // Exactly one transcription comes back, the one for hello.
        assertEquals(Arrays.asList("/həˈləʊ/"), result);
    }

    /** A view in the tree whose text is this, or null. */
    private static TextView text(View view, String text) {
        // Checks the view itself first and then its children in order, so the first match in a
        // depth-first walk wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The word of a Burmese selection goes to the other-language look-up when Search is tapped. */
    @Test
    @Config(qualifiers = "w820dp") // room for all four actions in the bar
    public void selectedBurmeseWordIsSearchedInTheOtherLanguage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built in code with a null attribute set; the listener is then set straight on its field.
        LangTextViewSelectable view = new LangTextViewSelectable(activity, null);
        final List<String> searched = new ArrayList<>();
        view.mLTVLongClickListener = new LangTextViewSelectable.OnLTVLongClickListener() {
            public void onSearchEnglishWord(String word) {
                searched.add("English " + word);
            }

            public void onSearchAnotherWord(String word) {
                searched.add("Another " + word);
            }

            public void onCalledEmptySelection() {
                searched.add("empty");
            }

            public void onCalledSharedSelection(String selection) {
            }
        };
        activity.setContentView(view);
        view.setText("ရေ ကောင်း");
        // Selects the first two characters, the whole first word before the space.
        Selection.setSelection((Spannable) view.getText(), 0, 2);
        // Idling lets the selection action mode start and put its actions in the bar.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The Search action is found by its label and tapped; the wide screen keeps it in the bar
        // rather than in the overflow menu.
        text(decor, activity.getString(R.string.cab_search_word)).performClick();
        // A Burmese selection goes to onSearchAnotherWord, never to the English look-up.
        assertEquals(Arrays.asList("Another ရေ"), searched);
    }

    private static List<Object> fetch(String url) {
        // The test server has to be running before the request is made.
        AppTestSupport.startServer();
        final List<Object> got = new ArrayList<>();
        new AsyncDataUrlStream.URLStreamBuilder(RuntimeEnvironment.getApplication(), url).callBack(recorder(got)).build().execute();
        // Each request reports twice: first the connection state, then either the data or the
        // error.
        AppTestSupport.waitFor(() -> got.size() == 2);
        return got;
    }

    /** Records what the stream reports: the connection state, the data, the cause of an error. */
    private static AsyncDataUrlCallback recorder(final List<Object> got) {
        return new AsyncDataUrlCallback() {
            public void onError(Exception exception) {
                // The cause's message is recorded, not the wrapping exception, so the failure can
                // be compared as a plain string.
                got.add(exception.getCause().getMessage());
            }

            public void onConnectionChanged(Boolean isConnected) {
                got.add(isConnected);
            }

            public void onEnd(String data) {
                got.add(data);
            }
        };
    }

    @Test
    public void urlStreamReadsTheServersAnswerAndReportsAFailedStatus() {
        List<Object> got = fetch("https://server.example/uid.php?uid=com.fenranor.dictionary.burmese&json=true");
        assertEquals(true, got.get(0));
        // The body comes back whole, containing the syncTime entry.
        assertTrue(((String) got.get(1)).contains("\"syncTime\": 30"));

        got = fetch("https://server.example/no-such-file");
        // A 404 still reports a connection, followed by the cause's message carrying the status
        // code.
        assertEquals(Arrays.asList(true, "Can not open HttpURLConnection status is: 404"), got);
    }

    @Test
    public void urlStreamHandsTheConnectionToTheBuildersListener() {
        AppTestSupport.startServer();
        final List<Object> got = new ArrayList<>();
        // The third builder argument receives the open connection; the test records its response
        // code.
        new AsyncDataUrlStream.URLStreamBuilder(RuntimeEnvironment.getApplication(), "https://server.example/font.ttf", connection -> {
            try {
                got.add(connection.getResponseCode());
            } catch (IOException e) {
                got.add(e);
            }
        }).callBack(recorder(got)).build().execute();
        // The recorder also appends to the same list, so the test waits until 200 is anywhere in
        // it.
        AppTestSupport.waitFor(() -> got.contains(200));
    }

    @Test
    public void externalStorageChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 4096-byte blocks: 1,048,576 of them are 4096 MB, past what an int multiplication holds
        File sd = new File(ExternalStorage.getSdCardPath());
        // The numbers are the block count, the free blocks and the available blocks; 1,048,576
        // blocks of 4096 bytes are 4,294,967,296 bytes, or 4096 MB, and 256 available blocks are
        // 1,048,576 bytes, or 1 MB.
        ShadowStatFs.registerStats(sd, 1048576, 512, 256);
        // 4,294,967,296 is past the int maximum of 2,147,483,647, so getting exactly 4096 shows
        // the size is worked out with wider arithmetic.
        assertEquals(4096f, ExternalStorage.megabytesTotal(sd), 0f);
        assertEquals(1f, ExternalStorage.megabytesAvailable(sd), 0f);

        // the main expansion file: delivered when it is there, not when it is missing
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        obb.mkdirs();
        // Three bytes, so the file's length matches the size of 3 given to XAPKFile below.
        try (FileOutputStream out = new FileOutputStream(new File(obb, "main.240." + app.getPackageName() + ".obb"))) {
            out.write(new byte[3]);
        }
        assertTrue(ExternalStorage.expansionFilesDelivered(app, new XAPKFile[]{new XAPKFile(true, 240, 3)}));
        // Version 241 names a file that was never written, so delivery fails.
        assertFalse(ExternalStorage.expansionFilesDelivered(app, new XAPKFile[]{new XAPKFile(true, 241, 3)}));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // A read-only mount counts as available but not writable, while a removed card is neither.
        assertTrue(ExternalStorage.isAvailable());
        assertFalse(ExternalStorage.isWritable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(ExternalStorage.isAvailable());
    }
}
