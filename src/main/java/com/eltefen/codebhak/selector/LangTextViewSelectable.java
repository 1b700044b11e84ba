/*
 * Makes its text selectable and drives a ContexualAction from selection changes. The first
 * non-empty selection starts the action mode, later changes update it, and a collapsed selection
 * clears the reference. hideCursor collapses the selection from outside.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Selectable text whose selection opens ContexualAction's action mode (copy, next word, share,
 * search); its results go to mLTVLongClickListener.
 */
public class LangTextViewSelectable extends AppCompatTextView {
    public OnLTVLongClickListener mLTVLongClickListener;
    private ContexualAction mContexualAction;

    public LangTextViewSelectable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed for long-press selection and its handles; it also keeps the text as a Spannable,
        // which the cast in hideCursor relies on.
        setTextIsSelectable(true);
    }

    /**
     * A new selection starts the action mode, a change of it goes to the open mode, and an empty
     * selection lets the next one start a new mode.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selStart == selEnd) {
            // Selecting 3..8 starts a mode, dragging to 3..10 updates it, and a tap that leaves
            // 5..5 lands here.
            mContexualAction = null;
        } else if (mContexualAction != null) {
            mContexualAction.onTextChanged(selStart, selEnd);
        } else if (mLTVLongClickListener != null) {
            mContexualAction = ContexualAction.init(this, getContext(), selStart, selEnd);
            startActionMode(mContexualAction);
        }
    }

    /**
     * Removes the selection and its handles.
     */
    public void hideCursor() {
        Selection.removeSelection((Spannable) getText());
    }

    public interface OnLTVLongClickListener {
        void onSearchEnglishWord(String word);

        void onSearchAnotherWord(String word);

        void onCalledEmptySelection();

        void onCalledSharedSelection(String selection);
    }
}
