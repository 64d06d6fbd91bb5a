/*
 * Stand-in for the obfuscated support-library activity delegate: I() takes the activity's
 * platform action bar into i_2.
 */
package c.b.k;

import android.app.ActionBar;
import android.app.Activity;

public class m {
    public a i_2;
    private final Activity activity;

    public m(Activity activity) {
        this.activity = activity;
    }

    public void I() {
        ActionBar actionBar = activity.getActionBar();
        i_2 = actionBar == null ? null : new a(actionBar);
    }
}
