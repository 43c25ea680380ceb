// Stand-in for Fabric, which is not served here: a kit that Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
