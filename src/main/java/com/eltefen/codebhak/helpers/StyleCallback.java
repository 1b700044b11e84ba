/*
 * Adds the translate entries to a text selection's action mode, passes a tap on one of them to the
 * listener and then ends the mode; every other entry is left to the text view's own handling.
 */
package com.eltefen.codebhak.helpers;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.eltefen.codebhak.R;

/**
 * Selection menu of the detail text: adds the translate entries to the text's own actions and
 * hands the tapped entry's id to the listener.
 */
public class StyleCallback implements ActionMode.Callback {
    private final Context mContext;
    private OnClick onClick;

    public StyleCallback(Context context) {
        mContext = context;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The inflated entries join the ones the text view already put in the menu; returning true
        // lets the mode start.
        new MenuInflater(mContext).inflate(R.menu.menu_text_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        // Returning false hands every other entry back to the text view.
        if (id != R.id.translate && id != R.id.english) return false;
        if (onClick != null) onClick.onClick(id);
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    public interface OnClick {
        void onClick(int id);
    }
}
