/*
 * Fills the shared Settings singleton with this app's configuration, resources and theme ids when
 * the process starts, then sets up push notifications and crash reporting. attachBaseContext
 * installs MultiDex before onCreate runs. onCreate calls syncDataWithSettings first, so Settings
 * is filled before the OneSignal and Fabric setup and before any activity can read it. Strings and
 * numbers go to Settings in one Bundle through initWithIntent; drawables, style ids and colors are
 * then assigned straight to Settings fields.
 */
package com.fenranor.dictionary.burmese;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.eltefen.codebhak.DataLoader.Settings;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

/**
 * The configuration fields below reach the rest of the app only through syncDataWithSettings,
 * which copies them into Settings.
 */
public class Controller extends Application {
    // Important value Area
    public final String VALUE_AD_MOB_ID = "YOUR_ADMOB_BANNER_ID";
    public final String VALUE_INTERESTICAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public final String VALUE_SENDER_ID = "YOUR_SENDER_ID";
    public final String VALUE_DRAWER_LIST_NAME = "Burmese Dictionary";
    public final String VALUE_NOTIFICATION_DEFAULT_TITLE = "Burmese Dictionary";
    public final String VALUE_DEFAULT_ENGLISH_WORD = "hello";
    public final String VALUE_DEFAULT_ANOTHER_WORD = "မင်္ဂလာပါ";
    public final String VALUE_AIRPUSH_KEY = "YOUR_AIRPUSH_KEY";
    public final int VALUE_AIRPUSH_ID = 287795;
    public final int VALUE_AIRPUSH_PLAS = 0;
    private String LANGUAGE_CODE = "my";
    private String LANGUAGE_NAME = "Burmese";
    /**
     * The enum itself is not sent: syncDataWithSettings puts getmName() of this value under
     * AD_DEFAULT_TYPE.
     */
    public final Settings.ModeADType VALUE_AD_DEFOULT_TYPE = Settings.ModeADType.ADMOB;
    public final String VALUE_DETECTOR = "yes";
    /**
     * This value and SYNC_TIME go into the Bundle as ints, unchanged.
     */
    private final int BANNER_SYNC_TIME = 30;
    private final int SYNC_TIME = 30;
    private String SERVER_URL = "https://server.example/index.php/android"; // Server Url
    private String TEST_SERVER_URL = "http://192.168.0.128/index.php/android"; // Test Server
    private final String TEST_DEBUGABLE = "no";
    private final String TEST_DEBUGGER_ID = "19573";
    private String USE_KEYWORD = "yes";
    private String CUSTOM_KEYWORDS = "Burmese education Lexicon wordbook glossary vocabulary list wordfinder";
    private String DETECTION_LANGUAGE = "mya";

