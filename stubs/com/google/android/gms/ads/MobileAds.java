// Stand-in for the ad service SDK (com.google.android.gms.ads, not served here): plain, no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
