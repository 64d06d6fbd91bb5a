/*
 * Stand-in for the obfuscated fragment manager: the activity's platform FragmentManager.
 */
package c.l.d;

import android.app.Activity;
import android.app.FragmentManager;

public class c0 {
    private final Activity activity;

    public c0(Activity activity) {
        this.activity = activity;
    }

    FragmentManager manager() {
        return activity.getFragmentManager();
    }
}
