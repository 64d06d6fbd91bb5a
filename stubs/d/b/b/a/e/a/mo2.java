/*
 * Stand-in for the interstitial's ad manager: e is null until a request is loaded.
 */
package d.b.b.a.e.a;

import android.os.RemoteException;

public class mo2 {
    public Ad e;

    public static class Ad {
        public boolean loaded = true;

        public boolean A0() throws RemoteException {
            return loaded;
        }
    }
}
