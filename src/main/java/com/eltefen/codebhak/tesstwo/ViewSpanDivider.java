package com.eltefen.codebhak.tesstwo;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
* Click listener for Text View spans
 */

public class ViewSpanDivider extends ClickableSpan {
    private static final String TAG = "mylogs";

    /**
     * Gets the text covered by this span when it is clicked.
     */
    public OnSpanClickListener mOnSpanClickListener;


    private int mNormalTextColor = 0;


    private int mPressedTextColor = 0;

    private int mPressedBackgroundColor = 0;

    private boolean mIsPressed;

    public ViewSpanDivider(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    /**
     * During click, at first we must check what is the view clicked. Then what is it`s text and span. And at last, send this info to OnSpanClickListener Interface.
     */

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            TextView textView = ((TextView) view);
            // The span must be attached to the view's current text. Otherwise getSpanStart and
            // getSpanEnd return -1 and subSequence throws.
            if (textView.getText() instanceof Spanned) {
                Spanned spanned = (Spanned) textView.getText();
                String text =  spanned
                        .subSequence(spanned.getSpanStart(this),
                                spanned.getSpanEnd(this)).toString();
                if (mOnSpanClickListener != null) {
                    mOnSpanClickListener.onSpanClick(text);
                } else {
                    // Without a listener the click is only logged.
                    Log.e(TAG, "OnSpanClickListener is null");
                }
            }
        }
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        mOnSpanClickListener = listener;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    /**
     * Change the span`s color and remove underline.
     */

    @Override
    public void updateDrawState(TextPaint ds) {

        // текст
        ds.setStyle(Paint.Style.FILL);
        // цвет текста
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        if (mIsPressed) ds.bgColor = mPressedBackgroundColor;

        // ClickableSpan underlines by default. Here it draws as plain text in mNormalTextColor, or
        // in the pressed colors after setPressed(true).
        ds.setUnderlineText(false);
    }

    /**
     * Listener for span click
     */
    public interface OnSpanClickListener {

        void onSpanClick(String text);
    }
}
