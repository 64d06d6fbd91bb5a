/*
 * Robolectric tests that drive the app's screens end to end: a main-screen button is clicked and
 * the intent it starts is fed into a freshly built activity. The settings screens are checked for
 * their headers, up navigation and preference summaries. The break screen's countdown is advanced,
 * and the welcome screen's listener status and links are exercised. startMain, openSettings, prefs
 * and idle come from the static import of Host.
 */
package software.telroza.android.eyekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.telroza.android.eyekeeper.Host.*;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import software.telroza.android.eyekeeper.preferences.Properties;
import software.telroza.android.eyekeeper.util.NLService;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Flattens the view's CharSequence, spans included, so assertions compare plain strings.
     */
    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void clickLink(TextView view) {
        // The cast throws ClassCastException if the text is not Spanned, so the view must hold
        // text with links.
        Spanned spanned = (Spanned) view.getText();
        // Only the first ClickableSpan is clicked; a view with no links fails here with
        // ArrayIndexOutOfBoundsException.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Clicks a button of the main screen and returns the intent that it starts. */
    private static Intent clickOnMain(int button) {
        MainActivity main = startMain();
        // Pops whatever startMain already queued, so the intent returned below is the one the
        // click starts.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(button).performClick();
        // Null if the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void infoButtonOpensInfoScreenWithPassedText() {
        // The intent from the info button becomes the new activity's intent, and info_text must
        // then hold exactly info_title_string.
        DisplayInfoActivity info = Robolectric.buildActivity(DisplayInfoActivity.class, clickOnMain(R.id.infoBtn)).setup().get();
        assertEquals(info.getString(R.string.info_title_string), text(info.findViewById(R.id.info_text)));
    }

    @Test
    public void settingsShowThreeHeadersWithSummariesAndGoUp() {
        Properties properties = Robolectric.buildActivity(Properties.class, clickOnMain(R.id.settingsBtn)).setup().get();
        // Exactly three headers are expected with Schedule at index 1, so reordering or adding
        // headers breaks these checks.
        assertEquals(3, properties.getListAdapter().getCount());
        assertEquals("Schedule", ((PreferenceActivity.Header) properties.getListAdapter().getItem(1)).getTitle(properties.getResources()));
        // Bitwise test, so the up arrow must be enabled whatever other display options are also
        // set.
        assertTrue((properties.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Pressing home must finish the activity, and the parent intent must name MainActivity as
        // the screen that up returns to.
        shadowOf(properties).clickMenuItem(android.R.id.home);
        assertTrue(properties.isFinishing());
        assertEquals(MainActivity.class.getName(), properties.getParentActivityIntent().getComponent().getClassName());

        // The summaries below are read from freshly opened fragments, so they assume this test has
        // not yet written these keys.
        PreferenceFragment timer = openSettings(Properties.TimerSettingsPreferenceFragment.class);
        assertEquals("20 minutes", timer.findPreference("timer_period").getSummary());
        assertEquals("30 seconds", timer.findPreference("timer_duration").getSummary());
        PreferenceFragment schedule = openSettings(Properties.SchedulePreferenceFragment.class);
        assertEquals("Mon, Tue, Wed, Thu, Fri", schedule.findPreference("pref_week_days").getSummary());
        assertEquals("8:00 AM - 5:00 PM", schedule.findPreference("working_time").getSummary());
        // The lunch-time preference's summary is expected to be the literal text true.
        assertEquals("true", schedule.findPreference("use_lunch_time").getSummary());
        // commit() writes synchronously, so the notification fragment opened next builds its
        // ringtone summary from this stored value, which must read as the silent label.
        prefs().edit().putString("notifications_ringtone", "").commit();
        PreferenceFragment notification = openSettings(Properties.NotificationPreferenceFragment.class);
        assertEquals(properties.getString(R.string.pref_ringtone_silent), notification.findPreference("notifications_ringtone").getSummary());
    }

    @Test
    public void breakScreenCountsDownAndFinishes() {
        // Built with no intent, so the countdown starts from the screen's own length, 30 seconds
        // by the regex.
        DisplaySecondTimer breakScreen = Robolectric.buildActivity(DisplaySecondTimer.class).setup().get();
        TextView timer = breakScreen.findViewById(R.id.second_timer);
        // One second of slack, 00:30 or 00:29, lets the check pass whether or not the first tick
        // has already shown.
        assertTrue(text(timer).matches("00:(30|29)"));
        idle(10);
        assertTrue(text(timer).matches("00:(20|19)"));
        assertFalse(breakScreen.isFinishing());
        // 10 + 21 = 31 seconds have now passed, beyond the 30-second length, so the activity must
        // be finishing.
        idle(21);
        assertTrue(breakScreen.isFinishing());
    }

    @Test
    public void welcomeShowsListenerStatusAndLinks() {
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = controller.get();
        TextView status = welcome.findViewById(R.id.welcome_explain);
        assertTrue(text(status).endsWith(welcome.getString(R.string.welcome_status_disabled)));

        // Registering the flattened NLService component in this secure setting makes the listener
        // count as enabled; the pause and resume then expect the status text to be refreshed on
        // resume.
        Settings.Secure.putString(welcome.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(welcome, NLService.class).flattenToString());
        controller.pause().resume();
        assertTrue(text(status).endsWith(welcome.getString(R.string.welcome_status_enabled)));

        clickLink(welcome.findViewById(R.id.welcome_grant));
        // The grant link is checked only by the action string of the intent it starts.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(welcome).getNextStartedActivity().getAction());
        clickLink(welcome.findViewById(R.id.welcome_greet));
        Intent greetings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Greetings.class.getName(), greetings.getComponent().getClassName());
        // Greetings is built with that intent only to check that setup does not throw; nothing
        // about its content is asserted.
        Robolectric.buildActivity(Greetings.class, greetings).setup();
    }
}
