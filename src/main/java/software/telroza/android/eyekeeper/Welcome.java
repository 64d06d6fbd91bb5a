/*
 * Shows a welcome screen that reports whether this app's NLService notification listener is
 * enabled. It links to the system notification-listener settings and to the Greetings screen.
 * onCreate builds all three texts, while onResume redraws only the status line, so returning from
 * the settings page shows the new state. isListenerEnabled supplies the status for both.
 */
package software.telroza.android.eyekeeper;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import c.b.k.j;

import software.telroza.android.eyekeeper.util.NLService;

public class Welcome extends j {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        String start = getString(R.string.welcome_explanation);

        // The status words are wrapped in font tags so Html.fromHtml renders the enabled one green
        // and the disabled one red.
        String enabledColor = getString(R.string.welcome_status_enabled);
        StringBuilder s = new StringBuilder();
        s.append("<font color=green>");
        s.append(enabledColor);
        s.append("</font>");
        String enabled = s.toString();

        String disabledColor = getString(R.string.welcome_status_disabled);
        s = new StringBuilder();
        s.append("<font color=red>");
        s.append(disabledColor);
        s.append("</font>");
        String disabled = s.toString();

        final String grantText = getString(R.string.welcome_grant_permissions);
        String greetingsLink = getString(R.string.welcome_greetings);
        String greetingsExplanation = getString(R.string.welcome_greetings_explanations);



        // status of service
        boolean isConnected = isListenerEnabled();
        TextView textView = findViewById(R.id.welcome_explain);
        // The coloured status is appended right after the explanation text.
        String finalText = isConnected ? start + enabled : start + disabled;
        textView.setText(Html.fromHtml(finalText));

        ClickableSpan grantLink = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Opens the system page where the user can enable notification listeners, by its
                // action string.
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                                      .setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            };
        };

        // notification
        SpannableString grantSpannable = new SpannableString(grantText);

        // The whole grant text is the link. Example: a 20-character text gets a span from 0 to 20.
        int grantStart = 0;
        int grantEnd = grantStart + grantText.length();

        grantSpannable.setSpan(grantLink,grantStart,grantEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView grantTextView = findViewById(R.id.welcome_grant);
        grantTextView.setText(TextUtils.concat(grantSpannable));
        // Without LinkMovementMethod the span would be drawn but would not receive clicks.
        grantTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //greetings
        TextView greetingsTextView = findViewById(R.id.welcome_greet);
        // Only the trailing greetingsLink part is a link. Example: greetingsExplanation of 10
        // characters and greetingsLink of 5 give a span from 10 to 15.
        int greetingsStart = greetingsExplanation.length();
        int greetingsEnd = greetingsStart + greetingsLink.length();

        ClickableSpan greetings = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Opens the Greetings screen with the same flags used for the settings link.
                startActivity(new Intent(getApplicationContext(), Greetings.class)
                                      .setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            };
        };

        // Span offsets assume greetingsExplanation comes first in this text.
        SpannableString greetingsSpannable = new SpannableString(greetingsExplanation + greetingsLink);
        greetingsSpannable.setSpan(greetings,greetingsStart,greetingsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        greetingsTextView.setText(greetingsSpannable);
        greetingsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onResume(){
        // Only the status line is rebuilt here, so a permission granted in the settings page
        // appears on return.
        super.onResume();

        String start = getString(R.string.welcome_explanation);
        String enabledColor = getString(R.string.welcome_status_enabled);
        StringBuilder s = new StringBuilder();
        s.append("<font color=green>");
        s.append(enabledColor);
        s.append("</font>");
        String enabled = s.toString();
        String disabledColor = getString(R.string.welcome_status_disabled);
        s = new StringBuilder();
        s.append("<font color=red>");
        s.append(disabledColor);
        s.append("</font>");
        String disabled = s.toString();

        // status of service
        boolean isConnected = isListenerEnabled();
        TextView textView = findViewById(R.id.welcome_explain);
        String finalText = isConnected ? start + enabled : start + disabled;
        textView.setText(Html.fromHtml(finalText));
    }


    /**
     * The secure setting lists enabled listeners as flattened component names. The check is a
     * substring match on this app's NLService name, and a null setting means no listener is
     * enabled.
     */
    public final boolean isListenerEnabled(){
        final ComponentName cn = new ComponentName(getApplicationContext(), NLService.class);
        String flat = Settings.Secure.getString( getApplicationContext().getContentResolver(),
                                                 "enabled_notification_listeners" );
        return (flat!=null) && flat.contains(cn.flattenToString());
    }

}
