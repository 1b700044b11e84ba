// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash reporting platform: plain, it
// starts no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
