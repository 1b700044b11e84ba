// Stand-in for Crashlytics' crash reporting kit (com.crashlytics.android.Crashlytics): plain, it
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
