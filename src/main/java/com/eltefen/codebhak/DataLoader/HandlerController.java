/*
 * Acts on messages delivered to this Handler. what 1 asks the static listener to show an
 * interstitial, but only while the app's own process is in the foreground. what 0 starts a fresh
 * DownloadData run for the app's package name.
 */
package com.eltefen.codebhak.DataLoader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class HandlerController extends Handler {
    private Context mContext;
    private String PackageName;
    private DownloadData downloadData;
    private String Tag = "Timer";
    /**
     * Static, so one listener is shared by every instance; setOnSIListener ignores null, so once
     * set it can be replaced but not cleared.
     */
    private static OnTimeToShowInterestitalListener SIL;
    public HandlerController(Context context) {
        mContext =context;
        PackageName=context.getPackageName();
    }
    /**
     * True only when a running process named exactly like the package has IMPORTANCE_FOREGROUND; a
     * null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    public static void setOnSIListener(OnTimeToShowInterestitalListener listener){
        if (listener!=null)
            SIL=listener;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what==1){
            if (!isAppOnForeground(mContext))return;
            Log.w(Tag, "Show interestical called");
            if (SIL!=null)
                SIL.onTimeToShowInterestital();
        }
        if (msg.what == 0){
            Log.w(Tag, "download data ...");
            // A new task is built for each message because one AsyncTask instance can run execute
            // only once.
            downloadData = new DownloadData(mContext,PackageName);
            downloadData.execute(PackageName);
        }
    }

    public interface OnTimeToShowInterestitalListener{
        public void onTimeToShowInterestital();
    }
}
