/*
 * Singleton that copies stored ad settings into Settings, then runs a background thread that wakes
 * every delay milliseconds and measures elapsed seconds since two saved timestamps. When the app
 * is judged to be in the foreground and an elapsed value reaches BANNER_SYNC_TIME or SYNC_TIME,
 * the thread saves a new timestamp and sends message 0 or 1 to HandlerController. Messages 2 and
 * 3, carrying the interstitial and banner elapsed seconds, are sent on every tick. The static drop
 * and stop flags let callers pause the interstitial countdown. The timestamps live in the
 * "<package>.show" preferences, so the countdowns carry over between runs.
 */
package com.eltefen.codebhak.DataLoader;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltefen.codebhak.R;

public class Timer {
    /*
    * BANNER_SYNC_TIME - время в секундах, обновление банера
    * SYNC_TIME-  время в секундах, через которое отображать Interestical
    *
    * */
    public static Timer settings;
    private String mPackageName;
    public String mApplicationFullName;
    private SharedPreferences sPref;
    private Thread mThread = null;
    /**
     * While true, the thread counts the interstitial elapsed time as 0, so message 1 cannot fire
     * and message 2 reports 0.
     */
    public static boolean drop_sActiveTimeInrestical = false;
    /**
     * While true, message 1 is blocked whatever the elapsed time.
     */
    public static boolean stop_sActiveTimeInrestical = false;
    /**
     * Elapsed times are checked only once per sleep; with SYNC_TIME 25, the first tick at or above
     * 25 s is the one at about 30 s.
     */
    public static int delay = 10 * 1000;//millisecond

    Handler mHandler;
    private Context mContext;
    Settings mSettings;

    String Tag = "Timer";
    long timeToRunApp;
    long timeToShowInterestitalAd;

    /**
     * Reads from the preferences file named after the package, not the ".show" file; null, empty
     * or zero values are left out of the Bundle handed to Settings.initWithIntent.
     */
    private void LoadDataPreferences() {
        Log.w(Tag, "Load Data Preferences");
        Bundle b = new Bundle();
        SharedPreferences sPref = mContext.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);

        String admobId = sPref.getString("AD_MOB_ID", null);
        String airpushKey = sPref.getString("AIRPUSH_KEY", null);
        int airpushId = sPref.getInt("AIR_PUSH_ID", 0);
        int airpushPlas = sPref.getInt("AIR_PUSH_PLAS", 0);
        String interesticalId = sPref.getString("INTERESTICAL_ID", null);
        String defaultType = sPref.getString("AD_DEFAULT_TYPE", null);
        int BANNER_SYNC_TIME = sPref.getInt("BANNER_SYNC_TIME", 0);
        int SYNC_TIME = sPref.getInt("SYNC_TIME", 0);
        // The stored USE_KEYWORD value is passed on under the same key.
        String keyword = sPref.getString("USE_KEYWORD", null);
        String customKeywords = sPref.getString("CUSTOM_KEYWORDS", null);
        String appBannerModel = sPref.getString("APP_BANNER_MODEL", null);

        if (admobId != null && !admobId.isEmpty())
        {
            b.putString("AD_MOB_ID", admobId);
        }

        if (interesticalId != null && !interesticalId.isEmpty())
        {
            b.putString("INTERESTICAL_ID", interesticalId);
        }

        if (BANNER_SYNC_TIME != 0)
        {
            b.putInt("BANNER_SYNC_TIME", BANNER_SYNC_TIME);
        }

        if (SYNC_TIME != 0)
        {
            b.putInt("SYNC_TIME", SYNC_TIME);
        }

        if (defaultType != null && !defaultType.isEmpty())
        {
            b.putString("AD_DEFAULT_TYPE", defaultType);
        }

        if (airpushKey != null && !airpushKey.isEmpty())
        {
            b.putString("AIRPUSH_KEY", airpushKey);
        }

        if (airpushId != 0)
        {
            b.putInt("AIR_PUSH_ID", airpushId);
        }

