/*
 * Lazily builds one delegate per activity on the first request and hands back that same instance
 * on every later call.
 */
package software.telroza.android.eyekeeper.base;

import android.preference.PreferenceActivity;

import c.b.k.m;

/**
 * A PreferenceActivity with a delegate that reaches its action bar.
 */
public class AppCompatPreferenceActivity extends PreferenceActivity {
    private m delegate;

    public m getDelegate() {
        if (delegate == null) {
            delegate = new m(this);
        }
        return delegate;
    }
}
