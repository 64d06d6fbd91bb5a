/*
 * Stand-in for the obfuscated ads start and logger. Ads are not rebuilt: H() starts nothing.
 */
package c.w;

import android.content.Context;
import android.util.Log;

public final class v {
    public static void H(Context context, String appId) {
    }

    public static void o3(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
