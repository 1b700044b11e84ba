/*
 * Shows the drawer's mode list and remembers which entry is checked. The host activity receives
 * taps through NavigationDrawerCallbacks after the drawer has closed, and can mark an entry itself
 * with setCurrentSelectedPosition. The checked position survives recreation through the saved
 * state bundle. setUpDrawerToggle ties the drawer to the toolbar's toggle; locking goes through
 * lockDrawer and unlockDrawer of the base class.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

import org.jetbrains.annotations.NotNull;

/**
 * The navigation drawer: the modes, at the positions Mode.getModeFromPosition maps, under the
 * dictionary's name.
 */
public class NavigationDrawerFragment extends AbstractNavigationDrawer
{
    /**
     * Implemented by the host activity; onAttach throws if it is not.
     */
    public interface NavigationDrawerCallbacks
    {
        void onNavigationDrawerItemSelected(int position);

        void onNavigationDrawerChangeCat(String cat);
    }

    /**
     * Bundle key that carries the checked entry across recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;

    private ListView mDrawerListView;

    /**
     * 0 is the first entry, the browse list, until a saved state or the host sets another.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(@NotNull Context context)
    {
        super.onAttach(context);
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the host lacks.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a saved state, as on first creation, the default 0 stays.
        if (savedInstanceState != null)
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.navigation_drawer, container, false);
        ((TextView) view.findViewById(R.id.drawer_list_name)).setText(Settings.sharedInstance().DRAWER_LIST_NAME);

        // In the order of the Mode positions; the promoted apps (no mode) come last.
        String[] entries = {getString(R.string.title_wordbook_browse), getString(R.string.title_wordbook_favorites),
                getString(R.string.title_wordbook_history), getString(R.string.title_camera), getString(R.string.more_apps)};
        mDrawerListView = view.findViewById(R.id.drawer_list);
        // simple_list_item_activated_1 draws the checked entry as activated, which is how the
        // single choice shows.
        mDrawerListView.setAdapter(new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, entries));
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Applies a position set before the view existed, whether restored or passed to
        // setCurrentSelectedPosition early.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        // A tap doesn't update mCurrentSelectedPosition here; only the list's own check moves. The
        // host gets the raw position, including 4 for the promoted apps entry.
        mDrawerListView.setOnItemClickListener((parent, v, position, id) -> {
            closeDrawer();
            mCallbacks.onNavigationDrawerItemSelected(position);
        });
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the activity reference so that a detached fragment doesn't hold on to it.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    public int getCurrentSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    /** Marks the entry without calling back, so that a mode switch can show its entry. */
    public void setCurrentSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        // Before onCreateView there is no list yet; the stored value is checked once the view is
        // built.
        if (mDrawerListView != null)
            mDrawerListView.setItemChecked(position, true);
    }

    public void lockNavigationDrawer() {
        // Locked closed: the drawer stays shut and swipes don't open it.
        lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unLockNavigationDrawer() {
        unlockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public ActionBarDrawerToggle setUpDrawerToggle(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // drawerLayout and fragmentContainerView must be set before the toggle is built.
        setFragmentContainerView(fragmentId, drawerLayout);

        ActionBarDrawerToggle toggle = setUpToggle(toolbar);

        // The drawer opens by itself until the user has opened it once.
        if (!navigationDrawerLearned && !autoOpenDisabled)
            drawerLayout.openDrawer(fragmentContainerView);

        // Posted so that the icon syncs after layout, once the drawer's open or closed state is
        // settled.
        drawerLayout.post(toggle::syncState);

        // As a listener, the toggle follows every slide, open and close.
        drawerLayout.addDrawerListener(toggle);

        return toggle;
    }
}
