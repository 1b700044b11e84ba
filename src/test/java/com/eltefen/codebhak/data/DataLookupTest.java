package com.eltefen.codebhak.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.eltefen.codebhak.AppTestSupport;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.activities.BaseActionBarActivity;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The dictionary look-up (BaseActionBarActivity.loadWord: MainAsynckLoader and the loaders over the
 * manifest's providers and DataBaseObjects) on the sample databases, and the history and favourites
 * rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLookupTest {

    /** The look-up's own activity class; only the callback and the abstract camera call added. */
    public static class LookupActivity extends BaseActionBarActivity {
        String output;
        String id;

        @Override
        public void onStartCameraActivity() {
        }

        @Override
        public void onDataMapWasLoaded(String output, String currentID, String selectionWord) {
            this.output = output;
            id = currentID;
        }
    }

    private LookupActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.installDatabases();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(LookupActivity.class).get();
    }

    private String lookUp(ModeLanguage language, String word) {
        Settings.sharedInstance().mModeLanguage = language;
        activity.loadWord(word);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.output;
    }

    @Test
    public void lookUpGivesMeaningsTranslationAndGrammarInBothDirections() {
        assertEquals("<h1>hello</h1><br/>1) မင်္ဂလာပါ, ဟဲလို<BR>2) (ဖုန်းကိုင်ရာတွင်) ဟဲလို<BR>"
                        + "3) မင်္ဂလာပါ<BR>4) exclamation: used as a greeting<BR>",
                lookUp(ModeLanguage.MODE_MAIN_TO_ANOTHER, "hello"));
        assertEquals("1", activity.id);
        // Four meanings in the data: the look-up shows the first three.
        assertEquals("<h1>good</h1><br/>1) ကောင်းသော<BR>2) သဘောကောင်းသော<BR>3) တော်သော<BR>"
                        + "4) ကောင်း<BR>5) adjective: to be desired or approved of<BR>",
                lookUp(ModeLanguage.MODE_MAIN_TO_ANOTHER, "good"));
        assertEquals("<h1>မင်္ဂလာပါ</h1><br/>1) hello, good day<BR>2) a greeting<BR>3) hello<BR>"
                        + "4) အာမေဍိတ် (interjection)<BR>",
                lookUp(ModeLanguage.MODE_ANOTHER_TO_MAIN, "မင်္ဂလာပါ"));
        assertEquals("<h1>ကောင်း</h1><br/>1) good<BR>2) fine<BR>3) well<BR>4) good<BR>"
                        + "5) နာမဝိသေသန (adjective)<BR>",
                lookUp(ModeLanguage.MODE_ANOTHER_TO_MAIN, "ကောင်း"));
    }

    @Test
    public void unknownWordIsNotFound() {
        assertEquals("<h1>xyzzy</h1><br/>xyzzy word not found",
                lookUp(ModeLanguage.MODE_MAIN_TO_ANOTHER, "xyzzy"));
        assertEquals("", activity.id);
    }

    @Test
    public void historyKeepsOneRowPerWordAndDropsTheOldestAtTheLimit() {
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        activity.addHistory(1, "hello", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        activity.addHistory(1, "hello", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        assertEquals(1, historyCount());

        for (int i = 0; i < 299; i++) {
            ContentValues values = new ContentValues();
            values.put("wordbookID", 100 + i);
            values.put("word", "w" + i);
            values.put("wordLanguage", "English");
            activity.getContentResolver().insert(WordbookHistoryProvider.CONTENT_URI, values);
        }
        activity.addHistory(6, "good", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        assertEquals(300, historyCount());
        Cursor c = activity.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI,
                null, "wordbookID = ?", new String[]{"1"}, null);
        assertFalse(c.moveToFirst());
        c.close();
    }

    private int historyCount() {
        Cursor c = activity.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void favouriteIsAddedAndRemovedByIdAndLanguage() {
        ContentValues values = new ContentValues();
        values.put("wordbookID", 1);
        values.put("word", "hello");
        values.put("wordLanguage", "English");
        activity.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
        // The selection of WordbookDetailFragment's check and removal.
        String selection = "wordbookID = ? ANd wordLanguage = ?";
        assertEquals(0, activity.getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI,
                selection, new String[]{"1", "Another"}));
        assertEquals(1, activity.getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI,
                selection, new String[]{"1", "English"}));
    }
}
