/*
 * Covers the schedule settings and the supervisor's schedule rules in Robolectric. The settings
 * tests open the schedule preference screen and drive its time pickers and week-day list as a user
 * would, then check what storage, the summaries and AlarmManager hold. The rule tests call
 * isAlarmAllowed and nextScheduledTime with times built by Host.day. The defaults seen here are
 * work 8:00 to 17:00, lunch 12:00 to 13:00, and Monday to Friday.
 */
package software.telroza.android.eyekeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.telroza.android.eyekeeper.Host.*;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import software.telroza.android.eyekeeper.preferences.Properties;
import software.telroza.android.eyekeeper.preferences.TimePickerLunchActivity;
import software.telroza.android.eyekeeper.preferences.TimePickerWorkActivity;
import software.telroza.android.eyekeeper.preferences.WeekDaysPreference;
import software.telroza.android.eyekeeper.schedule.WeekDay;
import software.telroza.android.eyekeeper.storage.ScheduleStorage;
import software.telroza.android.eyekeeper.util.AlarmSupervisor;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private static PreferenceFragment schedule() {
        return openSettings(Properties.SchedulePreferenceFragment.class);
    }

    /** Sets the shown time picker to hour:minute and confirms it. */
    private static void pick(AlertDialog picker, int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) picker;
        // updateTime sets the fields; the positive click runs the same listener that a tap on OK
        // would.
        dialog.updateTime(hour, minute);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static TimePickerWorkActivity pickWorkingTime(int[] times) {
        TimePickerWorkActivity working = (TimePickerWorkActivity) schedule().findPreference("working_time");
        // onClick shows the start picker; confirming it leaves the stop picker in the same dialog
        // field, so the second pick reads working.dialog again.
        working.onClick();
        pick(working.dialog, times[0], times[1]);
        pick(working.dialog, times[2], times[3]);
        return working;
    }

    @Test
    public void workingHoursPickedAreSavedRescheduledAndSummarised() {
        TimePickerWorkActivity working = pickWorkingTime(new int[]{9, 30, 16, 45});
        assertArrayEquals(new int[]{9, 30, 16, 45}, new ScheduleStorage().getWorkingTime());
        // Summaries use the 12-hour form of the test locale.
        assertEquals("9:30 AM - 4:45 PM", working.getSummary().toString());
        assertEquals(4, alarmTimes().size());
    }

    @Test
    public void workingStopNotAfterStartIsRefused() {
        // Equal times, and a stop one minute before the start, are both refused.
        for (int[] times : new int[][]{{10, 0, 10, 0}, {10, 0, 9, 59}}) {
            pickWorkingTime(times);
            assertEquals(app().getString(R.string.incorrect_time), ShadowToast.getTextOfLatestToast());
            // A refusal keeps the stored defaults and schedules nothing.
            assertArrayEquals(new int[]{8, 0, 17, 0}, new ScheduleStorage().getWorkingTime());
        }
        assertTrue(alarmTimes().isEmpty());
    }

    @Test
    public void lunchHoursAreSavedWithoutOrderCheck() {
        TimePickerLunchActivity lunch = (TimePickerLunchActivity) schedule().findPreference("lunch_time");
        assertEquals("12:00 PM - 1:00 PM", lunch.getSummary().toString());
        lunch.onClick();
        pick(lunch.dialog, 13, 15);
        // Unlike working hours, a stop before the start is stored exactly as picked.
        pick(lunch.dialog, 12, 30);
        assertArrayEquals(new int[]{13, 15, 12, 30}, new ScheduleStorage().getLunchTime());
        assertArrayEquals(new int[]{8, 0, 17, 0}, new ScheduleStorage().getWorkingTime());
    }

    @Test
    public void weekDaysListLocaleOrderDefaultToWorkdaysAndConfirmingReschedules() {
        // Lunch off and work from 0:00 to 23:59 make every time on a chosen day allowed, so only
        // the days decide where alarms go.
        prefs().edit().putBoolean("schedule_enabled", true).putBoolean("use_lunch_time", false).commit();
        new ScheduleStorage().saveTime("1", new int[]{0, 0, 23, 59});
        PreferenceFragment fragment = schedule();
        WeekDaysPreference days = (WeekDaysPreference) fragment.findPreference("pref_week_days");
        // Entries follow the locale's week order, which starts with Sunday here.
        assertEquals("SU", days.getEntryValues()[0].toString());
        for (int i = 0; i < 7; i++) {
            assertEquals(WeekDay.valueOf(days.getEntryValues()[i].toString()).getDisplayName(), days.getEntries()[i]);
        }
        assertEquals("Mon, Tue, Wed, Thu, Fri", days.getSummary().toString());

        days.performClick(fragment.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) days.getDialog();
        idle(0);
        for (int i = 0; i < 7; i++) {
            // Clicking all seven items flips each one: Monday to Friday go off, Saturday and
            // Sunday go on.
            shadowOf(dialog).clickOnItem(i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the confirm handling and the rescheduling finish.
        idle(0);
        assertEquals(new HashSet<>(Arrays.asList("SA", "SU")), prefs().getStringSet("pref_week_days", null));
        assertEquals("Sat, Sun", days.getSummary().toString());
        assertEquals(4, alarmTimes().size());
        for (long time : alarmTimes()) {
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(time);
            assertTrue(weekDay(alarm) == WeekDay.SA || weekDay(alarm) == WeekDay.SU);
        }
    }

    @Test
    public void alarmsAreAllowedInsideWorkHoursOutsideLunchOnChosenDays() {
        Calendar tomorrow = day(1, 0, 0);
        prefs().edit().putBoolean("schedule_enabled", true)
                .putStringSet("pref_week_days", new HashSet<>(Arrays.asList(weekDay(tomorrow).name()))).commit();
        AlarmSupervisor supervisor = AlarmSupervisor.instance;
        // Hour and minute pairs on tomorrow, the only chosen day. The expected flags show both
        // ends of work allowed, and lunch excluding 12:01 to 13:00 but not 12:00.
        int[][] allowed = {{8, 0}, {7, 59}, {17, 0}, {17, 1}, {12, 0}, {12, 1}, {13, 0}, {13, 1}};
        boolean[] expected = {true, false, true, false, true, false, false, true};
        for (int i = 0; i < allowed.length; i++) {
            assertEquals(Arrays.toString(allowed[i]), expected[i], supervisor.isAlarmAllowed(day(1, allowed[i][0], allowed[i][1]).getTimeInMillis(), app()));
        }
        // The day after tomorrow is not a chosen day.
        assertFalse(supervisor.isAlarmAllowed(day(2, 10, 0).getTimeInMillis(), app()));
        // A time six seconds in the past is refused, whatever the schedule says.
        assertFalse(supervisor.isAlarmAllowed(System.currentTimeMillis() - 6000, app()));
        prefs().edit().putBoolean("use_lunch_time", false).commit();
        // With lunch off, 12:30 on a chosen day is allowed.
        assertTrue(supervisor.isAlarmAllowed(day(1, 12, 30).getTimeInMillis(), app()));
    }

    @Test
    public void nextScheduledTimeMovesTimesIntoSchedule() {
        prefs().edit().putBoolean("schedule_enabled", true).commit();
        AlarmSupervisor supervisor = AlarmSupervisor.instance;
        int toFriday = 1;
        // Finds the next Friday after today, so that a weekend follows it.
        while (day(toFriday, 0, 0).get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            toFriday++;
        }
        // Before work, the time moves to 8:00 plus PERIOD, which is 8:20.
        assertEquals(day(toFriday, 8, 20).getTimeInMillis(), supervisor.nextScheduledTime(day(toFriday, 6, 0).getTimeInMillis(), prefs()));
        // Inside lunch, it moves to the end of lunch plus PERIOD, which is 13:20.
        assertEquals(day(toFriday, 13, 20).getTimeInMillis(), supervisor.nextScheduledTime(day(toFriday, 12, 30).getTimeInMillis(), prefs()));
        // A time already inside the schedule comes back unchanged.
        assertEquals(day(toFriday, 10, 0).getTimeInMillis(), supervisor.nextScheduledTime(day(toFriday, 10, 0).getTimeInMillis(), prefs()));
        // After Friday's work, and also on Saturday, the time moves to Monday at 8:20, three days
        // after Friday.
        assertEquals(day(toFriday + 3, 8, 20).getTimeInMillis(), supervisor.nextScheduledTime(day(toFriday, 18, 0).getTimeInMillis(), prefs()));
        assertEquals(day(toFriday + 3, 8, 20).getTimeInMillis(), supervisor.nextScheduledTime(day(toFriday + 1, 10, 0).getTimeInMillis(), prefs()));
    }
}
