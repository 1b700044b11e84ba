// Stand-in for the ad service SDK (com.google.android.gms.ads, not served here): plain, no ad ever loads.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
