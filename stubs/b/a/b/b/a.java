/*
 * Stand-in for an obfuscated support-library helper (text appearance, HTML text, parent-activity
 * intent). It hands each call on to the Android platform.
 */
package b.a.b.b;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public final class a {
    public static void C0(TextView textView, int style) {
        textView.setTextAppearance(style);
    }

    public static Spanned C(String html, int flags) {
        return Html.fromHtml(html, flags);
    }

    public static Intent P(Activity activity) {
        return activity.getParentActivityIntent();
    }
}
