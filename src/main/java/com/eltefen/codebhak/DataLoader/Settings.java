/*
 * Holds app-wide configuration in one shared instance, created on first request, whose public
 * fields are read and written directly. initWithIntent copies values from a Bundle keyed by the
 * NAME_ constants and replaces a field only when the Bundle holds a non-null string or a non-zero
 * int, so earlier values survive partial updates. The APP_BANNER_MODEL entry arrives as JSON text
 * and is parsed into DataModel objects, while ModeADType converts between stored mode strings and
 * enum constants.
 */
package com.eltefen.codebhak.DataLoader;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.slider.DataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    public static Settings sharedInstance;
    private String Tag="DataSettings";
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Settings sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Settings();
        }
        return sharedInstance;
    }
    public String AD_MOB_ID;
    public ModeADType AD_DEFAULT_TYPE;
    public ModeLanguage mModeLanguage;
    public String INTERESTICAL_ID;
    public int BANNER_SYNC_TIME;
    public int SYNC_TIME;
    public Drawable ROUNDED_BG_LIGHT;
    public Drawable MAIN_IMAGE;

    public Drawable BACKGROUND_NAVIGATION_SETTINGS;
    public Drawable BACKGROUND_CAMERA_DRAWER_BUTTON;
    public Drawable BACKGROUND_TOP_VIEW_HOME;
    public Drawable BACKGROUND_BOTTOM_NAVIGATION;
    public Drawable BACKGROUND_TAB_LAYOUT;
    public Drawable SPLASH_IAMGE;
    public Drawable SWICH_AB;
    public Drawable SWICH_BA;

    public int PHOTO_ICON_3X;
    public int LIGHTNING_ON_2X;
    public int LIGHTNING_OFF_2X;
    public int TRANSLATE_BUTTON_3X;
    public int CAMERA_ICON_2X;
    public int KEYBOARD_ICON_2x;
    public String DRAWER_LIST_NAME;
    public String NOTIFICATION_DEFAULT_TITLE;
    public int SPLASH_ACTIVITY_THEME;
    public int SETTINGS_ACTIVITY_THEME;
    public int WORD_DETAILS_ACTIVITY;
    public int BROWSER_ACTIVITY_THEME;
    public int APP_THEME;
    public String OUR_WEBSITE;
    public String SERVER_URL;
    public String TEST_SERVER_URL;
    public String APPLICATION_ID;
    public int EMPTY_VIEW_IMAGE;
    
    /**
     * Bundle keys read by initWithIntent; DownloadData writes the same strings both into the
     * Bundle and into SharedPreferences.
     */
    public static final String NAME_DETECTOR="DETECTOR";
    public static final String NAME_AD_MOB_ID="AD_MOB_ID";
    public static final String NAME_INTERESTICAL_ID="INTERESTICAL_ID";
    public static final String NAME_AIR_PUSH_ID="AIR_PUSH_ID";
    public static final String NAME_AIR_PUSH_KEY="AIRPUSH_KEY";
    public static final String NAME_AIR_PUSH_PLAS="AIR_PUSH_PLAS";
    public static final String NAME_SERVER_URL="SERVER_URL";
    public static final String NAME_TEST_SERVER_URL = "TEST_SERVER_URL";
    public static final String NAME_APP_BANNER_MODEL="APP_BANNER_MODEL";
    public static final String NAME_AD_DEFAULT_TYPE="AD_DEFAULT_TYPE";
    public static final String NAME_SYNC_TIME="SYNC_TIME";
    public static final String NAME_BANNER_SYNC_TIME="BANNER_SYNC_TIME";
    public static final String NAME_DEBUGGABLE="DEBUGBLE";
    public static final String NAME_DEBUGGER_ID="DEBUGGER_ID";
    public static final String NAME_USE_KEYWORD="USE_KEYWORD";
    public static final String NAME_CUSTOM_KEYWORDS="CUSTOM_KEYWORDS";
    public static final String NAME_DEFAULT_ENGLISH_WORD="DEFAULT_ENGLISH_WORD";
    public static final String NAME_DRAWER_LIST_NAME="DRAWER_LIST_NAME";
    public static final String NAME_DEFAULT_ANOTHER_WORD="DEFAULT_ANOTHER_WORD";
    public static final String NAME_NOTIFICATION_DEFAULT_TITLE="NOTIFICATION_DEFAULT_TITLE";
    public static final String NAME_TIME_TO_RUN_APP="TIME_TO_RUN_APP";
    public static final String NAME_TIME_TO_SHOW_INTERESTICAL_AD="TIME_TO_SHOW_INTERESTICAL_AD";

    public static final String NAME_SENDER_ID="SENDER_ID";
    public static final String NAME_DETECTION_LANGUAGE="DETECTION_LANGUAGE";
    public static final String ENG_LANGUAGE_NAME="English";
    public static final String ENG_LANGUAGE_CODE="en";

    /**
     * Stays null until initWithIntent parses at least one android entry; a later empty result
     * keeps the earlier array. DownloadData.saveImages reads it right after each update.
     */
    public DataModel[] APP_BANNER_MODEL;
    /**
     * Colors are using in application
     */
    public int MAIN_COLOR;
    public int LOADING_ANIMATION;
    public int SECONDARY_COLOR;
    public String KEYWORD;
    public String APP_LANGUAGE;
    public String VALUE_NATIVE_AD_ID;
    public String REWARDED_VIDEO_AD_ID;
    public int PROGRESS_DIALOG_STYLE;
    public String ANOTHER_WORD;
    public String SENDER_ID;
    public String DEBUGGER_ID;
    public String DETECTOR;
    /**
     * Starts as "no" and is replaced only by a non-null DEBUGBLE value in the Bundle.
     */
    public String DEBUGBLE="no";
    public String USE_KEYWORD;
    public String CUSTOM_KEYWORDS;
    public String DETECTION_LANGUAGE;

    public String AIR_PUSH_KEY;
    public int AIR_PUSH_ID;
    public int AIR_PUSH_PLAS;
    public String DEFAULT_ENGLISH_WORD;
    public String DEFAULT_ANOTHER_WORD;
    public String LANGUAGE_NAME;
    public String LANGUAGE_CODE;

    private DataModel[] jsonObjectToDataModel(JSONObject jSonObject){
        List<DataModel> list = new ArrayList<>();
        try {
            Iterator<String> iterator = jSonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object object = jSonObject.get(key);
                if (object instanceof JSONObject) {
                    JSONObject jSonImageObject = (JSONObject) object;
                    try {
                        String BundleID = jSonImageObject.getString("BundleID");
                        String IMG_name = jSonImageObject.getString("name");
                        String IMG_description = jSonImageObject.getString("description");
                        String IMG_url = jSonImageObject.getString("image");
                        String OsType = jSonImageObject.getString("OSType");
                        // The comparison is case-sensitive, so an OSType of "Android" is skipped.
                        if (!OsType.equals("android"))continue;
                        if (IMG_url.isEmpty())continue;
                        list.add(new DataModel(IMG_name,"Install",IMG_description,BundleID, Uri.parse("https://"+IMG_url)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.toArray(new DataModel[list.size()]);
    }
    /**
     * Absent Bundle keys read as null or 0, which the checks below treat as keeping the current
     * value. No int field can therefore be set to 0 through this method: a syncTime of 0 from
     * DownloadData leaves SYNC_TIME as it was.
     */
    public void initWithIntent(Bundle extras) {
        String adMobId = extras.getString(NAME_AD_MOB_ID);
        if (adMobId!=null)
            AD_MOB_ID=adMobId;
        String interesticalId = extras.getString(NAME_INTERESTICAL_ID);
        if (interesticalId!=null)
            INTERESTICAL_ID=interesticalId;
        int bannerSyncTime = extras.getInt(NAME_BANNER_SYNC_TIME);
        if (bannerSyncTime!=0)
            BANNER_SYNC_TIME=bannerSyncTime;
        int syncTime = extras.getInt(NAME_SYNC_TIME);
        if (syncTime!=0)
            SYNC_TIME=syncTime;
        String drawerListName = extras.getString(NAME_DRAWER_LIST_NAME);
        if (drawerListName!=null)
            DRAWER_LIST_NAME=drawerListName;
        String notificationDefaultTitle = extras.getString(NAME_NOTIFICATION_DEFAULT_TITLE);
        if (notificationDefaultTitle!=null)
            NOTIFICATION_DEFAULT_TITLE=notificationDefaultTitle;
        // The remaining values are all read first and then applied below with the same non-null or
        // non-zero rule.
        int airPushId = extras.getInt(NAME_AIR_PUSH_ID);
        String adDefaultType = extras.getString(NAME_AD_DEFAULT_TYPE);
        String detector = extras.getString(NAME_DETECTOR);
        String senderId = extras.getString(NAME_SENDER_ID);
        String airPushKey = extras.getString(NAME_AIR_PUSH_KEY);
        int airPushPlas = extras.getInt(NAME_AIR_PUSH_PLAS);
        String defaultEnglishWord = extras.getString(NAME_DEFAULT_ENGLISH_WORD);
        String defaultAnotherWord = extras.getString(NAME_DEFAULT_ANOTHER_WORD);
        String serverUrl = extras.getString(NAME_SERVER_URL);
        String testServerUrl = extras.getString(NAME_TEST_SERVER_URL);
        String debuggerId = extras.getString(NAME_DEBUGGER_ID);
        String debuggable = extras.getString(NAME_DEBUGGABLE);
        String useKeyword = extras.getString(NAME_USE_KEYWORD);
        String customKeywords = extras.getString(NAME_CUSTOM_KEYWORDS);
        String detectionLanguage = extras.getString(NAME_DETECTION_LANGUAGE);

        if (airPushId!=0)
            AIR_PUSH_ID=airPushId;
        // adDefaultType must match one of the mName strings; anything else makes getModeFromName
        // throw IllegalArgumentException, which this method does not catch. DownloadData only ever
        // passes a value read from a constant.
        if (adDefaultType!=null)
            AD_DEFAULT_TYPE=ModeADType.getModeFromName(adDefaultType);
        if (detector!=null)
            DETECTOR=detector;
        if (senderId!=null)
            SENDER_ID=senderId;
        if (airPushKey!=null)
            AIR_PUSH_KEY=airPushKey;
        if (airPushPlas!=0)
            AIR_PUSH_PLAS=airPushPlas;
        if (defaultEnglishWord!=null)
            DEFAULT_ENGLISH_WORD=defaultEnglishWord;
        if (defaultAnotherWord!=null)
            DEFAULT_ANOTHER_WORD=defaultAnotherWord;
        if (serverUrl!=null)
            SERVER_URL=serverUrl;
        if (testServerUrl!=null)
            TEST_SERVER_URL = testServerUrl;
        if (debuggerId!=null)
            DEBUGGER_ID=debuggerId;
        if (debuggable!=null)
            DEBUGBLE=debuggable;
        if (useKeyword!=null)
            USE_KEYWORD=useKeyword;
        if (customKeywords!=null)
            CUSTOM_KEYWORDS = customKeywords;
        if (detectionLanguage!=null)
            DETECTION_LANGUAGE=detectionLanguage;

        // JSON object of data models.
        String appBannerModel = extras.getString(NAME_APP_BANNER_MODEL);
        // A missing, empty or unparsable banner string leaves APP_BANNER_MODEL as it was, and so
        // does JSON that yields no android entries.
        if (appBannerModel==null)return;
        if (appBannerModel.isEmpty())return;
        try {
            JSONObject jsonObject = new JSONObject(appBannerModel);
            DataModel[] models = jsonObjectToDataModel(jsonObject);
            if (models.length>0)
                APP_BANNER_MODEL=models;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Some supported mode of ad
     */
    public enum ModeADType {
        /**
         * Each constant carries its stored name, which can differ from the constant name:
         * ALL_WITHOUT_AIR_BANNER is stored and looked up as "INCORRECT".
         */
        ADMOB("ADMOB"), AIRPUSH("AIRPUSH"), ALL_WITHOUT_AIR_BANNER("INCORRECT"),ALL("ALL");

        private final String mName;

        ModeADType(String str) {
            mName = str;
        }

        /**
         * Searches values() in order, comparing mName exactly: "ALL" returns ALL, while "all",
         * null or "ALL_WITHOUT_AIR_BANNER" throw IllegalArgumentException.
         */
        public static ModeADType getModeFromName(String name) {
            ModeADType[] modes = ModeADType.values();
            for (ModeADType mode : modes) {
                if (mode.mName.equals(name))
                    return mode;
            }
            throw new IllegalArgumentException("Invalid name");
        }

        public String getmName() {
            return mName;
        }
    }
}