    // FUNCTION AREA
    /**
     * This function is important to the program.
     * Make Communication between Settings Area and program
     */
    private void syncDataWithSettings() {
        // Each value is stored under a fixed string key, so renaming a key changes what
        // initWithIntent receives for it.
        Bundle bundle = new Bundle();
        bundle.putString("AD_MOB_ID",VALUE_AD_MOB_ID);
        bundle.putString("INTERESTICAL_ID",VALUE_INTERESTICAL_ID);
        bundle.putString("DRAWER_LIST_NAME",VALUE_DRAWER_LIST_NAME);
        bundle.putString("AIRPUSH_KEY",VALUE_AIRPUSH_KEY);
        bundle.putString("NOTIFICATION_DEFAULT_TITLE",VALUE_NOTIFICATION_DEFAULT_TITLE);
        bundle.putString("AD_DEFAULT_TYPE",VALUE_AD_DEFOULT_TYPE.getmName());
        bundle.putString("DETECTOR",VALUE_DETECTOR);
        bundle.putString("SENDER_ID",VALUE_SENDER_ID);
        bundle.putString("DEFAULT_ENGLISH_WORD",VALUE_DEFAULT_ENGLISH_WORD);
        bundle.putString("DEFAULT_ANOTHER_WORD",VALUE_DEFAULT_ANOTHER_WORD);
        bundle.putString("SERVER_URL",SERVER_URL);
        bundle.putString("TEST_SERVER_URL",TEST_SERVER_URL);
        bundle.putInt("AIR_PUSH_ID",VALUE_AIRPUSH_ID);
        bundle.putInt("BANNER_SYNC_TIME",BANNER_SYNC_TIME);
        bundle.putInt("SYNC_TIME",SYNC_TIME);
        bundle.putInt("AIR_PUSH_PLAS",VALUE_AIRPUSH_PLAS);
        bundle.putString("DEBUGGER_ID",TEST_DEBUGGER_ID);
        bundle.putString("DEBUGBLE",TEST_DEBUGABLE);
        bundle.putString("USE_KEYWORD",USE_KEYWORD);
        bundle.putString("CUSTOM_KEYWORDS",CUSTOM_KEYWORDS);
        bundle.putString("DETECTION_LANGUAGE",DETECTION_LANGUAGE);
        // The Bundle is handed over once, after all keys are in, and every direct field assignment
        // below runs after this call.
        Settings.sharedInstance().initWithIntent(bundle);
        // getDrawable(int) is called without a theme, and each call loads its Drawable from the
        // app resources here at startup.
        Settings.sharedInstance().SPLASH_IAMGE = getResources().getDrawable(R.drawable.splashiamge);
        Settings.sharedInstance().SWICH_AB = getResources().getDrawable(R.drawable.ab_icon);
        Settings.sharedInstance().SWICH_BA = getResources().getDrawable(R.drawable.ba_icon);
        Settings.sharedInstance().LANGUAGE_CODE = LANGUAGE_CODE;
        Settings.sharedInstance().LANGUAGE_NAME = LANGUAGE_NAME;

        // THEME value
        Settings.sharedInstance().APP_THEME = R.style.AppBaseTheme;
        Settings.sharedInstance().BROWSER_ACTIVITY_THEME = R.style.BrowserAcitivityTheme;
        Settings.sharedInstance().WORD_DETAILS_ACTIVITY = R.style.WordDetailsAactivityTheme;
        Settings.sharedInstance().SETTINGS_ACTIVITY_THEME = R.style.SettingsActivityTheme;
        Settings.sharedInstance().SPLASH_ACTIVITY_THEME = R.style.SplashActivityTheme;
        Settings.sharedInstance().PROGRESS_DIALOG_STYLE = R.style.PrograssDialogStyle;

        //drawable value
        Settings.sharedInstance().BACKGROUND_BOTTOM_NAVIGATION = getResources().getDrawable(R.drawable.defoult_function_tab);
        Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON = getResources().getDrawable(R.drawable.camera_drawer_button_background);
        Settings.sharedInstance().BACKGROUND_NAVIGATION_SETTINGS = getResources().getDrawable(R.drawable.defoult_search_background);
        Settings.sharedInstance().BACKGROUND_TOP_VIEW_HOME = getResources().getDrawable(R.drawable.defoult_top_view_backgroud);
        Settings.sharedInstance().BACKGROUND_TAB_LAYOUT = getResources().getDrawable(R.drawable.defoult_tab_layout_backgroud);
        Settings.sharedInstance().MAIN_IMAGE = getResources().getDrawable(R.drawable.handle);
        // From here the fields hold drawable resource ids rather than loaded Drawable objects,
        // unlike the fields just above.
        Settings.sharedInstance().CAMERA_ICON_2X = R.drawable.camera_icon_2x;
        Settings.sharedInstance().KEYBOARD_ICON_2x = R.drawable.keybord_icon_2x;
        Settings.sharedInstance().TRANSLATE_BUTTON_3X = R.drawable.translate_icon_2x;
        Settings.sharedInstance().EMPTY_VIEW_IMAGE = R.drawable.not_found_empty_icon;
        Settings.sharedInstance().LOADING_ANIMATION = R.drawable.progress_bar;
        Settings.sharedInstance().PHOTO_ICON_3X = R.drawable.photo_icon_3x;
        Settings.sharedInstance().LIGHTNING_ON_2X = R.drawable.flash_on_2x;
        Settings.sharedInstance().LIGHTNING_OFF_2X = R.drawable.flash_off_2x;

        // ext value
        Settings.sharedInstance().MAIN_COLOR = getResources().getColor(R.color.colorPrimary);
        Settings.sharedInstance().SECONDARY_COLOR = getResources().getColor(R.color.colorPrimaryDark);
        // Takes the same value that was already sent in the Bundle under DEFAULT_ANOTHER_WORD.
        Settings.sharedInstance().ANOTHER_WORD = VALUE_DEFAULT_ANOTHER_WORD;
        Settings.sharedInstance().VALUE_NATIVE_AD_ID = "YOUR_ADMOB_NATIVE_AD_ID";
        Settings.sharedInstance().REWARDED_VIDEO_AD_ID = "YOUR_ADMOB_REWARDED_VIDEO_AD_ID";

        // Url
        Settings.sharedInstance().OUR_WEBSITE = "https://dictionary-site.example/";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes kept in secondary dex
        // files can be loaded on platforms without built-in multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the SDK setup below, so Settings is complete before any other startup code
        // or activity uses it.
        syncDataWithSettings();

        // Notifications that arrive while the app is in the foreground are shown as normal
        // notifications, and the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // Crashlytics initialization
        Fabric.with(this,new Crashlytics());
    }
}
