/*
 * Launches the app up to its main screen through AppTestSupport.launchMainScreen and walks the
 * window's view tree depth-first. It collects the text of every on-screen TextView, or its hint
 * when the text is empty, prints the list to standard output, and fails only when nothing was
 * collected.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command (mvn -o test -Dtest=RunApp): the stand-in server, then the app from its
 * launcher through the first-start set-up to the main screen; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void startsTheAppAndPrintsTheMainScreen() {
        // get() yields the started main activity, and the walk below starts at its decor view, so
        // texts come from the whole window and not just one fragment.
        com.eltefen.codebhak.activities.MainActivity screen = AppTestSupport.launchMainScreen().get();
        List<String> texts = new ArrayList<>();
        visibleTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Main screen (" + screen.getClass().getName() + ") shows:");
        for (String text : texts) System.out.println("  " + text);
        // This is the only assertion, so the run fails only when not a single visible text was
        // found.
        assertFalse(texts.isEmpty());
    }

    /**
     * Pre-order recursion adds a view's own text before its children's, so the printed order
     * follows the layout tree; an off-screen group returns at once and prunes all its descendants.
     */
    private static void visibleTexts(View view, List<String> texts) {
        // on screen: shown and inside the window (not a closed drawer or a tab page beside the current one)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so an empty input still prints its prompt; a
            // view with neither text nor hint is skipped.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), texts);
        }
    }
}
