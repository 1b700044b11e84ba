/*
 * A non-cancelable progress dialog fragment with a horizontal bar out of 100, themed with the
 * app's dialog style and background. It shows an indeterminate bar until a caller fetches it
 * through getProgressDialog, which switches it to determinate so that later progress values show.
 */
package com.eltefen.codebhak.init;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ModeConnection;
import com.eltefen.codebhak.R;

public class DialogProgressBar extends DialogFragment {

    /**
     * Set only in onCreateDialog, so getProgressDialog works only after the dialog has been
     * created.
     */
    private ProgressDialog progressDialog;

    /**
     * Each call also switches the bar to determinate, so the first caller that wants to show real
     * progress does this through the getter.
     */
    public ProgressDialog getProgressDialog() {
        progressDialog.setIndeterminate(false);
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the fragment rather than on the dialog, which keeps back presses and outside
        // touches from closing it.
        this.setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(
                getActivity(),
                Settings.sharedInstance().PROGRESS_DIALOG_STYLE);
        progressDialog.setTitle(ModeConnection.CONNECTION_SUCCESS.getMessage());
        progressDialog.setMessage("Connecting server...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, callers pass percentages: 37 of 100 fills about a third of the
        // bar.
        progressDialog.setMax(100);
        progressDialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.alert_background));
        return progressDialog;
    }


}
