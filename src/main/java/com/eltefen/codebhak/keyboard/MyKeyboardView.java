/*
 * Relabels the keys of the keyboard currently shown that match a given key code, then redraws
 * them.
 */
package com.eltefen.codebhak.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * KeyboardView that can show a label of its own on one key (the layout toggle on the symbol
 * keyboard).
 */
public class MyKeyboardView extends KeyboardView {

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the label of specKey on the key of the shown keyboard that has its code; null leaves
     * the labels as they are.
     */
    public void setSpecKey(SpecKey specKey) {
        // Before setKeyboard there is no keyboard, and the call does nothing.
        if (specKey == null || getKeyboard() == null) return;
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // codes[0] is a key's primary code; every matching key is relabelled, on this
            // keyboard's Key objects only, so a keyboard set later needs the call again.
            if (key.codes[0] == specKey.code) key.label = specKey.label;
        }
        // Changing a label doesn't redraw the key by itself; this repaints every key.
        invalidateAllKeys();
    }

    public static class SpecKey {
        final int code;
        final String label;

        public SpecKey(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }
}
