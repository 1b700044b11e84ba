/*
 * Drives the main screen's Translate tab through one long scenario and one teardown case. The
 * first test translates English to Burmese, swaps the direction, translates back, copies the
 * result, and then cuts the network to check that a translation is refused with no request and no
 * loading dialog; each step reads the text the one before left behind. The second starts a
 * translation and detaches the fragment before it ends, checking that the loading dialog still
 * closes.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.fragments.TranslateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's Translate tab against the stand-in translation service. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Test
    public void translatesBothWaysSwapsCopiesAndNeedsAConnection() {
        MainActivity activity = AppTestSupport.launchMainScreen().get();
        activity.findViewById(R.id.navigation_online).performClick();
        // The online navigation item selects page index 3 of the view pager, where
        // TranslateFragment is shown.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        View page = AppTestSupport.page(activity, TranslateFragment.class).requireView();
        EditText input = page.findViewById(R.id.textToTranslate);
        TextView output = page.findViewById(R.id.translatedText);

        // English to Burmese, two sentences, word by word through the sample dictionary
        input.setText("Hello friend. Good dog!");
        page.findViewById(R.id.translate).performClick();
        // Translation runs asynchronously, so the test polls until the output field gets text.
        AppTestSupport.waitFor(() -> output.length() > 0);
        // Sentence breaks and punctuation survive while each word is replaced on its own, as a
        // word-by-word lookup gives.
        assertEquals("မင်္ဂလာပါ သူငယ်ချင်း. ကောင်း ခွေး!", output.getText().toString());
        // Waiting for the loading dialog to close keeps the next click from meeting a dialog that
        // is still open.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the swap turns the direction and the texts round; back to English
        page.findViewById(R.id.changeLayout).performClick();
        // Right after the swap the output already holds the former input, with no new request.
        assertEquals("Hello friend. Good dog!", output.getText().toString());
        page.findViewById(R.id.translate).performClick();
        // Polls until the swapped text is replaced, the sign that the reverse translation arrived.
        AppTestSupport.waitFor(() -> !output.getText().toString().startsWith("Hello"));
        // The reverse result is all lower case, which tells it apart from the original input.
        assertEquals("hello friend. good dog!", output.getText().toString());

        page.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("hello friend. good dog!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // no connection: a toast, and no loading dialog, no request
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Reset so that getLatestDialog returns null unless this click opens a new dialog.
        ShadowDialog.reset();
        input.setText("water");
        page.findViewById(R.id.translate).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The output keeps the earlier result, since no request was made.
        assertEquals("hello friend. good dog!", output.getText().toString());
    }

    /** The page's view goes (as when a pager lets a page go) while a translation runs: the result is dropped, the dialog closes. */
    @Test
    public void aTranslationEndingAfterThePageIsGoneIsDropped() {
        MainActivity activity = AppTestSupport.launchMainScreen().get();
        activity.findViewById(R.id.navigation_online).performClick();
        TranslateFragment translate = AppTestSupport.page(activity, TranslateFragment.class);
        ((EditText) translate.requireView().findViewById(R.id.textToTranslate)).setText("water");
        translate.requireView().findViewById(R.id.translate).performClick();
        // commitNow detaches at once, destroying the fragment's view while the request is still
        // running.
        activity.getSupportFragmentManager().beginTransaction().detach(translate).commitNow();
        // Passing means the dialog closes although the result has no view to go to, and nothing
        // fails on the missing view.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
