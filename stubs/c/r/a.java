/*
 * Stand-in for the obfuscated preference-library helper; hands on to the default shared
 * preferences.
 */
package c.r;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class a {
    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
