/*
 * Builds the alert from public fields that must be set before it is shown; OK has no listener and
 * only dismisses. A null message or details prints as "null", as string joining renders it.
 */
package software.telroza.android.eyekeeper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Shows a title, a message and its details in an alert dialog that a button closes.
 */
public class MessageDialog extends c.l.d.c {
    public String message;
    public String title;
    public String details;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message + "\n\n" + details)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
