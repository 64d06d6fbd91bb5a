/*
 * Stand-in for the obfuscated fragment-library activity. i_2.a.e is the activity's fragment
 * manager, which hands on to the platform FragmentManager when it is used; nothing here needs a
 * context at construction.
 */
package c.l.d;

import android.app.Activity;

public class p extends Activity {
    public final Controller i_2 = new Controller(new Host(new c0(this)));

    public static final class Controller {
        public final Host a;

        Controller(Host host) {
            a = host;
        }
    }

    public static final class Host {
        public final c0 e;

        Host(c0 fragmentManager) {
            e = fragmentManager;
        }
    }
}
