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

/**
 * Onboarding screen. It shows whether the notification listener is enabled and links to the
 * listener settings and the greetings screen.
 */
public class Welcome extends j {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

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

        final String message_3 = getString(R.string.welcome_grant_permissions);
        String message_4 = getString(R.string.welcome_greetings);
        String message_5 = getString(R.string.welcome_greetings_explanations);



        // status of service
        boolean isConnected = isListenerEnabled();
        // The status is appended as red or green HTML after the explanation text.
        TextView textView = (TextView) findViewById(R.id.welcome_explain);
        String finalText = isConnected ? start + enabled : start + disabled;
        textView.setText(Html.fromHtml(finalText));

        ClickableSpan cls = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Opens the system screen where the user grants notification-listener access.
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                                      .setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            };
        };

        // notification
        SpannableString spn1 = new SpannableString(message_3);

        int start_3 = 0;
        int end_3 = start_3 + message_3.length();

        // The whole permission text is one clickable span.
        spn1.setSpan(cls,start_3,end_3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = (TextView) this.findViewById(R.id.welcome_grant);
        tv.setText(TextUtils.concat(spn1));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        //greetings
        TextView greetingsTextView = (TextView) this.findViewById(R.id.welcome_greet);
        // Only the trailing message_4 part is a link. Example: message_5 of 10 characters and
        // message_4 of 5 give a span from 10 to 15.
        int start_5 = message_5.length();
        int end_5 = start_5 + message_4.length();

        ClickableSpan greetings = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Greetings.class)
                                      .setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
                                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            };
        };

        // Span offsets assume message_5 comes first in this text.
        SpannableString greetingsSpannable = new SpannableString(message_5 + message_4);
        greetingsSpannable.setSpan(greetings,start_5,end_5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        greetingsTextView.setText(greetingsSpannable);
        greetingsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Recomputes the status so returning from the settings screen shows the new state.
     */
    @Override
    public void onResume(){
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
        TextView textView = (TextView) findViewById(R.id.welcome_explain);
        String finalText = isConnected ? start + enabled : start + disabled;
        textView.setText(Html.fromHtml(finalText));
    }


    /**
     * True only if this app's NLService appears in the secure setting, which lists enabled
     * listeners as flattened component names. If the setting is unset, the result is false.
     */
    public final boolean isListenerEnabled(){
        final ComponentName cn = new ComponentName(getApplicationContext(), NLService.class);
        String flat = Settings.Secure.getString( getApplicationContext().getContentResolver(),
                                                 "enabled_notification_listeners" );
        final boolean enabled = (flat!=null) && flat.contains(cn.flattenToString());
        return enabled;
    }

}
