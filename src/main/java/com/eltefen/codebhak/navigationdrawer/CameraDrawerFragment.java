/*
 * Camera drawer panel with a camera button and a keyboard-list button, both styled from Settings.
 * A click on either button closes the drawer and then passes the event to the host activity
 * through CamerDrawerCallbacks. setUpDrawerToggle ties the drawer to the toolbar and registers the
 * toggle. It opens the drawer automatically until the user has learned it. The expected order is
 * onAttach, then onCreate, then onCreateView, then setUpDrawerToggle. onConfigurationChanged and
 * onOptionsItemSelected use the toggle created in that last step.
 */
package com.eltefen.codebhak.navigationdrawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class CameraDrawerFragment extends AbstractNavigationDrawer
{
    /**
     * The host activity must implement this interface; onAttach rejects any context that does not.
     */
    public interface CamerDrawerCallbacks
    {
        /**
         * Called when camera button on the drawer is clicked.
         */

        void onCameraDrawerClick();

        void onShowKeyboardList();
    }


    @Override
    public void onAttach(@NotNull Context context)
    {
        super.onAttach(context);
        try {
            // Turns a failed cast into an error that names the required interface.
            mCallbacks = (CamerDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement CamerDrawerCallbacks.");
        }
    }

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private CamerDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */

    private ActionBarDrawerToggle mDrawerToggle;

    public void lockCameraDrawer() {
        // LOCKED_CLOSED keeps the drawer shut and ignores swipes until unLockCameraDrawer is
        // called.
        lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }



    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // mDrawerToggle is set only by setUpDrawerToggle, so that call must come before any
        // configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {


        // Inflates without attaching to the container; the cast requires the layout's root to be a
        // RelativeLayout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.camera_drawer, container, false);


        cameraDrawerButton = view.findViewById(R.id.imageView);

        languageChangerButton = view.findViewById(R.id.language_changer);

        // setBackground needs API level 16, which the TargetApi annotation on this method
        // declares.
        cameraDrawerButton.setBackground(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);

        cameraDrawerButton.setImageResource(Settings.sharedInstance().CAMERA_ICON_2X);

        languageChangerButton.setBackground(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);

        languageChangerButton.setImageResource(Settings.sharedInstance().KEYBOARD_ICON_2x);


        // The drawer close is started before the callback runs; mCallbacks is set in onAttach and
        // cleared in onDetach.
        cameraDrawerButton.setOnClickListener(v -> {
            closeDrawer();
            mCallbacks.onCameraDrawerClick();
        });


        languageChangerButton.setOnClickListener(v -> {
            closeDrawer();
            mCallbacks.onShowKeyboardList();
        });

        // Taps on the panel outside the two buttons just close the drawer.
        view.setOnClickListener(v -> closeDrawer());


        return view;
    }

    @Override
    public void onDetach()
    {

        super.onDetach();
        // Drops the reference to the host activity once the fragment leaves it.
        mCallbacks = null;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    public void unLockCameraDrawer() {
        unlockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Marks the camera drawer as learned without opening it, using the same key the base toggle
     * writes.
     */
    public void userLearnedDrawer() {
        cameraDrawerLearned = true;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putBoolean("camera_drawer_learned", true).apply();
    }

    public ActionBarDrawerToggle setUpDrawerToggle(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {



        // Must come first: it sets drawerLayout and fragmentContainerView, which the toggle and
        // the auto-open below use.
        setFragmentContainerView(fragmentId, drawerLayout);

        mDrawerToggle = setUpToggle(toolbar);


        // Opens the drawer by itself only until it is learned, unless autoOpenDisabled is set; the
        // flag is loaded in onCreate.
        if (!cameraDrawerLearned && !autoOpenDisabled)
            drawerLayout.openDrawer(fragmentContainerView);

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(() -> mDrawerToggle.syncState());

        // Registration lets the toggle receive open and close events, which record the learned
        // flag and refresh the menu.
        drawerLayout.addDrawerListener(mDrawerToggle);

        return mDrawerToggle;

    }


    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // The global menu is added only while this drawer is open; menu refreshes happen on every
        // open and close.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {

        // The toggle handles the toolbar's drawer button first, and other items fall through to
        // the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);


    }

}
