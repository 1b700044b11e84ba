/*
 * Base drawer fragment that holds a DrawerLayout, the drawer's container view and two buttons for
 * subclasses, and can open, close and lock that drawer. It also records whether the user has
 * opened the camera or navigation drawer. These flags are read from default shared preferences in
 * onCreate and written the first time each drawer opens. setFragmentContainerView must run before
 * the other drawer calls, because it supplies the layout and the container view. setUpToggle then
 * builds a toggle that refreshes the options menu on open and close.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eltefen.codebhak.R;

public class AbstractNavigationDrawer extends Fragment {

    protected DrawerLayout drawerLayout;

    protected ActionBarDrawerToggle drawerToggle;


    protected View fragmentContainerView;


    protected ImageButton cameraDrawerButton;

    protected ImageButton languageChangerButton;

    /**
     * Both learned flags mirror the preference keys of the same names, so code can check them
     * without reading preferences again.
     */
    protected boolean navigationDrawerLearned;

    protected boolean cameraDrawerLearned;

    protected boolean autoOpenDisabled;


    /**
     * Sets the lock mode on every drawer of the layout; drawerLayout must already be set by
     * setFragmentContainerView.
     */
    void lockDrawer(int mode)
    {
        drawerLayout.setDrawerLockMode(mode);
    }
    public void closeDrawer()
    {
        // isDrawerOpen returns false while drawerLayout is null, so this does nothing before
        // setup; once open, closeDrawers shuts all drawers in the layout.
        if (isDrawerOpen())
            drawerLayout.closeDrawers();
    }


    void unlockDrawer(int mode)
    {
        drawerLayout.setDrawerLockMode(mode);
    }

    public boolean isDrawerOpen() {
        // Checks this fragment's own container view, not any drawer in the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing keys read as false, so on a fresh install the drawer counts as not yet learned.
        cameraDrawerLearned = sp.getBoolean("camera_drawer_learned", false);


        navigationDrawerLearned = sp.getBoolean("navigation_drawer_learned", false);
    }

    public void openDrawer()
    {
        // Opens the drawer at the layout's left edge.
        if (!isDrawerOpen())
            drawerLayout.openDrawer(Gravity.LEFT);

    }

    protected void setFragmentContainerView(int layoutId, DrawerLayout drawerLayout)
    {

        // Searches the activity's view hierarchy, so the activity must be attached and its content
        // view set; an unknown id leaves the view null.
        fragmentContainerView = getActivity().findViewById(layoutId);
        this.drawerLayout = drawerLayout;
    }

    public ActionBarDrawerToggle setUpToggle(Toolbar toolbar) {


        // Builds a new toggle on each call without registering it; the caller must add it as a
        // drawer listener for these callbacks to fire.
        return new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                if (!isAdded())
                    return;


                // The opened view's id decides which learned flag to record; other ids record
                // nothing.
                final int drawerId = drawerView.getId();

                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Remember that the user has opened this drawer once
                if (drawerId == R.id.camera_drawer_fragment_container) {

                    // The in-memory check stops preferences being rewritten on every later open.
                    if(!cameraDrawerLearned) {
                        cameraDrawerLearned = true;
                        sp.edit().putBoolean("camera_drawer_learned", true).apply();
                    }

                } else if (drawerId == R.id.navigation_drawer_fragment_container) {

                    if(!navigationDrawerLearned) {
                        navigationDrawerLearned = true;
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }

                }

                // Stops any animation on the language button once a drawer opens.
                if(languageChangerButton != null)
                    languageChangerButton.setAnimation(null);

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }
        };


    }

}
