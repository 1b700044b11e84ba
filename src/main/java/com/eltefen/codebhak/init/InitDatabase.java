/*
 * Drives the on-screen side of database setup by reacting to the callbacks of the abstract
 * initializer, such as connection errors, mobile network, storage choice, download start, progress
 * and completion. Each reaction shows or dismisses a dialog, may store the chosen storage path in
 * preferences, and may call reInit to restart setup. The hosting activity must implement
 * OnDownloadCompleteListener, because the constructor casts it, and it receives completion and
 * permission requests. The loading dialog shown at construction is dismissed by most callbacks.
 * Download progress is kept per database name in loadDataBaseMap.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ExternalStorage;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InitDatabase extends AbstractInitDatabase {

    /**
     * Implemented by the hosting activity: it is told when the app may proceed and when SD card
     * write permission is needed for the given path.
     */
    public interface OnDownloadCompleteListener {
        void DownloadComplete();

        void onRequestWriteExternalStoragePermission(String sdCardPathStorage);
    }

    private SharedPreferences saveDbStorage;
    /**
     * Maps each database file name to the bytes downloaded so far for it; the raw map holds Long
     * values.
     */
    private HashMap loadDataBaseMap;
    private OnDownloadCompleteListener mListener;
    private Dialog dialogLoading;
    public DialogProgressBar dialogProgressBar;
    public DialogMobileConnection dialogMobileConnection;

    //======================================================================================
    // Public
    //======================================================================================

    public InitDatabase(Activity activity, String dbPath, boolean mobile) {
        super(activity, mobile);

        mDatabasePath = dbPath;
        saveDbStorage = mActivity.getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);
        // Throws ClassCastException if the activity does not implement the listener.
        mListener = (OnDownloadCompleteListener) activity;

        loadDataBaseMap = new HashMap();

        for (String database : DataBaseProperty.DATABASES_NAMES) {
            // Seeding every name with 0L matters because onUpdateProgressBar unboxes each value,
            // and a null value would throw NullPointerException there.
            loadDataBaseMap.put(database, 0L);
        }

        dialogLoading = new Dialog(activity);
        // The loading dialog is shown at once, and the later callbacks dismiss it.
        Utils.Companion.showLoadingDialog(dialogLoading, activity);
    }

    /**
     * Static so activity teardown can call it without an instance: it cancels the shared task
     * without interrupting it and sets the static onCancled flag.
     */
    public static void onDestroyActivity() {
        if (AbstractInitDatabase.initDatabase != null) {
            AbstractInitDatabase.initDatabase.cancel(false);
        }

        AbstractInitDatabase.onCancled = true;
    }

    //======================================================================================
    // Private
    //======================================================================================

    private void onForceSetStorage(String storage) {
        // Pins storage to the given phone path, saved under db_storage "phone". commit writes
        // synchronously, so the preference is stored before reInit restarts setup.
        Log.d("InitDatabase", "Force Choose storage " + storage);

        mDatabasePath = storage;

        SharedPreferences.Editor prefEditor = saveDbStorage.edit();
        prefEditor.putString("db_name", mDatabasePath);
        prefEditor.putString("db_storage", "phone");
        prefEditor.commit();

        reInit();
    }

    private void showDialog(DialogFragment dialog, String tag) {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(dialog, tag);
        // commitAllowingStateLoss lets the dialog appear even after the activity has saved its
        // state, where a plain commit would throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showErrorConnectionDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_error_connection, null);
        TextView tryToConnect = view.findViewById(R.id.tryToConnect);
        tryToConnect.setTextColor(Settings.sharedInstance().MAIN_COLOR);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);
        // show builds and displays the dialog; if it has no window, the method returns before
        // making it non-cancelable or wiring the retry button.
        final AlertDialog alertdialog = builder.show();

        final Window window = alertdialog.getWindow();

        if (window == null) {
            return;
        }

        alertdialog.setCancelable(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Retry closes this dialog and restarts setup.
        tryToConnect.setOnClickListener(v -> {
            alertdialog.dismiss();
            reInit();
        });
    }

    //======================================================================================
    // Override
    //======================================================================================

    @Override
    public void onApplicationVersionUpdated(List pathFiles) {
        Log.d("InitDatabase", "Updateing database for update");

        // Deletes every listed stale file, then resets the copyCount preference to 0.
        for (Iterator iterator = pathFiles.iterator(); iterator.hasNext(); ) {
            File pathFile = (File) iterator.next();
            deleteFiles(pathFile);
        }

        SharedPreferences.Editor prefCopyCount = getPrefCopyCount().edit();
        prefCopyCount.putInt("copyCount", 0);
        prefCopyCount.apply();

        dialogLoading.dismiss();
    }

    @Override
    public synchronized void onConnectionError() {
        Log.d("InitDatabase", "Connection error");

        dialogLoading.dismiss();

        // Dialog creation is posted to the UI thread through runOnUiThread.
        mActivity.runOnUiThread(() -> {
            showErrorConnectionDialog();
        });
    }

    @Override
    public void onConnectionMobile() {
        Log.d("InitDatabase", "Mobile connection");

        dialogLoading.dismiss();

        dialogMobileConnection = DialogMobileConnection.newInstance();
        dialogMobileConnection.setCancelable(false);
        // Declining finishes the activity; accepting records mMobileAccess as true before reInit.
        // Either way the dialog is then dismissed.
        dialogMobileConnection.setOnDialogMobileConnectionClickListener(download -> {
            if (download == false) {
                mActivity.finish();
            } else {
                mMobileAccess = true;
                reInit();
            }

            dialogMobileConnection.dismissAllowingStateLoss();
        });
        showDialog(dialogMobileConnection, "DialogMobileConnection");
    }

    @Override
    public void onDownloadComplete() {
        Log.d("InitDatabase", "Download Complete");
        mListener.DownloadComplete();
    }

    @Override
    public void onForceStart(ArrayList leftDatabases) {
        // Lets the app start with databases still listed in leftDatabases, which is not used here.
        Log.d("InitDatabase", "Force Start Application");
        dialogLoading.dismiss();
        mListener.DownloadComplete();
    }

    @Override
    public void onReadyDownload(ArrayList listDownloadFiles) {
        Log.d("InitDatabase", "Initialize process have finished success, download process is ready");

        dialogLoading.dismiss();

        // The progress dialog must exist before onStartDownload, because onUpdateProgressBar
        // dereferences dialogProgressBar.
        dialogProgressBar = new DialogProgressBar();
        showDialog(dialogProgressBar, "onUpdateProgressBar");
        onStartDownload(listDownloadFiles);
    }

    @Override
    public void onSetInstallStorage(String storage, final Long fileSize) {
        Log.d("InitDatabase", "Set Install Storage");

        String sdCard = ExternalStorage.getSdCardPath();
        String phone = mActivity.getApplicationInfo().dataDir;

        float avalableSpaceInSD = ExternalStorage.megabytesAvailable(new File(sdCard));
        float avalableSpaceInPhone = ExternalStorage.megabytesAvailable(new File(phone));

        float totalSpaceInSD = ExternalStorage.megabytesTotal(new File(sdCard));
        float totalSpaceInPhone = ExternalStorage.megabytesTotal(new File(phone));

        // When the SD path and the app data directory report the same free megabytes, the user is
        // not asked and the phone databases path is used.
        if (avalableSpaceInPhone == avalableSpaceInSD) {
            String phonePathStorage = mActivity.getApplicationInfo().dataDir + "/databases";
            onForceSetStorage(phonePathStorage);
        } else {
            final String sdCardPathStorage = sdCard + File.separator + "dictionary/databases";
            new File(sdCardPathStorage).mkdirs();

            final String phoneCardPathStorage = mActivity.getApplicationInfo().dataDir + "/databases";

            dialogLoading.dismiss();

            final DialogChooseStorage dialogChooseStorage = DialogChooseStorage.newInstance();
            dialogChooseStorage.setCancelable(false);
            dialogChooseStorage.setAvalableSpaceInPhone(avalableSpaceInPhone)
                    .setTotalSpaceInPhone(totalSpaceInPhone)
                    .setAvalableSpaceInSD(avalableSpaceInSD)
                    .setTotalSpaceInSD(totalSpaceInSD)
                    .setFileLength(fileSize)
                    .setOnDialogChooseStorageClickListener((dialog, which) -> {
                SharedPreferences.Editor prefEditor = saveDbStorage.edit();

                // Choice 0 stores the phone path. Choice 1 stores the SD path only if write
                // permission is held; otherwise it asks the activity and returns without reInit.
                // Any other value replaces the shared task with a new InitDatabase.
                switch (which) {
                    case 0:
                        mDatabasePath = phoneCardPathStorage;
                        prefEditor.putString("db_name", mDatabasePath);
                        prefEditor.putString("db_storage", "phone");
                        prefEditor.commit();
                        break;
                    case 1:
                        if (PermissionSettings.isIssetWriteExternalStoragePermission(mActivity)) {
                            mDatabasePath = sdCardPathStorage;

                            SharedPreferences.Editor sdPrefEditor = saveDbStorage.edit();
                            sdPrefEditor.putString("db_name", mDatabasePath);
                            sdPrefEditor.putString("db_storage", "sd");
                            sdPrefEditor.commit();
                        } else {
                            mListener.onRequestWriteExternalStoragePermission(sdCardPathStorage);
                            return;
                        }

                        break;
                    default:
                        if (initDatabase != null) {
                            initDatabase.cancel(true);
                        }
                        // The new instance gets a null path and the current mobile access flag,
                        // and the old task is cancelled with interruption.
                        initDatabase = new InitDatabase(mActivity, null, mMobileAccess);
                        initDatabase.execute();

                        return;
                }

                // Only choice 0, or choice 1 with permission, reaches this restart.
                reInit();
            });
            showDialog(dialogChooseStorage, "DialogChooseStorage");
        }
    }

    @Override
    public void onTaskDestroyWithoutChecking(int downloadCount) {
        Log.d("InitDatabase", "Task Destroy Without Checking");
        // The listener is notified before the loading dialog is dismissed.
        mListener.DownloadComplete();
        dialogLoading.dismiss();
    }

    @Override
    public void onUpdateProgressBar(Long updatedFileSize, Long comulativeSize, Long comulativePublishProgress, String fileName) {
        Log.d("InitDatabase", "Update ProgressBar");

        // A single pass stores the new byte count under fileName and sums all entries; a fileName
        // that is not already a key is not recorded.
        Iterator it = loadDataBaseMap.keySet().iterator();
        long sizeTotal = 0;
        long completedFileSize = 0;

        while (it.hasNext()) {
            String key = (String)it.next();

            if (key.equals(fileName)) {
                loadDataBaseMap.put(fileName, updatedFileSize);
            }

            completedFileSize += (Long) loadDataBaseMap.get(key);
        }
        // Example: entries summing 30,000,000, comulativePublishProgress 10,000,000 and
        // comulativeSize 80,000,000 give 40 MB and 50%. MB is decimal here, and a comulativeSize
        // of 0 throws ArithmeticException.
        sizeTotal += completedFileSize + comulativePublishProgress;
        long sizeTotalMb = sizeTotal / (1000 * 1000);
        long sizeCompletedInPercentage = (sizeTotal * 100) / comulativeSize;

        // dialogProgressBar is null until onReadyDownload has created it.
        dialogProgressBar.getProgressDialog().setProgress((int)sizeCompletedInPercentage);
        dialogProgressBar.getProgressDialog().setMessage("Downloaded " + sizeTotalMb + " MB | From " + (comulativeSize / (1000 * 1000)) + " MB");
    }
}
