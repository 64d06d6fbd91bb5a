/*
 * Stand-in for the obfuscated fragment transaction; hands on to the platform FragmentTransaction.
 */
package c.l.d;

import android.app.Fragment;
import android.app.FragmentTransaction;

public class a {
    private final FragmentTransaction transaction;

    public a(c0 fragmentManager) {
        transaction = fragmentManager.manager().beginTransaction();
    }

    /** Operation 1 adds the fragment; it is the only one called. */
    public void c(int containerViewId, Fragment fragment, String tag, int operation) {
        if (operation == 1) {
            transaction.add(containerViewId, fragment, tag);
        }
    }

    public int e(boolean allowStateLoss) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
