/*
 * Drives the contextual action bar shown for a text selection in a LangTextViewSelectable,
 * stepping through the selected text one word at a time. init stores the selection range and
 * builds a header TextView. When the mode is created, the menu is inflated, that view becomes the
 * header, and onTextChanged cleans the selected text into space-separated words. index,
 * selectionWords and seearchedWord hold the current word, which the next item advances and the
 * copy and search items act on, while share sends the whole cleaned selection. Results go out
 * through the text view's mLTVLongClickListener.
 */
package com.eltefen.codebhak.selector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.eltefen.codebhak.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContexualAction implements ActionMode.Callback {

    private ClipboardManager mMyClipboard;
    private ClipData mClipData;

    private Context mContext;
    private LangTextViewSelectable mLangTextView;
    private ActionMode mMode;
    /**
     * Character offsets of the selection in the text view, read once when the mode is created.
     */
    private int mStart, mEnd;
    private TextView mModeDefaultView;

    /**
     * Position in selectionWords of the word shown in the header; reset to 0 on every
     * onTextChanged.
     */
    private int index = 0;
    private String selection;
    private String[] selectionWords;
    private String title = "Select word";
    /**
     * The word currently shown; copy and search act on it, not on the whole selection.
     */
    private String seearchedWord;

    private TextView creteDefaultView(Context context) {
        TextView modeDefaultView = new TextView(context);
        modeDefaultView.setTextColor(Color.WHITE);
        modeDefaultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        Typeface typeface = getTypeface(context);
        if (typeface != null)
            modeDefaultView.setTypeface(typeface);

        return modeDefaultView;
    }

    /**
     * Uses font.ttf from the app's data directory when that file exists; returning null leaves the
     * TextView with its default typeface.
     */
    private Typeface getTypeface(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        File customFontFile = new File(dataDir + "/font.ttf");
        if (customFontFile.exists()) return Typeface.createFromFile(customFontFile);
        return null;
    }

    /**
     * The fields are filled here before the framework calls onCreateActionMode, which reads
     * mStart, mEnd and mModeDefaultView.
     */
    public static ContexualAction init(LangTextViewSelectable langTextViewSelectable, Context context, int start, int end) {
        ContexualAction contexualAction = new ContexualAction();
        contexualAction.mContext = context;
        contexualAction.mLangTextView = langTextViewSelectable;
        contexualAction.mStart = start;
        contexualAction.mEnd = end;
        contexualAction.mModeDefaultView = contexualAction.creteDefaultView(context);
        return contexualAction;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cab_add:
                if (mContext != null) {
                    mMyClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if ((seearchedWord != null) && !seearchedWord.isEmpty()) {
                        mClipData = ClipData.newPlainText("text", seearchedWord);
                        mMyClipboard.setPrimaryClip(mClipData);
                        Toast.makeText(mContext, "Text Copied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.cab_next:
                // Pre-increments, so the first press shows the second word; past the last word
                // setTitle reports an empty selection instead.
                setTitle(mode, ++index);
                break;
            case R.id.cab_share:
                shareWord();
                break;
            case R.id.cab_search:
                serchWord();
                break;

        }
        return false;
    }

    private boolean isEnglish(String text) {
        // The optional whitespace groups may match zero characters, so find succeeds whenever the
        // text holds any ASCII letter anywhere: "naïve" counts as English, while a word with no
        // A–Z letter goes to onSearchAnotherWord.
        Pattern patern = Pattern.compile("([\\s]{0,})([a-zA-Z])([\\s]{0,})");
        Matcher matcher = patern.matcher(text);
        if (matcher.find()) return true;
        return false;
    }

    private void serchWord() {
        if ((seearchedWord != null) && !seearchedWord.isEmpty()) {
            if (isEnglish(seearchedWord))
                mLangTextView.mLTVLongClickListener.onSearchEnglishWord(seearchedWord);
            else mLangTextView.mLTVLongClickListener.onSearchAnotherWord(seearchedWord);
            // Ends the mode after a search and clears mMode, so later onTextChanged calls do
            // nothing until a new mode is created.
            if (mMode != null) {
                mMode.finish();
                mMode = null;
                mLangTextView.hideCursor();
            }
            return;
        }
        mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
    }



    private void shareWord() {
        if (selection != null && !selection.isEmpty()) {
            mLangTextView.mLTVLongClickListener.onCalledSharedSelection(selection);
        } else
            mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
    }

    /**
     * Starts from the whole text; if substring throws for an out-of-range pair, the exception is
     * printed and the whole unfiltered text is returned. For "Hi, 42 you!" the steps below leave
     * "Hi you ".
     */
    private String getSelectedText(int start, int end) {
        String spannedText = "";
        if (mLangTextView != null) {
            spannedText = mLangTextView.getText().toString();
            try {
                spannedText = spannedText.substring(start, end);
                // Digits, then every character that is not a letter, mark, digit or "_" in any script
                // (\W as Android reads it), become spaces, and runs of whitespace collapse to one space.
                spannedText = spannedText.replaceAll("([\\d])", " ");
                spannedText = spannedText.replaceAll("([^\\p{L}\\p{M}\\p{N}_])", " ");
                spannedText = spannedText.replaceAll("([\\s]{1,})", " ");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return spannedText;
    }

    /**
     * A null entry changes nothing; when the header view exists the word is written there and the
     * mode title is left alone, and an index at or past the array length reports an empty
     * selection.
     */
    private void setTitle(ActionMode mMode, int index) {
        if (selectionWords != null) {
            if (selectionWords.length > index) {
                if (selectionWords[index] != null) {
                    title = selectionWords[index];
                    seearchedWord = selectionWords[index];
                    if (mModeDefaultView != null) {
                        mModeDefaultView.setText(title);
                        return;
                    } else mMode.setTitle(title);

                }
            } else mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
        } else if (mLangTextView != null) {
            if (mLangTextView.mLTVLongClickListener != null) {
                mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_menu, menu);

        if (mModeDefaultView != null) {
            mode.setCustomView(mModeDefaultView);
        }
        // Kept so onTextChanged and serchWord can reach the mode; onTextChanged does nothing while
        // it is null, which is why it is set before the call below.
        mMode = mode;
        onTextChanged(mStart, mEnd);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mMode != null) {
            mMode.finish();
        }
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    public void onTextChanged(int start, int end) {
        // A negative start or a missing mode leaves the previous words and index in place.
        if (start > -1 && mMode != null) {
            index = 0;
            selection = getSelectedText(start, end);
            // Drops one leading space so split does not yield an empty first word; split also
            // discards trailing empty strings, so " ab cd " gives ["ab", "cd"]. An empty selection
            // yields [""], so the header shows an empty word and copy and search treat it as
            // empty.
            if (!selection.isEmpty() && selection.length() > 0 && selection.startsWith(" "))
                selection = selection.replaceFirst(" ", "");
            selectionWords = selection.split(" ");
            setTitle(mMode, index);
        }
    }

}
