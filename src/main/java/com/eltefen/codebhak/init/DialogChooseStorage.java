/*
 * A dialog fragment that lists two storage choices, phone and SD card, each with its total and
 * free space in MB and the size of the file to be stored, and passes the tapped row to a listener.
 * newInstance keeps one shared instance, and its setters return that instance so values can be
 * chained. Set every size, the file length and the listener before the dialog is shown, because
 * onCreateDialog builds its text from those fields when it runs. The dialog cannot be cancelled,
 * so it closes only when the user picks a row.
 */
package com.eltefen.codebhak.init;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.view.ContextThemeWrapper;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ModeConnection;
import com.eltefen.codebhak.R;

public class DialogChooseStorage extends DialogFragment {
    private final String LOG_TAG = "InitDatabase";
    /**
     * Already in MB when set; onCreateDialog only truncates them to whole numbers, so 1523.7 shows
     * as 1523.
     */
    private float mAvalableSpaceInPhone, mAvalableSpaceInSD, mTotalSpaceInPhone, mTotalSpaceInSD;
    /**
     * Must be set before the dialog is built, because the label text unboxes it.
     */
    private Long mFileLength;

    /**
     * Shared across calls, so a second newInstance returns the same fragment with its earlier
     * values and listener.
     */
    private static DialogChooseStorage dialogChooseStorage;


    public static DialogChooseStorage newInstance() {
        if (dialogChooseStorage == null){
            dialogChooseStorage = new DialogChooseStorage();
        }
        return dialogChooseStorage;
    }

    public interface OnDialogChooseStorageClickListener{
        void onDialogChooseStorageClick(DialogInterface dialog, int item);
    }
    private OnDialogChooseStorageClickListener onDialogChooseStorageClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after the activity restarted, without sizes or listener: the
        // restarted set-up shows its own choice, so this one goes.
        if (onDialogChooseStorageClickListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(LOG_TAG, "DialogChooseStorage: onCancel");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row 0 is the phone and row 1 is the SD card; this order is the item index the listener
        // receives. The file size is bytes divided by 1,000,000 in integer arithmetic, so
        // 2,500,000,000 shows as 2500 MB and 999,999 shows as 0 MB.
        final String[] storages = {
                "Phone: Total-" + (int) mTotalSpaceInPhone + ", Free-" + (int) mAvalableSpaceInPhone + " MB, File size is " + ((mFileLength / 1000000)) + " MB"
                , "SdCard: Total-" + (int) mTotalSpaceInSD + ", Free-" + (int) mAvalableSpaceInSD + " MB, File size is " + ((mFileLength / 1000000)) + " MB"
        };
        Dialog alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        getActivity(),
                        Settings.sharedInstance().PROGRESS_DIALOG_STYLE))
                .setTitle(ModeConnection.CHOOSE_STORAGE.getMessage())
                .setCancelable(false)
                .setItems(storages,(dialog, item) -> {
                    // Passes the row index through unchanged; the listener decides what each index
                    // means.
                    onDialogChooseStorageClickListener.onDialogChooseStorageClick(dialog, item);
                }).create();
        Window win = alertDialog.getWindow();
        // The window is checked before use because the dialog may not have one yet.
        if (win != null) {
            win.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.alert_background));
        }
        return  alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "DialogChooseStorage: onDismiss");
    }

    public DialogChooseStorage setAvalableSpaceInPhone(float avalableSpaceInPhone) {
        mAvalableSpaceInPhone = avalableSpaceInPhone;
        // Returns the shared instance from newInstance, not necessarily this object, so call
        // newInstance first.
        return dialogChooseStorage;
    }

    public DialogChooseStorage setAvalableSpaceInSD(float avalableSpaceInSD) {
        mAvalableSpaceInSD = avalableSpaceInSD;
        return dialogChooseStorage;
    }

    public void setOnDialogChooseStorageClickListener(OnDialogChooseStorageClickListener onDialogChooseStorageClickListener) {
        this.onDialogChooseStorageClickListener = onDialogChooseStorageClickListener;
    }

    public DialogChooseStorage setFileLength(Long fileLength) {
        mFileLength = fileLength;
        return dialogChooseStorage;
    }

    public DialogChooseStorage setTotalSpaceInPhone(float totalSpaceInPhone) {
        mTotalSpaceInPhone = totalSpaceInPhone;
        return dialogChooseStorage;
    }

    public DialogChooseStorage setTotalSpaceInSD(float totalSpaceInSD) {
        mTotalSpaceInSD = totalSpaceInSD;
        return dialogChooseStorage;
    }
}
