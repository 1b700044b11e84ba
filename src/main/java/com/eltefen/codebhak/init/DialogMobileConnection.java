/*
 * A dialog fragment that asks whether to go on downloading over a mobile connection and reports
 * the answer as a boolean to one listener. newInstance returns one shared instance, and the
 * listener setter returns it for chaining. Set the listener before the dialog is shown, since both
 * buttons call it. The dialog cannot be cancelled, so it closes only through one of the two
 * buttons.
 */
package com.eltefen.codebhak.init;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.eltefen.codebhak.ModeConnection;

public class DialogMobileConnection extends DialogFragment {
    private final String LOG_TAG = "InitDatabase";

    /**
     * Public and static, so it stays shared across activities until it is replaced; newInstance
     * creates it only when it is null.
     */
    public static DialogMobileConnection dialogMobileConnection;
    public static DialogMobileConnection newInstance() {
        if (dialogMobileConnection == null){
            dialogMobileConnection = new DialogMobileConnection();
        }
        return dialogMobileConnection;
    }

    public interface OnDialogMobileConnectionClickListener{
        void onDialogMobileConnectionClick(Boolean download);
    }

    /**
     * Package-private and set only through the setter; the onCreate check uses a null value here
     * to spot a fragment rebuilt by the system.
     */
    OnDialogMobileConnectionClickListener mListener;

    public DialogMobileConnection setOnDialogMobileConnectionClickListener(OnDialogMobileConnectionClickListener mListener){
        this.mListener = mListener;
        return  dialogMobileConnection;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after the activity restarted, without listener: the restarted
        // set-up asks again, so this one goes.
        if (mListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(LOG_TAG, "DialogMobileConnection: onCancel");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Positive sends true (go on with the download now) and negative sends false (put it off);
        // no other path reports a choice.
        return new AlertDialog.Builder(getActivity())
                .setTitle(ModeConnection.CONNECTION_MOBILE.getMessage())
                .setCancelable(false)
                .setPositiveButton("Continue anything", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListener.onDialogMobileConnectionClick(true);
                    }
                })
                .setNegativeButton("Download later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListener.onDialogMobileConnectionClick(false);
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "DialogMobileConnection: onDismiss");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "DialogMobileConnection: onDismiss");
    }
}
