/*
 * Static helpers that read the device's active network through ConnectivityManager and
 * WifiManager, rate a link as fast or slow by its type and subtype, and probe real reachability by
 * opening an HTTP connection. A single shared Timer and its TimerTask run the probe on a fixed
 * period and report each result to one static listener. Register the listener with
 * setOnInternetConnectionListener before startTimer, because a tick with no listener does nothing.
 * The stall-check mode also reads mDownloaded, which other code updates as a download advances.
 * stopTimer clears the timer so that a later startTimer can build a new one.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static, so every activity that uses this class shares the same timer, task and
 * listener.
 */
public class Connectivity {
    private static final String TAG = "Connectivity";
    /**
     * Null means no timer is running; isALiveTimer and startTimer depend on this.
     */
    private static Timer timer = null;
    /**
     * Rebuilt by the init methods just before startTimer schedules it; it is not scheduled
     * anywhere else.
     */
    private static TimerTask timerTask = null;
    public static OnInternetConnectionListener onInternetConnectionListener;
    /**
     * Byte count set from outside while a download runs; the stall-check task compares it with the
     * value it saw on the previous tick.
     */
    public static Long mDownloaded = null;
    /**
     * Stays true from a tick that saw no change in mDownloaded until a later tick sees a different
     * value.
     */
    public static boolean mCheckAble = false;

    public interface OnInternetConnectionListener {
        void onInternetConnection(boolean connection);
    }

    /**
     * Returns null when no network is active, so each caller checks for null before reading the
     * info.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Returns 0 when WifiManager gives no connection info, so 0 also covers the case where Wi-Fi
     * is not connected.
     */
    public static Integer getWiFiSpeed(Context context) {
        //get the current wifi connection
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Integer linkSpeed = new Integer(0);

        if(wifiInfo != null) {
            linkSpeed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
        }
        return linkSpeed;
    }

    public static void initStallCheckTask(final Activity activity) {
        // The snapshot in downloaded belongs to this task instance, so a new task from startTimer
        // starts again with no previous value.
        timerTask = new TimerTask() {
            private Long downloaded = null;
            @Override
            public void run() {
                // Compares the last snapshot with the current count, for example 100 then 100
                // gives true (stalled) and 100 then 250 gives false; on the first tick there is no
                // snapshot, so mCheckAble keeps its earlier value.
                if (downloaded != null) {
                    mCheckAble = downloaded.equals(mDownloaded);
                }
                // A null count does not overwrite the snapshot, so the next comparison still uses
                // the last real value.
                if (mDownloaded != null) {
                    downloaded = mDownloaded;
                }
                // Probes only while the activity is still alive and only when the count has
                // stalled.
                if (activity != null && !activity.isFinishing()) {
                    if (mCheckAble) {
                        timerResultLitsener(activity);
                    }
                }
            }
        };
    }

    /**
     * Unlike the stall check, this variant probes on every tick whatever the download progress is.
     */
    public static void initEveryTickTask(final Activity activity) {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    timerResultLitsener(activity);
                }
            }
        };
    }

    public static boolean isALiveTimer() {
        if (timer != null) {
            return true;
        }
        return false;
    }

    /**
     * Scans every known network, not only the active one, and returns true at the first one in the
     * CONNECTED state; it returns false when there is no ConnectivityManager or when none is
     * connected.
     */
    public static boolean isConnected(Context context) {
        boolean bol = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] allNetInfo = cm.getAllNetworkInfo();
            if (allNetInfo != null) {
                for (int i = 0; i < allNetInfo.length; i++) {
                    if (allNetInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        else {
            return bol;
        }
        return bol;
    }



    /**
     * Checks only the active network: it must exist, be connected, and pass isConnectionFast for
     * its type and subtype.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(
                info.getType(), info.getSubtype()));
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }


    /**
     * The active network info is read before the probe, but only the probe's outcome and a
     * non-null info together give true.
     */
    public static boolean isConnectionExist(Context context) {
        Log.d(TAG, "Detecting connection... ");
        NetworkInfo info = getNetworkInfo(context);
        try {
            // Opening and closing a connection is the whole test; no response is read, so any
            // IOException (DNS, refused, timeout) counts as no access.
            URL url = new URL("http://google.com");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            connection.disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            Log.d(TAG, "no internet access... ");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "no internet access... ");
            return false;
        } catch (NetworkOnMainThreadException e){
            Log.d(TAG, "no internet access... ");
            e.printStackTrace();
            return false;
        }

        if (info == null){
            Log.d(TAG, "no internet access... ");
            return false;
        } else {
            Log.d(TAG, "connected");
            return true;
        }

    }

    /**
     * Wi-Fi always counts as fast, other non-mobile types never do, and for mobile the listed
     * subtypes decide, with UNKNOWN and any unlisted subtype treated as slow.
     */
    public static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true; // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true; // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true; // ~ 1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true; // ~ 5 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true; // ~ 10-20 Mbps
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false; // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true; // ~ 10+ Mbps
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public static void setOnInternetConnectionListener(OnInternetConnectionListener onInternetConnectionListener) {
        Connectivity.onInternetConnectionListener = onInternetConnectionListener;
    }

    /**
     * periodMillis is the period, so 5000 logs as 5 second, and the first run starts at
     * once. This does nothing while a timer exists, so call stopTimer first to change it.
     * countRunning must not be null, since it is unboxed.
     */
    public static void startTimer(int periodMillis, Activity activity, Boolean countRunning){
        // Ignored while a timer exists, so a second call cannot start a second timer or replace
        // the running task.
        if (!isALiveTimer()) {
            Log.w(TAG, "start timer " + (periodMillis/1000) + " second");
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            // false selects the stall check (probe only when mDownloaded stops changing) and true
            // selects a probe on every tick.
            if (!countRunning) {
                initStallCheckTask(activity);
            } else {
                initEveryTickTask(activity);
            }
            // The first run has a zero delay; each later run follows periodMillis after the
            // previous one, on the Timer's own thread.
            timer.schedule(timerTask, 0, periodMillis);
        }
    }

    public static void stopTimer(){
        if (isALiveTimer()) {
            // cancel drops the scheduled task; setting the field to null afterwards is what lets
            // isALiveTimer return false and startTimer run again.
            timer.cancel();
            Log.w(TAG, "stop timer ");
            timer = null;
        }
    }

    /**
     * Runs on the Timer thread, so the listener is called off the UI thread and must switch
     * threads itself before it touches views.
     */
    public static void timerResultLitsener(Activity activity){
        if (Connectivity.onInternetConnectionListener != null) {
            if (!isConnectionExist(activity)) {
                Connectivity.onInternetConnectionListener.onInternetConnection(false);
            } else {
                Connectivity.onInternetConnectionListener.onInternetConnection(true);
            }
        }
    }
}
