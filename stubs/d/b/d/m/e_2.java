/*
 * Stand-in for the obfuscated clock-text helper; hands on to DateUtils.formatElapsedTime.
 */
package d.b.d.m;

import android.text.format.DateUtils;

public final class e_2 {
    public static String c(int seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
