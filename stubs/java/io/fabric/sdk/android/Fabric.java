// Stand-in for Fabric, which is not served here: starting kits does nothing and nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
