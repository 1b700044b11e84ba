/*
 * Drives the DictionaryKeyboard service as the system would, with no real window manager. The
 * service gets a window token by reflection. start then hands it an EditText's input connection,
 * shows its window and finds the MyKeyboardView there. Each tap is a synthesized touch press
 * followed by draining the main looper, and every check reads the whole EditText text. start must
 * run before key or tap, since it sets the view they use.
 */
package com.eltefen.codebhak.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input method on an EditText: keys are tapped on the keyboard view it shows. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private MyKeyboardView view;

    private EditText start(Activity activity, DictionaryKeyboard ime, InputMethod im, int inputType) {
        EditText edit = new EditText(activity);
        edit.setInputType(inputType);
        activity.setContentView(edit);
        edit.requestFocus();
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info from the EditText, so the input type set above
        // reaches the keyboard through info.
        im.startInput(edit.onCreateInputConnection(info), info);
        ime.showWindow(true);
        // Runs the work that showing the window posted, so the keyboard view is in place before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        view = find(ime.getWindow().getWindow().getDecorView());
        return edit;
    }

    /**
     * Searches depth-first and returns the first MyKeyboardView in pre-order, or null when the
     * tree has none. Views that are not groups skip the loop.
     */
    private static MyKeyboardView find(View v) {
        if (v instanceof MyKeyboardView) return (MyKeyboardView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MyKeyboardView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Matches on label text only, so a key with no label can never be found; the first match in
     * key order wins.
     */
    private Keyboard.Key key(String label) {
        for (Keyboard.Key k : view.getKeyboard().getKeys())
            if (label.equals(k.label == null ? null : k.label.toString())) return k;
        throw new AssertionError("no key " + label);
    }

    private void tap(String... labels) {
        for (String label : labels) {
            Keyboard.Key k = key(label);
            // The key's centre in integer pixels: a key at x 0 with width 75 is hit at x 37.
            int x = k.x + k.width / 2, y = k.y + k.height / 2;
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up comes 50 ms after the down at the same point, which makes one short tap.
            view.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
            // Drains the main looper so the key's effect reaches the EditText before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void typesOnEachLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        DictionaryKeyboard ime = Robolectric.setupService(DictionaryKeyboard.class);
        InputMethod im = ime.onCreateInputMethodInterface();
        // the window token the system would hand over (attachToken needs a display area)
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new Binder());
        EditText edit = start(activity, ime, im, InputType.TYPE_CLASS_TEXT);

        // Burmese: the ို key writes two signs at once; the next key goes after them
        tap("မ", "ြ", "န", "်", "မ", "ာ", "space", "က", "ို", "⇧", "ဦ", "⇧", "း");
        assertEquals("မြန်မာ ကိုဦး", edit.getText().toString());
        // Each ⌫ takes back one of the two signs typed after ို.
        tap("⌫", "⌫");
        assertEquals("မြန်မာ ကို", edit.getText().toString());

        // -2: Burmese -> English; shift gives a capital
        tap("?123", "space", "h", "e", "l", "l", "o", "space", "⇧", "i");
        assertEquals("မြန်မာ ကို hello I", edit.getText().toString());

        // -2: English -> symbols, whose -2 key shows the Burmese label; then back to Burmese
        tap("?123", "1", "\u1010\u1005\u103a\u1001c\u1000\u102d\u102f", "က");
        assertEquals("မြန်မာ ကို hello I1က", edit.getText().toString());

        // the done key is a whole press: an editor that acts when Enter comes up gets the text
        List<String> done = new ArrayList<>();
        edit.setOnKeyListener((v, code, event) -> code == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_UP && done.add(edit.getText().toString()));
        tap("↵");
        assertEquals(Arrays.asList("မြန်မာ ကို hello I1က"), done);

        // a number field gets the symbols
        start(activity, ime, im, InputType.TYPE_CLASS_NUMBER);
        assertEquals('@', key("@").codes[0]);
    }
}
