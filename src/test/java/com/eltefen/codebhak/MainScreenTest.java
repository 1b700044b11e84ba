/*
 * Drives the main screen's Home tab with the installed word data under Robolectric: searching from
 * the keyboard action, switching direction, opening a word and recording it in history. Further
 * tests cover a no-network notice that outlives recreation, the rating dialog's fallback to the
 * web store, and a look-up whose page view goes away while it runs. row reads the name shown at an
 * adapter position of the bound list. lastHistoryWord queries the history content provider
 * directly, so the assertions check what the app stored rather than what the screen shows.
 */
package com.eltefen.codebhak;

import static com.eltefen.codebhak.AppTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.data.Mode.Mode;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.fragments.HomeFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main screen's Home tab, from the launcher's intent on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void homeLooksUpTheTypedWordAndOpensIt() {
        ActivityController<MainActivity> controller = AppTestSupport.launchMainScreen();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        EditText search = activity.findViewById(R.id.searchEditText);
        TextView title = activity.findViewById(R.id.languageTitle);
        // at start: the English words from the default word on
        waitFor(() -> "hello".equals(row(list, 0)));
        assertEquals("English To Burmese", title.getText().toString());

        // an empty box: the action looks nothing up
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty box the progress bar stays hidden and the voice icon stays, the screen's
        // idle state.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voiceImage).getVisibility());
        assertEquals("hello", row(list, 0));

        // a word: the list moves to its translation among the other language's words
        search.setText("water");
        // The close icon shows as soon as the box holds text, before any search.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeImage).getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching an English word switches the direction, so the list now starts with its
        // Burmese translation and the title changes.
        waitFor(() -> "ရေ".equals(row(list, 0)));
        assertEquals("Burmese To English", title.getText().toString());

        // a tap opens the word; its entry, once loaded, goes into history
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WordDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ရေ", detail.getStringExtra("word"));
        // Building the details screen is what writes the history entry once the entry loads; no
        // result is handed back to the main screen here.
        Robolectric.buildActivity(WordDetailsActivity.class, detail).setup();
        // lastHistoryWord reads the final row of the history cursor, the newest entry.
        waitFor(() -> "ရေ".equals(lastHistoryWord(activity)));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved state records WORDBOOK_BROWSE under KEY_MODE, the mode a recreated screen
        // comes back in.
        assertEquals(Mode.WORDBOOK_BROWSE.name(), state.getString(MainActivity.KEY_MODE));

        // the direction switch: back to English, from the default word (no English history yet)
        activity.findViewById(R.id.changeLayout).performClick();
        waitFor(() -> "hello".equals(row(list, 0)));
        assertEquals("English To Burmese", title.getText().toString());
    }

    @Test
    public void theNoNetworkNoticeOutlivesARotation() {
        ActivityController<MainActivity> controller = AppTestSupport.launchMainScreen();
        MainActivity activity = controller.get();
        // A null active network is how the connectivity shadow reports no connection at all.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.onShareContext("hello");
        // Idling lets the notice's fragment transaction commit before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        // The notice is a DialogFragment tagged facebook, restored by the new activity's fragment
        // manager; its dialog title must still be the no-network header.
        DialogFragment notice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("facebook");
        assertEquals(activity.getString(R.string.dialog_no_network_connection_header),
                shadowOf(notice.getDialog()).getTitle().toString());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheWebStoreAndAsksNoMore() {
        Application app = RuntimeEnvironment.getApplication();
        // the third launch, days after the first: the rating dialog shows
        app.getSharedPreferences("appRater", 0).edit().putLong("launch_count", 2).putLong("date_first_launch", 1).commit();
        MainActivity activity = AppTestSupport.launchMainScreen().get();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        // Only the web address resolves, so no store app is available; checkActivities(true) makes
        // starting any unresolved intent throw, so the open below must be the web fallback.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Choosing to rate stores not_show_again, so the dialog is not offered again.
        assertTrue(app.getSharedPreferences("appRater", 0).getBoolean("not_show_again", false));
    }

    /** The page's view goes (as when a pager lets a page go) while a look-up runs: its result is dropped, and the page comes back. */
    @Test
    public void aLookUpEndingAfterThePageIsGoneIsDropped() {
        MainActivity activity = AppTestSupport.launchMainScreen().get();
        waitFor(() -> "hello".equals(row(activity.findViewById(R.id.recyclerView), 0)));
        HomeFragment home = AppTestSupport.page(activity, HomeFragment.class);
        EditText search = home.requireView().findViewById(R.id.searchEditText);
        search.setText("water");
        // the look-up runs at once; its result waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // commitNow destroys the fragment's view before the posted result is delivered.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        // The result now reaches a fragment with no view; the test fails if handling it throws.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // Reattaching builds a new view, and its list fills again from a fresh load.
        waitFor(() -> row(home.requireView().findViewById(R.id.recyclerView), 0) != null);
    }

    static String row(RecyclerView list, int position) {
        // Null when the position is out of range or not laid out yet, so callers can poll until a
        // row appears.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.nameTextView)).getText().toString();
    }

    private static String lastHistoryWord(MainActivity activity) {
        try (Cursor c = activity.getContentResolver().query(WordbookHistoryProvider.Instance().CONTENT_URI,
                new String[]{"word"}, null, null, null)) {
            // An empty cursor gives null; the try-with-resources closes the cursor either way.
            return c.moveToLast() ? c.getString(0) : null;
        }
    }
}
