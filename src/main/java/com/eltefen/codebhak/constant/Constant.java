/*
 * Shared request codes, a list spacing count and flags; PRODUCT_PURCHASED and
 * REMOVE_ADS_FROM_NAVIGATION are mutable statics that any class can flip at run time.
 */
package com.eltefen.codebhak.constant;

public class Constant {

    public static final Integer Settings_CONFIGURATION_REQUSET = 9991;
    public static final Integer HISTORY_UPDATE_RESULT = 9992;
    public static final Integer SETTINGS_REQUEST_CODE = 9993;
    public static final Integer REQUEST_CAMERA_CODE = 6661;
    public static final Integer REQUEST_HOME_CODE = 10000;
    public static final Integer LIST_AD_DELTA = 6;

    public static final Boolean isShowBanners = true;
    public static boolean PRODUCT_PURCHASED = false;
    public static boolean REMOVE_ADS_FROM_NAVIGATION = false;
}
