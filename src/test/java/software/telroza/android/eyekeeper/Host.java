/*
 * Collects what the Robolectric tests share: the application and its default preferences, the
 * alarms and notifications its shadowed services hold, the main looper's clock, direct alarm
 * delivery and building calendar times. Everything reads the current test's application, so
 * nothing here carries state between tests.
 */
package software.telroza.android.eyekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import software.telroza.android.eyekeeper.preferences.Properties;
import software.telroza.android.eyekeeper.schedule.WeekDay;
import software.telroza.android.eyekeeper.util.AlarmReceiver;

/** What the tests share: the running app, its preferences, alarms, notifications and clock. */
final class Host {
    /**
     * Spacing the tests expect between queued alarms: 20 minutes is 1200000 ms.
     */
    static final long PERIOD = 20 * 60 * 1000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Trigger times that AlarmManager holds, earliest first. */
    static List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // Sorted so that index 0 is the earliest; callers compare positions against PERIOD steps.
        times.sort(null);
        return times;
    }

    static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    static void idle(int seconds) {
        // Advances the main looper's clock and runs every task due by then; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work so the first countdown text is in place before a test reads it.
        idle(0);
        return main;
    }

    static String timerText(MainActivity main) {
        idle(0);
        return ((TextView) main.findViewById(R.id.timer_layout)).getText().toString();
    }

    static void deliverAlarm(long date, int id) {
        // Calls the receiver directly with the date and id extras, so no scheduled alarm has to
        // fire.
        new AlarmReceiver().onReceive(app(), new Intent("NOTIFICATION").putExtra("ALARM_DATE", date).putExtra("NOTIFICATION_ID", id));
    }

    /** Today plus the given days, at the given hour and minute, to the minute. */
    static Calendar day(int plusDays, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Adding to the day of the year rolls over months and years: December 31 plus 1 gives
        // January 1.
        calendar.add(Calendar.DAY_OF_YEAR, plusDays);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    static WeekDay weekDay(Calendar calendar) {
        for (WeekDay day : WeekDay.values()) {
            if (day.calendarDay == calendar.get(Calendar.DAY_OF_WEEK)) {
                return day;
            }
        }
        // Unreachable for a real Calendar, whose day of the week is always one of the seven.
        throw new AssertionError();
    }

    static PreferenceFragment openSettings(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT opens the preference activity straight on the given fragment, which
        // is then its first and only fragment.
        Intent intent = new Intent(app(), Properties.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        Properties properties = Robolectric.buildActivity(Properties.class, intent).setup().get();
        return (PreferenceFragment) properties.getFragmentManager().getFragments().get(0);
    }
}
