/*
 * Runs an Android input method service with four keyboards: a language layout chosen by the app's
 * own package name, an optional shifted form of it, an English layout and a symbols layout.
 * onInitializeInterface reads layout ids from getKeyboardLayout and builds the Keyboard objects.
 * onStartInput picks one for the focused field, and onCreateInputView and onStartInputView put it
 * on the MyKeyboardView. Key presses come back through onKey, which routes the special negative
 * codes to handlers and commits any other code as one character. Manual shift and auto-caps share
 * the mShifted flag.
 */
package com.eltefen.codebhak.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.eltefen.codebhak.R;

public class DictionaryKeyboard extends InputMethodService implements
        MyKeyboardView.OnKeyboardActionListener {
    /**
     * Bundle keys under which getKeyboardLayout stores the main layout id, the shifted layout id
     * and the toggle label; onInitializeInterface reads them back with the same keys.
     */
    private final String LAYOUT_KAYBOARD = "LayoutKeybiard";
    private final String SHIFTED_KAYBOARD = "ShiftedKeybiard";
    private final String TAGGLE_BUTTON_LABEL = "TaggleButtonLabel";
    /**
     * Key code that onKey routes to handleKeyboardList; Keyboard defines no constant for it, so it
     * is declared here.
     */
    private final int KEYCODE_KEYBOARD_LIST = -7;

    //keyboard layout
    private Keyboard keyboard;
    private Keyboard keyboardSymboal;

    /**
     * Set only in onStartInput: true for text fields unless the variation is a password, email,
     * URI or filter, or the auto-complete flag is present.
     */
    private boolean mPredictionOn;
    /**
     * Shared shift flag: checkToggleCapsLock flips it, and updateShiftKeyState overwrites it with
     * the editor's caps mode.
     */
    private boolean mShifted;
    /**
     * Resource id of the shifted language layout, or 0 when the package has none.
     */
    private int mLayoutShifted;

    /**
     * Filled from resources in onCreate; isWordSeparator looks up single characters in it.
     */
    private String mWordSeparators;

    /**
     * onStartInput replaces it for each field; handleBackspace trims it before falling back to a
     * DEL key event.
     */
    private StringBuilder mComposing = new StringBuilder();


    /**
     * Null until onCreateInputView runs, which is why handleShift and the mode-change branch of
     * onKey check it.
     */
    private MyKeyboardView mInputView;
    /**
     * Chosen by onStartInput from the field's input class and installed by onCreateInputView and
     * onStartInputView.
     */
    private Keyboard mCurKeyboard;


    /**
     * All built in onInitializeInterface. The methods below compare these fields with == to tell
     * which keyboard is on screen, so each must stay a single instance.
     */
    private Keyboard mEngKeyboard;
    private Keyboard mLanguageKeyboard;
    private Keyboard mSymbolsKeyboard;
    private Keyboard mLanguageShiftedKeyboard;

    /**
     * Mode-change key carrying the language toggle label; onKey gives it to the view only while
     * the symbols keyboard shows, and the next mode change from there goes to the language
     * keyboard.
     */
    private MyKeyboardView.SpecKey mSpecKey;

    /**
     * Time of the last shift press, in milliseconds from System.currentTimeMillis.
     */
    private long mLastShiftTime;
    /**
     * Flips mShifted. If a shifted layout is loaded, shift is shown by swapping the whole
     * keyboard. Otherwise the shift flag is set on the language or English keyboard.
     */
    private void checkToggleCapsLock() {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        mShifted = !mShifted;
        debug( "checkToggleCapsLock,toggling");
        if (isAvailableShiftedKeyboard(currentKeyboard)) {
            // currentKeyboard is reassigned so the checks below test the keyboard now on screen,
            // not the one shown before the swap.
            currentKeyboard = (mShifted ? mLanguageShiftedKeyboard
                    : mLanguageKeyboard);
            mInputView.setKeyboard(currentKeyboard);
        }
        // After a swap to mLanguageShiftedKeyboard this test is false, so the shift flag is only
        // set on mLanguageKeyboard when it is the keyboard being shown.
        if (mLanguageKeyboard == currentKeyboard) {
            mLanguageKeyboard.setShifted(mShifted);
        }
        if (mEngKeyboard == currentKeyboard) {
            mEngKeyboard.setShifted(mShifted);
        }
        // Redraws every key so the labels show the new shift state.
        mInputView.invalidateAllKeys();

        long now = System.currentTimeMillis();
        // Example: a press at 1500 ms after one at 1000 ms passes 1000 + 800 > 1500 and clears the
        // stamp to 0; a press at 2000 ms would fail the test and store 2000 instead.
        if (mLastShiftTime + 800 > now) {
            debug( "checkToggleCapsLock,toggling");
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }

    // получение разметки для всех языков на сегодняшний день
    private Bundle getKeyboardLayout(String pkgName) {
        System.out.print("Service DictionaryKeyboard run in package " + pkgName);
        Bundle bl = new Bundle();
        switch (pkgName) {
            case "com.armenia.dictionary.armenian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_arm);
                // A shifted layout of 0 means none. onInitializeInterface then skips building
                // mLanguageShiftedKeyboard.
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "ԱԲԳ");
                break;

            case "com.georgia.dictionary.georgian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_ge);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u10d0\u10d1\u10d2");
                break;

            case "com.lao.dictionary.Laotian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_lao);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0e81\u200b\u0e82\u200b\u0e84");
                break;

            case "com.hindi.dictionary.hindian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_hindi);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u090f\u0915\u0916\u0917");
                break;

            case "com.nepal.dictionary.nepalian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_nep);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u090f\u0915\u0916\u0917");
                break;

            case "com.slovakia.dictionary.slovak":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_sk);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "ABC");
                break;

            case "com.india.dictionary.urdu":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_ur);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, " \u0628\u060c \u0633\u06cc");
                break;

            case "com.persia.dictionary.persian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_fa);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0628 \u06a9 \u062f");
                break;

            case "com.tamils.dictionary.tamil":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_tm);
                // A non-zero shifted id makes onInitializeInterface build
                // mLanguageShiftedKeyboard, which lets checkToggleCapsLock swap whole layouts on
                // shift.
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_tm_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0b8f\u0baa\u0bbf\u0b9a\u0bbf");
                break;

            case "com.gujarati.dictionary.indian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_gu);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_gu_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0a8f\u0aac\u0ac0\u0ab8\u0ac0");
                break;

            case "com.albania.dictionary.albanian":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_sq);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "ABC");
                break;

            case "com.amharic.dictionary.amharic":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_am);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_am_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u1200\u1208\u1210");
                break;

            case "com.kurdish.dictionary.kurdish":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_ku);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_ku_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "ABC");
                break;

            case "com.srilanka.dictionary.sinhala":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_si);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_si_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0d92\u0db6\u0dd3\u0dc3\u0dd3");
                break;

            case "com.israel.dictionary.yiddish":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_yi);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u05d0\u05b7\u05d1\u05e7");
                break;

            case "com.bangladesh.dictionary.bengali":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_bn);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_bn_shift);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0995\u0996\u0997");
                break;

            case "com.fenranor.dictionary.burmese":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_my);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_my_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u1010\u1005\u103a\u1001c\u1000\u102d\u102f");
                break;

            case "com.israel.dictionary.hebrew":
                // Uses the same layout resource as an earlier case; only the toggle label differs.
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_yi);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u05d0 \u05d1 \u05d2");
                break;

            case "com.thailand.dictionary.thai":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_th);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_th_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0e40\u0e2d\u0e1a\u0e35\u0e0b\u0e35");
                break;

            case "com.india.dictionary.kannada":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_kan);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_kan_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0c8e\u0cac\u0cbf\u0cb8\u0cbf");
                break;

            case "com.india.dictionary.punjabi":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_pa);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_pa_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0a28\u0a42\u0a70\u0a07\u0a71\u0a15\u0a05");
                break;

            case "com.india.dictionary.marathi":
                // Shares R.xml.keyboard_hindi with an earlier case, with its own label.
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_hindi);
                bl.putInt(SHIFTED_KAYBOARD, 0);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u0905\u092c\u0915");
                break;

            case "com.greece.dictionary.greek":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_gre);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_gre_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\u03b1\u03b2\u03b3");
                break;

            case "com.korea.dictionary.korean":
                bl.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_ko);
                bl.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_ko_shifted);
                bl.putString(TAGGLE_BUTTON_LABEL, "\uc54c\ud30c\ubcb3");
                break;
        }
        return bl;
    }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    /**
     * Upper-cases the code only when the input view is shown and shifted; otherwise it is
     * committed unchanged.
     */
    private void handleCharacter(int primaryCode) {

        debug("handleCharacter");
        if (isInputViewShown()) {
            if (mInputView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        // The character is committed straight to the editor, leaving mComposing as it was.
        getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);

    }

    /**
     * Shift acts only on the language, shifted language and English keyboards; on the symbols
     * keyboard it does nothing.
     */
    private void handleShift() {

        debug("handleShift");
        if (null == mInputView) {
            return;
        }
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (mLanguageKeyboard == currentKeyboard || mEngKeyboard == currentKeyboard
                || mLanguageShiftedKeyboard == currentKeyboard) {

            debug("handleShift,qwerty");
            checkToggleCapsLock();
        }
    }

    /**
     * Character.isLetter(int) takes code points of any script, not only Latin letters.
     */
    private boolean isAlphabet(int code) {
        return Character.isLetter(code);
    }

    /**
     * True only when a shifted layout was loaded and the language keyboard or its shifted form is
     * showing.
     */
    private boolean isAvailableShiftedKeyboard(Keyboard currentKeyboard) {
        if (null == mLanguageShiftedKeyboard ) {
            return false;
        }
        if (currentKeyboard != mLanguageKeyboard
                && currentKeyboard != mLanguageShiftedKeyboard) {
            return false;
        }
        return 0 != mLayoutShifted;
    }

    /**
     * Sends a down event and then an up event with the same code, as a hardware key would; used
     * for DEL and ENTER.
     */
    private void keyDownUp(int keyEventCode) {
        debug("keyDownUp");
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Chooses the system feedback sound by code: delete, newline and space have their own effects,
     * and every other code, shift and mode change included, gets the standard click.
     */
    private void playClick(int keyCode) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            case '\n':
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case ' ':
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            default:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
        }
    }

    /**
     * Applies only while mLanguageKeyboard is showing. Editors with TYPE_NULL are never asked for a
     * caps mode and get shift off. The result also overwrites mShifted, so auto-caps and a manual
     * shift share one flag.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        if (attr != null && mInputView != null
                && mLanguageKeyboard == mInputView.getKeyboard()) {
            int caps = 0;
            if (attr.inputType != InputType.TYPE_NULL) {
                // getCursorCapsMode returns non-zero when the editor wants capitals at the cursor,
                // such as at the start of a sentence in a field with TYPE_TEXT_FLAG_CAP_SENTENCES.
                caps = getCurrentInputConnection().getCursorCapsMode(
                        attr.inputType);
            }
            mInputView.setShifted(mShifted = (caps != 0));
        }
    }

    /**
     * Writes to the debug log under the tag "Keying".
     */
    public void debug(String string) {
        Log.d("Keying", string);
    }

    /**
     * With composing text "ab" the buffer becomes "a" and is re-sent as composing text; with an
     * empty buffer a DEL key event deletes in the editor. Shift is recomputed afterwards because
     * the cursor's caps mode may have changed.
     */
    public void handleBackspace() {
        final int length = mComposing.length();
        if (length > 0) {
            mComposing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(mComposing, 1);
        } else {
            keyDownUp(KeyEvent.KEYCODE_DEL);
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    /**
     * Hides the input window with no flags, then lets the view end any open state.
     */
    public void handleClose() {
        requestHideSelf(0);
        mInputView.closing();
    }

    /**
     * Sends Enter key events rather than asking the editor to perform its IME action.
     */
    public void handleDone() {
        keyDownUp(KeyEvent.KEYCODE_ENTER);
    }

    /**
     * Opens the system dialog for choosing another input method.
     */
    public void handleKeyboardList() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showInputMethodPicker();
    }

    /**
     * Tests the code, cast to char, as a one-character string against the separator list.
     */
    public boolean isWordSeparator(int code) {
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        debug("onCreate");
        // Resources are read only after super.onCreate has run.
        mWordSeparators = getResources().getString(R.string.word_separators);
    }

    @Override
    public View onCreateInputView() {
        debug("onCreateInputView");
        // Inflated with a null root because the service, not a parent layout, places the view.
        mInputView = (MyKeyboardView) getLayoutInflater().inflate(
                R.layout.keyboard, null);
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setKeyboard(mCurKeyboard);
        return mInputView;
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        debug("onFinishInput");
    }

    @Override
    public void onInitializeInterface() {
        debug("onInitializeInterface");

        // Layout id, shifted id and label all come from getKeyboardLayout for this app's own
        // package.
        int layout = getKeyboardLayout(getPackageName()).getInt(LAYOUT_KAYBOARD);
        mLayoutShifted = getKeyboardLayout(getPackageName()).getInt(SHIFTED_KAYBOARD);
        String toggleButtonLabel = getKeyboardLayout(getPackageName()).getString(TAGGLE_BUTTON_LABEL);
        // Pairs the mode-change code with the language label for display on the symbols keyboard.
        mSpecKey = new MyKeyboardView.SpecKey(Keyboard.KEYCODE_MODE_CHANGE, toggleButtonLabel);
        mEngKeyboard = new Keyboard(this, R.xml.qwerty_np_eng);
        mLanguageKeyboard = new Keyboard(this, layout);
        mSymbolsKeyboard = new Keyboard(this, R.xml.keyboard_def);
        // With a 0 id the shifted keyboard is not built; the field keeps its earlier value, null
        // on the first run, and isAvailableShiftedKeyboard then returns false.
        if (0 != mLayoutShifted){
            mLanguageShiftedKeyboard = new Keyboard(this, mLayoutShifted);
        }
    }

    /**
     *
     * @param primaryCode code of the pressed key:
     * -5 ==  DELETE
     * -1 ==  SHIFT
     * -3 ==  CLOSE
     * -4 ==  DONE
     * -7 ==  KEYBOARD LIST
     * -2 ==  LANG
     *
     * @param keyCodes
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        playClick(primaryCode);

        debug("onKey");

        // Codes are checked in this order, and only the mode-change branch needs the view to
        // exist.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            handleClose();
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            handleDone();
        } else if (primaryCode == KEYCODE_KEYBOARD_LIST) {
            handleKeyboardList();
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
            // Cycles symbols to language to English and back to symbols; the shifted language
            // keyboard also falls into the else case and moves to symbols.
            Keyboard current = mInputView.getKeyboard();
            if (current == mSymbolsKeyboard) {
                current = mLanguageKeyboard;
            } else if (current == mLanguageKeyboard) {
                current = mEngKeyboard;
            } else {
                current = mSymbolsKeyboard;
            }
            mInputView.setKeyboard(current);
            // On the symbols keyboard shift is cleared and the special key shown; on every other
            // keyboard the special key is removed.
            if (current == mSymbolsKeyboard) {
                current.setShifted(false);
                mInputView.setSpecKey(mSpecKey);
            } else {
                mInputView.setSpecKey(null);
            }
        } else {
            // Any code not matched above is committed as a character; only primaryCode is used,
            // not the keyCodes array.
            handleCharacter(primaryCode);
        }
    }

    /**
     * Press and release need no handling here; the click sound is played in onKey.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        debug("onStartInput");

        // Each new field starts with an empty composing buffer.
        mComposing = new StringBuilder();
        mPredictionOn = false;

        // Masks split the type: for TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (0x81) the
        // class is TEXT (0x1) and the variation PASSWORD (0x80).
        int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                mCurKeyboard = mSymbolsKeyboard;
                // The early return skips updateShiftKeyState, so shift is not recomputed for
                // number, date and phone fields.
                return;

            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = mLanguageKeyboard;
                mPredictionOn = true;

                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mPredictionOn = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = false;
                }

                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    mPredictionOn = false;
                }
                break;

            // Every other class gets the language keyboard with prediction left off.
            default:
                mCurKeyboard = mLanguageKeyboard;
                break;
        }

        updateShiftKeyState(attribute);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        // The input view is made once; each field shows the keyboard onStartInput chose for it.
        mInputView.setKeyboard(mCurKeyboard);
    }

    /**
     * Receives a whole string from a key that outputs text rather than one code.
     */
    @Override
    public void onText(CharSequence text) {
        debug("onText");
        InputConnection ic = getCurrentInputConnection();
        // With no connected editor there is nothing to commit to.
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();

        // A cursor position of 1 places the cursor after the committed text, as in handleCharacter.
        ic.commitText(text, 1);
        ic.endBatchEdit();
        // Recomputes shift from the cursor's new caps mode after the commit.
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    @Override
    public void swipeDown() {
        // A downward swipe hides the keyboard, just like the close key.
        debug("swipeDown");
        handleClose();
    }

    @Override
    public void swipeLeft() {
        // A left swipe deletes one character, just like the delete key.
        debug("swipeLeft");
        handleBackspace();
    }

    /**
     * Right and up swipes have no action.
     */
    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

}
