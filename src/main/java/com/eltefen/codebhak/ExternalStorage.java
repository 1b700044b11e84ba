/*
 * Static helpers for external storage. They turn StatFs block figures for a path into megabytes,
 * check that each listed expansion file exists with its expected size, report the mount state, and
 * give the primary storage path. Each method works only from its arguments and the platform, so
 * calls need no order.
 */
package com.eltefen.codebhak;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class ExternalStorage {

    public static float megabytesTotal(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // The cast to long before multiplying keeps the product from overflowing int on large
        // volumes. For example, 4096-byte blocks times 262144 blocks is 1073741824 bytes, which
        // divided by 1024*1024 as a float gives 1024.0 MB.
        long totalBytes = (long) stat.getBlockCount() * blockSize;
        return totalBytes / (float) (1024 * 1024);
    }

    public static float megabytesAvailable(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Uses the same long widening before the product, but counts only the blocks that are free
        // and available to applications rather than all blocks.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / (float) (1024 * 1024);
    }

    public static boolean expansionFilesDelivered(Context context, XAPKFile[] xAPKFiles) {
        // Stops at the first file that is missing or the wrong size. An empty array never enters
        // the loop and so yields true.
        for (XAPKFile xf : xAPKFiles) {
            // The name is built from whether the file is the main or patch file and from its
            // version, so both fields must match what was delivered.
            String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) {
                return false;
            }
        }
        return true;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isWritable() {
        boolean isWriteable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            isWriteable = true;
        }
        return isWriteable;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as available here, though isWritable reports false for it.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static final String SD_CARD = "sdCard";

    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    /**
     *
     * @return The path of the primary external storage directory.
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

}
