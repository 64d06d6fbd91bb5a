/*
 * Stand-in for the interstitial ad. Ads are not rebuilt: loading a request makes it count as
 * loaded; e() shows nothing, marks it not loaded and tells the listener that it closed.
 */
package d.b.b.a.a;

import android.content.Context;

import d.b.b.a.e.a.mo2;

public class k {
    public final mo2 a = new mo2();
    private c_2 listener;

    public k(Context context) {
    }

    public void c(String adUnitId) {
    }

    public void a(e_2 request) {
        a.e = new mo2.Ad();
    }

    public void b(c_2 listener) {
        this.listener = listener;
    }

    public void e() {
        if (a.e != null && a.e.loaded) {
            a.e.loaded = false;
            if (listener != null) {
                listener.e();
            }
        }
    }
}
