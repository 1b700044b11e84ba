/*
 * Covers the word detail screen. Each test opens it as a user would: open and row tap a word in
 * the main screen's Home list and build WordDetailsActivity from the intent that tap started for a
 * result. The tests then check the entry text, favourites in WordbookFavoritesProvider,
 * text-to-speech, the helper-image search and grid, the Wikipedia browser, and the interstitial's
 * close callback. Saved images are read back from the ImageGridActivity preferences keyed by the
 * word's wordbook_id, and favourites by querying the provider for the word.
 */
package com.eltefen.codebhak;

import static com.eltefen.codebhak.AppTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.eltefen.codebhak.DataLoader.ShowInterestical;
import com.eltefen.codebhak.activities.BrowserActivity;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The word detail screen, opened from the main screen's Home list. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailsTest {

    @Test
    public void showsTheEntryStarsAndSpeaksTheWord() {
        WordDetailsActivity details = open("hello");
        TextView entry = details.findViewById(R.id.item_detail);
        // The entry loads asynchronously; once its text shows, loading has ended and the progress
        // bar must be gone.
        waitFor(() -> entry.getText().toString().contains("မင်္ဂလာပါ"));
        assertEquals(View.GONE, details.findViewById(R.id.progressBar).getVisibility());

        // Adding stores one provider row and shows removeFavorite; removing deletes the row and
        // shows addFavorite again.
        details.findViewById(R.id.addFavorite).performClick();
        assertEquals(1, favourites(details, "hello"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.removeFavorite).getVisibility());
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.removeFavorite).performClick();
        assertEquals(0, favourites(details, "hello"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.addFavorite).getVisibility());

        details.findViewById(R.id.voiceImage).performClick();
        // The voice button must have spoken the plain word through the last TextToSpeech instance
        // the app created.
        assertEquals("hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** On a device the entry can load before the detail screen exists: it still shows, and history records it. */
    @Test
    public void anEntryLoadedBeforeTheScreenOpensIsShown() {
        // Replacing the static instance drops any state an earlier test left in it.
        WordbookDetailFragment.mWordbookDetailFragment = new WordbookDetailFragment(); // as in a new process
        MainActivity main = AppTestSupport.launchMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "hello") != null);
        row(list, "hello").performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // History is written when the tap loads the entry, before the detail screen exists, so
        // waiting for it means the entry has loaded.
        waitFor(() -> AppTestSupport.historyCount(main) > 0);
        WordDetailsActivity details = Robolectric.buildActivity(WordDetailsActivity.class, intent).setup().get();
        // No polling here: the text must already be shown when setup() returns, because it was
        // loaded earlier.
        assertTrue(((TextView) details.findViewById(R.id.item_detail)).getText().toString().contains("မင်္ဂလာပါ"));
    }

    @Test
    public void picksTheHelperImageFromTheGrid() {
        WordDetailsActivity details = open("hello");
        View image = details.findViewById(R.id.helperImageView);
        // the search answered: the picture of the word is saved and the grid can open
        waitFor(() -> savedImage(details) != null);
        image.performClick();
        // The image click starts ImageGridActivity for a result with the found URLs in the urls
        // extra; the hello search gives two, hello-1.png first.
        Intent gridIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        List<?> urls = (List<?>) gridIntent.getSerializableExtra("urls");
        assertEquals("https://server.example/images/hello-1.png", urls.get(0));
        assertEquals(2, urls.size());

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, gridIntent).setup().get();
        GridView gridView = grid.findViewById(R.id.imageGrid);
        // Clicking item 0 saves its URL for the word and sets RESULT_OK on the grid.
        gridView.performItemClick(null, 0, 0);
        assertEquals(urls.get(0), savedImage(details));
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

        // Delivering the result makes the detail screen reload its helper image; the Glide request
        // kept in the view's tag must name the chosen picture and then complete.
        shadowOf(details).receiveResult(gridIntent, Activity.RESULT_OK, null);
        Request shown = (Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(shown.toString().contains("hello-1.png"));
        waitFor(shown::isComplete);
    }

    /** The search finds one picture (house): it is shown and saved for the word. */
    @Test
    public void aSinglePictureIsShownAndSaved() {
        WordDetailsActivity details = open("house");
        waitFor(() -> savedImage(details) != null);
        // The one result is saved without any click on a grid.
        assertEquals("https://server.example/images/house-1.png", savedImage(details));
    }

    @Test
    public void opensTheWikipediaPageAndGoesHome() {
        WordDetailsActivity details = open("hello");
        details.findViewById(R.id.wikipedia).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(details).getNextStartedActivityForResult().intent;
        // The page URL comes from the word with its first letter in upper case: hello gives Hello.
        assertEquals("https://en.wikipedia.org/wiki/Hello", page.getStringExtra("url"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals("Wikipedia", ((TextView) browser.findViewById(R.id.title)).getText().toString());
        assertEquals("https://en.wikipedia.org/wiki/Hello", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        browser.findViewById(R.id.home).performClick();
        shadowOf(details).receiveResult(page, shadowOf(browser).getResultCode(), null);
        // Home sets the browser's result; handed back by hand, it makes the detail screen finish
        // with result code 222.
        assertEquals(222, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aWordWikipediaDoesNotKnowGivesANotice() {
        WordDetailsActivity details = open("house");
        details.findViewById(R.id.wikipedia).performClick();
        waitFor(() -> "Wikipedia has no page for this word".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast no browser screen has been started.
        assertEquals(null, shadowOf(details).getNextStartedActivityForResult());
    }

    /** Back with no ad loaded: the close callback, which finishes the screen, runs once. */
    @Test
    public void backWithoutAnAdClosesOnce() {
        int[] closes = {0};
        // With no ad loaded, show() goes straight to the callback; one simulated second on the
        // main looper gives any delayed second call time to appear, so the count must stay exactly
        // one.
        new ShowInterestical(RuntimeEnvironment.getApplication(), () -> closes[0]++).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, closes[0]);
    }

    /** Taps the word in the Home list and starts the detail screen from the intent that sends. */
    static WordDetailsActivity open(String word) {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, word) != null);
        row(list, word).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Clears whatever else the main screen started, so later checks on started activities
        // begin empty.
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(WordDetailsActivity.class, intent).setup().get();
    }

    /**
     * Looks only at rows currently laid out as children, so a word outside the visible rows gives
     * null; callers poll with waitFor until it appears.
     */
    static View row(RecyclerView list, String word) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (name != null && word.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static int favourites(Context context, String word) {
        // Counts provider rows whose word column equals the word; try-with-resources closes the
        // cursor.
        try (Cursor c = context.getContentResolver().query(WordbookFavoritesProvider.CONTENT_URI, null,
                "word = ?", new String[]{word}, null)) {
            return c.getCount();
        }
    }

    private static String savedImage(Activity details) {
        // The image is stored under the detail intent's wordbook_id as a string key; -1 is used
        // when the extra is absent.
        int id = details.getIntent().getIntExtra("wordbook_id", -1);
        return details.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE).getString(String.valueOf(id), null);
    }
}
