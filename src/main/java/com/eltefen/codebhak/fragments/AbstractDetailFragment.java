/*
 * Gives detail fragments a helper that shows a short toast on their activity.
 */
package com.eltefen.codebhak.fragments;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the detail fragments: a short message on the hosting screen.
 */
public abstract class AbstractDetailFragment extends Fragment {

    protected void displayToast(String message) {
        // The toast is skipped while the fragment is detached, because getActivity returns null
        // then.
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
