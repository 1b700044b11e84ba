/*
 * Holds intent extra names, preference keys, a log tag and a helper that switches the locale of a
 * context's resources at run time.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Config {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String PERMISSION_TAG = "permission";
    public static final String DISPLAY_MESSAGE_ACTION = "android.intent.action.notification";
    public static final String PREF_APP_VERSION = "preferences_app_version";
    public static final String PREF_SESSION_COUNT = "preferences_session_count";
    public static final String PREF_SESSION_LEVEL = "preferences_session_level";
    public static final String PREF_SESSION_KEY = "preferences_session_key";
    public static final String PREF_APP_KEY = "preferences_app_key";
    public static final boolean LOGGER = true;
    public static final String TAG = "GCM Android Example";
    /**
     * The tag is lowercased first, so "EN" becomes "en". The change goes into the Resources
     * configuration that the context shares, so resources loaded through it afterwards use the new
     * language.
     */
    public static void setLanguage(Context context, String strLang) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(strLang.toLowerCase());
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
