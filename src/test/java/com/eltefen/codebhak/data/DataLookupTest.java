/*
 * Each test runs on a freshly launched main screen. The look-up tests select a word there as a
 * list would, build the detail activity from the intent that the selection started for a result,
 * and read its entry. The other tests drive the look-up loaders and the history directly, through
 * addHistory and the content provider.
 */
package com.eltefen.codebhak.data;

import static com.eltefen.codebhak.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.eltefen.codebhak.AppTestSupport;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.loader.LoadMeaningId;
import com.eltefen.codebhak.data.loader.LoadMeaningWord;
import com.eltefen.codebhak.data.loader.LoadTranslation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dictionary look-up on the sample databases, as the detail screen shows it for a word that the
 * main screen's lists choose, and the history rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLookupTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = AppTestSupport.launchMainScreen().get();
    }

    /** The entry that the detail screen shows once the look-up is done. */
    private String entry(int id, String word, ModeLanguage language) {
        main.onItemSelected("wordbook_home", id, word, language.getmName());
        // Selection must start the detail screen for a result: when it starts none, the shadow
        // gives null and .intent throws, which fails the test.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        WordDetailsActivity details = Robolectric.buildActivity(WordDetailsActivity.class, intent).setup().get();
        // The test treats the progress bar turning GONE as the end of the look-up, so the text
        // read next is the finished entry.
        waitFor(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return ((TextView) details.findViewById(R.id.item_detail)).getText().toString();
    }

    @Test
    public void lookUpGivesMeaningsTranslationAndGrammarInBothDirections() {
        // four meanings in the data: the entry shows the first three, then the translation and the grammar
        assertEquals("good\n\n\n1) ကောင်းသော\n2) သဘောကောင်းသော\n3) တော်သော\n4) ကောင်း\n5) adjective: to be desired or approved of\n",
                entry(6, "good", ModeLanguage.MODE_MAIN_TO_ANOTHER));
        // The same id 6 is read from the other side, so the meanings are English words. Item 4,
        // the translation, repeats item 1, so the entry keeps duplicates between meanings and
        // translation.
        assertEquals("ကောင်း\n\n\n1) good\n2) fine\n3) well\n4) good\n5) နာမဝိသေသန (adjective)\n",
                entry(6, "ကောင်း", ModeLanguage.MODE_ANOTHER_TO_MAIN));
    }

    @Test
    public void unknownWordIsNotFound() {
        // Id 0 with an unknown word gives the word and the same three line breaks, then the
        // not-found line. Unlike a found entry, that line has no closing line break.
        assertEquals("xyzzy\n\n\nxyzzy word not found", entry(0, "xyzzy", ModeLanguage.MODE_MAIN_TO_ANOTHER));
    }

    /** A step of the look-up chain that gets no ids finds no rows. */
    @Test
    public void loadersFindNothingForNoIds() {
        List<String> found = new ArrayList<>();
        LoadTranslation translation = new LoadTranslation(main, new ArrayList<String>());
        translation.setTranslationCallBack(found::addAll);
        // run is called on the test thread, not on a worker, so any callback it makes has fired
        // before the assertion.
        translation.run();
        LoadMeaningId meaningId = new LoadMeaningId(main, new ArrayList<String>());
        meaningId.setOnMeaningIdCallBack(found::addAll);
        meaningId.run();
        LoadMeaningWord meaningWord = new LoadMeaningWord(main, new ArrayList<String>());
        meaningWord.setOnMeaningWordCallBack(found::addAll);
        meaningWord.run();
        // This passes whether a step calls back with an empty list or never calls back, since both
        // leave found empty.
        assertEquals(new ArrayList<String>(), found);
    }

    @Test
    public void historyKeepsOneRowPerWordAndDropsTheOldestAtTheLimit() {
        main.addHistory(1, "hello", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        main.addHistory(1, "hello", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        assertEquals(1, AppTestSupport.historyCount(main));

        // There are 299 direct inserts, with ids 100 to 398, and none goes through addHistory.
        // With hello they bring the table to exactly 300 rows.
        for (int i = 0; i < 299; i++) {
            ContentValues values = new ContentValues();
            values.put("wordbookID", 100 + i);
            values.put("word", "w" + i);
            values.put("wordLanguage", "English");
            main.getContentResolver().insert(WordbookHistoryProvider.CONTENT_URI, values);
        }
        // This add makes 301 rows. The count staying 300 shows the limit is 300, and hello,
        // inserted first, is the row expected to go.
        main.addHistory(6, "good", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        assertEquals(300, AppTestSupport.historyCount(main));
        try (Cursor c = main.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI, null, "wordbookID = ?", new String[]{"1"}, null)) {
            assertFalse(c.moveToFirst());
        }
    }
}
