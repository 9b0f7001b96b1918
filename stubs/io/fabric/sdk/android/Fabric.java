package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric: logs each kit that it starts. */
public class Fabric {
    /**
     * Kits are only logged here; Fabric.with would start them.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
