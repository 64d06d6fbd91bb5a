/*
 * Stand-in for the obfuscated notification action: icon, title and the intent it fires.
 */
package c.i.d;

import android.app.PendingIntent;

public class e_2 {
    final int icon;
    final CharSequence title;
    final PendingIntent intent;

    public e_2(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}
