/*
 * Gathers in one interface the requests screens send to the main screen, including drawer locking.
 */
package com.eltefen.codebhak.interfaces;

/**
 * Lets the pages and other screens ask the main screen to refresh or switch its pages.
 */
public interface FragmentsCommunicationListener {
    void onFragmentsCommunication();

    void switchToHomeFragment();

    void updateFragmentsListener();

    void lockOrUnLockDrawer(boolean flag);
}