        if (airpushPlas != 0)
        {
            b.putInt("AIR_PUSH_PLAS", airpushPlas);
        }
        if (keyword != null && !keyword.isEmpty())
        {
            b.putString("USE_KEYWORD", keyword);
        }
        if (customKeywords != null && !customKeywords.isEmpty())
        {
            b.putString("CUSTOM_KEYWORDS", customKeywords);
        }
        if (appBannerModel != null && !appBannerModel.isEmpty())
        {
            b.putString("APP_BANNER_MODEL", appBannerModel);
        }
        mSettings.initWithIntent(b);
    }

    /*
   * get SharedPreferences
   * */
    private SharedPreferences getPreferences() {
        // Opened lazily and cached in sPref for later reads and writes.
        if (sPref == null)
            sPref = mContext.getSharedPreferences(mPackageName + ".show", Context.MODE_PRIVATE);
        return sPref;
    }

    /**
     * save time to preferences
     * @param name - preference name
     * @param time - time in millisecond
     */
    final void savePreferences(String name, long time) {
        SharedPreferences.Editor ed;
        ed = getPreferences().edit();
        ed.putLong(name, time);
        // apply() writes in the background, so the call returns before the value is on disk.
        ed.apply();
    }

    /**
     * get time when application is start
     * or set it, if not exist
     */
    private void setTimeToRunApp() {
        timeToRunApp = getPreferences().getLong("TIME_TO_RUN_APP", 0);

        // 0 means no start time has been saved yet, so the current time becomes the stored
        // baseline.
        if (timeToRunApp == 0) {
            timeToRunApp = System.currentTimeMillis();
            savePreferences("TIME_TO_RUN_APP", timeToRunApp);
            Log.w(Tag, "set TIME_TO_RUN_APP: " + timeToRunApp + " (current time)");
        } else {
            Log.w(Tag, "get TIME_TO_RUN_APP: " + timeToRunApp);
        }
    }

    /**
     * get time when application show interestical ad last
     * or set it, if not exist
     */
    private void setToShowInterestitalAd() {
        timeToShowInterestitalAd = getPreferences().getLong("TIME_TO_SHOW_INTERESTICAL_AD", 0);

        // As with the run time, 0 means unset and the current time is saved as the baseline.
        if (timeToShowInterestitalAd == 0) {
            timeToShowInterestitalAd = System.currentTimeMillis();
            savePreferences("TIME_TO_SHOW_INTERESTICAL_AD", timeToShowInterestitalAd);
            Log.w(Tag, "set TIME_TO_RUN_APP: " + timeToRunApp + " (current time)");
        } else {
            Log.w(Tag, "get TIME_TO_RUN_APP: " + timeToRunApp);
        }
    }

    /**
     * init singleton class
     * @param context - context of the application
     * @return Timer in settings obj
     */
    public static Timer settings(Context context) {
        // The class lock lets only one caller create the instance and run initData, which also
        // starts the thread.
        synchronized (Timer.class) {
            if(settings == null) {
                settings = new Timer();
                settings.initData(context);
            }
        }
        return settings;
    }

    /**
     * The outer loop restarts the inner loop after any exception, such as a failing
     * isForeground(), so the timer keeps running after the next sleep.
     */
    private void timerTread() {
        final Message[] msg = new Message[1];
        mThread = new Thread() {
            private long getBetweenNow(long oldValue)
            {
                long nowTime = System.currentTimeMillis();

                //get second
                return Math.abs(nowTime - oldValue) / 1000;
            }

            @Override
            public void run() {
                for (; ; ) {
                    try {
                        long activeTimeBannerSync, activeTimeShowInterestital;
                        for (; ; ) {
                            // Sleeping first means no check happens until delay has passed after
                            // start.
                            Thread.sleep(delay);

                            activeTimeBannerSync = getBetweenNow(timeToRunApp);
                            activeTimeShowInterestital = getBetweenNow(timeToShowInterestitalAd);

                            Log.w(Tag, " Active time banner sync time (update from server): " + activeTimeBannerSync + ", BANNER_SYNC_TIME: " + mSettings.BANNER_SYNC_TIME);
                            Log.w(Tag, " Active time show interestital sync time: " + activeTimeShowInterestital + ", SYNC_TIME: " + mSettings.SYNC_TIME);

                            if (drop_sActiveTimeInrestical)
                                activeTimeShowInterestital = 0;

                            // Resetting timeToRunApp restarts the banner wait, so with
                            // BANNER_SYNC_TIME 60 message 0 is sent about once a minute while in
                            // the foreground.
                            if (activeTimeBannerSync >= mSettings.BANNER_SYNC_TIME && settings.isForeground()) {
                                //refresh the banner
                                timeToRunApp = System.currentTimeMillis();
                                savePreferences("TIME_TO_RUN_APP", timeToRunApp);
                                mHandler.sendEmptyMessage(0);
                            }

                            // Saving the new timestamp restarts the interstitial wait before
                            // message 1 is sent.
                            if (activeTimeShowInterestital >= mSettings.SYNC_TIME && settings.isForeground() && !stop_sActiveTimeInrestical) {
                                //show the Interestital Ad
                                timeToShowInterestitalAd = System.currentTimeMillis();
                                savePreferences("TIME_TO_SHOW_INTERESTICAL_AD", timeToShowInterestitalAd);
                                mHandler.sendEmptyMessage(1);
                            }

                            // The elapsed seconds travel as the message's boxed Long obj.
                            msg[0] = mHandler.obtainMessage(2, activeTimeShowInterestital);
                            mHandler.sendMessage(msg[0]);

                            msg[0] = mHandler.obtainMessage(3, activeTimeBannerSync);
                            mHandler.sendMessage(msg[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mThread.start();
    }

    /**
     * Clears both flags and restarts the countdown from now in memory only; the stored value
     * changes when the thread next fires message 1.
     */
    public void ActivateActiveTimeInterestical()
    {
        drop_sActiveTimeInrestical = false;
        stop_sActiveTimeInrestical = false;
        timeToShowInterestitalAd = System.currentTimeMillis();
        Log.w(Tag, " Activate active time interestical");
    }
    public void DropActiveTimeInterestical()
    {
        drop_sActiveTimeInrestical = true;
        Log.w(Tag, " Drop active time interestical");
    }
    public void StopActiveTimeInterestical()
    {
        stop_sActiveTimeInrestical = true;
        Log.w(Tag, " Stop active time interestical");
    }


    /**
     * Init settings instance
     * @param context - context of the application
     */
    public void initData(Context context) {
        // The order matters: mSettings must be set before LoadDataPreferences, the timestamps
        // before the thread reads them, and mHandler before the thread sends to it.
        mContext = context;
        mPackageName = context.getPackageName();
        mSettings = Settings.sharedInstance();
        mApplicationFullName = mContext.getResources().getString(R.string.app_name);
        LoadDataPreferences();
        setTimeToRunApp();
        setToShowInterestitalAd();

        try {
            // The result is ignored; this call only logs the current state.
            isForeground();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mHandler = new HandlerController(mContext);
        timerTread();
    }

    /**
     * Compares the label of the app owning the top task's activity with this app's app_name
     * string; a matching label counts as foreground.
     */
    public boolean isForeground() throws PackageManager.NameNotFoundException {
        ActivityManager manager = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentInfo = manager.getRunningTasks(1).get(0).topActivity;
        String currentPackage = componentInfo.getPackageName();
        final PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = pm.getPackageInfo(currentPackage, 0).applicationInfo;
        String applicationName = ai.loadLabel(pm).toString();
        if(applicationName.equals(mApplicationFullName)) {
            Log.w(Tag, mApplicationFullName + " is in foreground");
            return true;
        } else {
            Log.w(Tag, mApplicationFullName + " is out foreground");
            return false;
        }
    }
}
