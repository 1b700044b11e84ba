/*
 * Gives a contextual action mode its menu from the context_menu resource and a fixed title. Item
 * clicks are left unhandled, and nothing is released when the mode ends.
 */
package com.eltefen.codebhak;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarCallBack implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle("CheckBox is Checked");
        // Returning false tells the framework the menu was not changed, even though the title was
        // just set.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
