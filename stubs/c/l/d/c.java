/*
 * Stand-in for the obfuscated dialog-fragment base: k0 is whether the dialog can be cancelled,
 * l0 whether the fragment shows as a dialog. Hands on to the platform DialogFragment.
 */
package c.l.d;

import android.app.DialogFragment;
import android.os.Bundle;

public class c extends DialogFragment {
    public boolean k0 = true;
    public boolean l0 = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(l0);
        setCancelable(k0);
    }
}
