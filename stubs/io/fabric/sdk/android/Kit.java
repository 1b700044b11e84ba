// Stand-in for Fabric's kit type (io.fabric.sdk.android.Kit) that Fabric.with takes: plain.
package io.fabric.sdk.android;

public abstract class Kit {
}
