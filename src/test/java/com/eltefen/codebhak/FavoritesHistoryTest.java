/*
 * Exercises the Favourites and History tabs through the real main screen, and their two adapters
 * directly. open goes from Home to a word's details screen, stars the word if asked and returns,
 * which is what fills history and favourites. The tab tests then pass each page to
 * filterDeleteAndOpen, which checks filtering, the close button, both buttons of the delete dialog
 * and opening a word. The adapter tests build adapters over made-up Phrase lists and bind rows one
 * at a time. Their row counts depend on the static Constant.PRODUCT_PURCHASED flag, which they set
 * themselves, and which the paid test puts back to false.
 */
package com.eltefen.codebhak;

import static com.eltefen.codebhak.WordDetailsTest.row;
import static com.eltefen.codebhak.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.adapters.FavoritesAdapter;
import com.eltefen.codebhak.adapters.HistoryAdapter;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.fragments.FavoritesFragment;
import com.eltefen.codebhak.fragments.HistoryFragment;
import com.eltefen.codebhak.interfaces.ItemClickListener;
import com.eltefen.codebhak.models.Phrase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Favourites and History tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest {

    @Test
    public void favouritesListTheStarredWords() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        // Only hello and house are starred; love is opened but not starred, so favourites must
        // leave it out.
        open(main, "hello", true);
        open(main, "love", false);
        open(main, "house", true);
        main.findViewById(R.id.navigation_favorite).performClick();
        RecyclerView list = AppTestSupport.page(main, FavoritesFragment.class).requireView().findViewById(R.id.recyclerView);
        // Waiting for house, the last word starred, shows the list has loaded, so love's missing
        // row below means something.
        waitFor(() -> row(list, "house") != null);
        assertNull(row(list, "love"));
        // The page is fetched again here; hello is the word deleted and house the word kept.
        filterDeleteAndOpen(main, AppTestSupport.page(main, FavoritesFragment.class).requireView(), "hello", "house");
    }

    @Test
    public void historyListsTheOpenedWords() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        open(main, "hello", false);
        open(main, "house", false);
        main.findViewById(R.id.navigation_history).performClick();
        RecyclerView list = AppTestSupport.page(main, HistoryFragment.class).requireView().findViewById(R.id.recyclerView);
        // Waiting for hello, the older of the two words, before the order of the rows is read.
        waitFor(() -> row(list, "hello") != null);
        // newest first
        assertEquals("house", ((TextView) list.getChildAt(1).findViewById(R.id.nameTextView)).getText().toString());
        // Here house is the word deleted and hello the word kept.
        filterDeleteAndOpen(main, AppTestSupport.page(main, HistoryFragment.class).requireView(), "house", "hello");
    }

    /** Rows with ad slots (one before each five words): 10 words give 12 rows, 11 give 14, and every word gets its row. */
    @Test
    public void adSlotsLoseNoWords() {
        // Ad slots appear only while this static flag is false; it is shared by every test in the
        // JVM, so it is set here rather than assumed.
        Constant.PRODUCT_PURCHASED = false;
        for (int size : new int[]{10, 11}) {
            List<Phrase> phrases = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Phrase phrase = new Phrase();
                phrase.phrase = "w" + i;
                phrase.id = i;
                phrases.add(phrase);
            }
            // One slot before each group of five words: 10 words make two groups, so 10 + 2 = 12
            // rows; 11 words add a third group of one word, so 11 + 3 = 14.
            int rows = size == 10 ? 12 : 14;
            FavoritesAdapter favorites = new FavoritesAdapter(RuntimeEnvironment.getApplication(), phrases, NO_CLICKS);
            HistoryAdapter history = new HistoryAdapter(RuntimeEnvironment.getApplication(), phrases, NO_CLICKS);
            assertEquals(rows, favorites.getItemCount());
            assertEquals(rows, history.getItemCount());
            // shownWords counts distinct names, so a count equal to size means each of w0 to w9
            // (or w10) was bound to some row and none was dropped in favour of a slot.
            assertEquals(size, shownWords(favorites));
            assertEquals(size, shownWords(history));
        }
    }

    /** Paid (no ad slots): a letter's header comes above its words, capitalised or not; a hidden word gets no row. */
    @Test
    public void paidListsHeadLetterGroupsAndHideHiddenWords() {
        Constant.PRODUCT_PURCHASED = true;
        try {
            List<Phrase> phrases = new ArrayList<>();
            for (String word : new String[]{"Apple", "avocado", "Banana"}) {
                Phrase phrase = new Phrase();
                phrase.phrase = word;
                phrase.id = phrases.size();
                phrases.add(phrase);
            }
            // avocado is marked hidden but stays in the list; only its row is collapsed.
            phrases.get(1).isVisible = false;
            FavoritesAdapter favorites = new FavoritesAdapter(RuntimeEnvironment.getApplication(), phrases, NO_CLICKS);
            List<String> rows = new ArrayList<>();
            for (Phrase phrase : favorites.getPhrases()) rows.add(phrase.phrase);
            // A lower-case header letter goes before each group and grouping ignores case, so
            // Apple and avocado share the a header: three words give five rows, the hidden one
            // included.
            assertEquals("[a, Apple, avocado, b, Banana]", rows.toString());
            // Position 2 is avocado, after the a header and Apple; a hidden word is bound with a
            // layout height of 0.
            assertEquals(0, boundRow(favorites, 2).getLayoutParams().height);
            // The history adapter adds no headers here, so avocado keeps its index 1 from the
            // input list.
            assertEquals(0, boundRow(new HistoryAdapter(RuntimeEnvironment.getApplication(), phrases, NO_CLICKS), 1).getLayoutParams().height);
        } finally {
            Constant.PRODUCT_PURCHASED = false;
        }
    }

    /** Filters to one word, keeps it on Cancel, deletes it on OK, then opens the other word. */
    private static void filterDeleteAndOpen(MainActivity main, View page, String deleted, String kept) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        EditText search = page.findViewById(R.id.searchEditText);
        // Three letters tell the two words apart in both calls: hel leaves out house and hou
        // leaves out hello.
        search.setText(deleted.substring(0, 3));
        // The filter applies asynchronously, so the test waits for the kept word's row to go.
        waitFor(() -> row(list, kept) == null);
        assertNotNull(row(list, deleted));
        assertEquals(View.VISIBLE, page.findViewById(R.id.closeImage).getVisibility());
        // The close image shows while the box holds text; tapping it clears the filter, so the
        // kept word comes back.
        page.findViewById(R.id.closeImage).performClick();
        waitFor(() -> row(list, kept) != null);

        // A long press opens the delete confirmation.
        row(list, deleted).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        waitFor(() -> !dialog.isShowing());
        // Cancel only closes the dialog; the row is still there.
        assertNotNull(row(list, deleted));
        row(list, deleted).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // OK deletes the word; the test waits until the reloaded list has no row for it.
        waitFor(() -> row(list, deleted) == null);

        row(list, kept).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WordDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // A tap opens the details screen, with the word passed in the word extra.
        assertEquals(kept, intent.getStringExtra("word"));
    }

    /** Opens the word from the Home list, stars it if asked, and goes back once its entry is shown. */
    private static void open(MainActivity main, String word, boolean star) {
        // Switching to Home first makes the helper work whichever tab the screen is on.
        main.findViewById(R.id.navigation_home).performClick();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        waitFor(() -> row(home, word) != null);
        row(home, word).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        WordDetailsActivity details = Robolectric.buildActivity(WordDetailsActivity.class, intent).setup().get();
        TextView entry = details.findViewById(R.id.item_detail);
        // A closing parenthesis in the entry text is taken as the sign that the entry has loaded,
        // so the star is only tapped after that.
        waitFor(() -> entry.getText().toString().contains(")"));
        if (star) details.findViewById(R.id.addFavorite).performClick();
        details.onBackPressed();
        waitFor(details::isFinishing);
        // The finished details screen's result reaches the main screen as RESULT_OK with no data,
        // as the framework would deliver it.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // Clearing the queue means the next getNextStartedActivityForResult sees only the next
        // word's request.
        shadowOf(main).clearNextStartedActivities();
    }

    /** A new row of the adapter, bound to the position. */
    private static View boundRow(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // A bare FrameLayout is enough as the parent; the view type comes from the position, so
        // headers and ad slots get their own kind of holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int shownWords(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        Set<String> words = new HashSet<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Rows without a nameTextView, such as ad slots, give null and are skipped.
            TextView name = boundRow(adapter, position).findViewById(R.id.nameTextView);
            if (name != null) words.add(name.getText().toString());
        }
        // A word bound at two positions is counted once.
        return words.size();
    }

    /**
     * The adapters need a listener, but these tests bind rows directly and never click through it.
     */
    private static final ItemClickListener NO_CLICKS = new ItemClickListener() {
        @Override
        public void onClick(View view, Phrase phrase, int position) {
        }

        @Override
        public void onLongClick(View view, Phrase phrase, int position) {
        }
    };
}
