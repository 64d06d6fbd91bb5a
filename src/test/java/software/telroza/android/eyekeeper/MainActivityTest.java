/*
 * Drives the main screen in Robolectric from the first start through its buttons: seeding defaults
 * and the welcome screen, the on-off switch, mute, schedule mode and the interstitial counter.
 * Each test checks both the screen text and the alarms left in AlarmManager through the Host
 * helpers.
 */
package software.telroza.android.eyekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.telroza.android.eyekeeper.Host.*;

import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import software.telroza.android.eyekeeper.schedule.WeekDay;
import software.telroza.android.eyekeeper.storage.ScheduleStorage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartSeedsDefaultsOpensWelcomeAndCountsDownToFourAlarms() throws Exception {
        long now = System.currentTimeMillis();
        MainActivity main = startMain();

        assertEquals(52, prefs().getInt("app_version", 0));
        assertTrue(prefs().getBoolean("application_enable", false));
        assertEquals(Welcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<Long> times = alarmTimes();
        assertEquals(4, times.size());
        // The first alarm lands one PERIOD after start, within five seconds to allow for setup
        // time.
        assertEquals(now + PERIOD, times.get(0), 5000);
        JSONArray stored = new JSONArray(prefs().getString(":alarms", ""));
        List<Long> storedTimes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertEquals(times.get(0) + i * PERIOD, (long) times.get(i));
            // Stored pairs are id then time, so the times sit at odd indexes 1, 3, 5 and 7.
            storedTimes.add(stored.getLong(2 * i + 1));
        }
        storedTimes.sort(null);
        // Sorting both lists shows the stored times are exactly the scheduled ones, in whatever
        // order they were stored.
        assertEquals(times, storedTimes);
        idle(2);
        // Two seconds in, the first countdown from 20:00 reads 19:5x.
        assertTrue(timerText(main).matches("19:5\\d"));
        assertEquals(main.getString(R.string.schremain_view_off), ((TextView) main.findViewById(R.id.schRemain_1)).getText().toString());

        // A second start, with the version already stored, opens no welcome screen.
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }

    @Test
    public void switchingOffCancelsEveryAlarmAndOnAgainCountsDown() {
        MainActivity main = startMain();
        // The first click switches the app off, which must clear every scheduled alarm.
        main.findViewById(R.id.startBtn).performClick();
        assertTrue(alarmTimes().isEmpty());
        assertEquals(main.getString(R.string.timer_off_state), timerText(main));

        main.findViewById(R.id.startBtn).performClick();
        assertEquals(4, alarmTimes().size());
        idle(1);
        // Any mm:ss text means the countdown is running again.
        assertTrue(timerText(main).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void muteStoresSoundStateAndMutedAlarmPlaysNothing() {
        int[] players = {0};
        // Counts MediaPlayer instances as they are created, so a muted alarm must create none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        MainActivity main = startMain();

        main.findViewById(R.id.muteBtn).performClick();
        assertFalse(prefs().getBoolean("sound_enable", true));
        assertEquals(main.getString(R.string.toast_sound_muted), ShadowToast.getTextOfLatestToast());
        deliverAlarm(System.currentTimeMillis(), 1);
        assertEquals(0, players[0]);

        main.findViewById(R.id.muteBtn).performClick();
        assertTrue(prefs().getBoolean("sound_enable", false));
        assertEquals(main.getString(R.string.toast_sound_on), ShadowToast.getTextOfLatestToast());
        deliverAlarm(System.currentTimeMillis(), 2);
        assertTrue(players[0] > 0);
    }

    @Test
    public void scheduleModeQueuesOnlyInsideScheduleAndShowsNextPeriod() throws Exception {
        Calendar today = day(0, 12, 0);
        Calendar tomorrow = day(1, 8, 0);
        Set<String> otherDays = new HashSet<>();
        // The chosen days are all except today, so no alarm may fall today and tomorrow is the
        // first chosen day.
        for (WeekDay day : EnumSet.complementOf(EnumSet.of(weekDay(today)))) {
            otherDays.add(day.name());
        }
        prefs().edit().putStringSet("pref_week_days", otherDays).commit();
        MainActivity main = startMain();
        File cached = new File(main.getCacheDir(), "cached");
        // A file in the cache directory lets the test see that turning schedule mode on clears the
        // cache.
        assertTrue(cached.createNewFile());

        main.findViewById(R.id.schMgmt).performClick();
        assertTrue(prefs().getBoolean("schedule_enabled", false));
        assertFalse(cached.exists());
        List<Long> times = alarmTimes();
        assertEquals(4, times.size());
        for (long time : times) {
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(time);
            assertTrue(otherDays.contains(weekDay(alarm).name()));
            int minute = alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE);
            // The default work hours of 8:00 to 17:00 are minutes 480 to 1020, both ends allowed.
            assertTrue(minute >= 8 * 60 && minute <= 17 * 60);
        }
        String shown = timerText(main);
        // With today excluded, the next period starts tomorrow at 8:00 and is shown with
        // tomorrow's short day name.
        assertTrue(shown, shown.contains(weekDay(tomorrow).getDisplayName() + " - 8:00"));
        assertEquals(main.getString(R.string.schremain_view_on), ((TextView) main.findViewById(R.id.schRemain_1)).getText().toString());

        otherDays.add(weekDay(today).name());
        prefs().edit().putStringSet("pref_week_days", otherDays).putBoolean("use_lunch_time", false).commit();
        // Work all day on every day with lunch off: every time now falls inside the schedule.
        new ScheduleStorage().saveTime("1", new int[]{0, 0, 23, 59});
        main.findViewById(R.id.schMgmt).performClick();
        // Two clicks turn schedule mode off and on again, which reschedules with the new hours.
        main.findViewById(R.id.schMgmt).performClick();
        // Inside the schedule, the first alarm is again one PERIOD ahead.
        assertEquals(System.currentTimeMillis() + PERIOD, alarmTimes().get(0), 5000);
        idle(1);
        assertTrue(timerText(main).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void interstitialShowsOnSixthResumeAndCountStartsAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup counts as the first resume; this loop adds resumes two to five.
        for (int resume = 2; resume <= 5; resume++) {
            controller.pause().resume();
        }
        assertEquals(0, prefs().getInt("main_ads_count", -1));
        // Keeps the object reached through interstitialAd after five resumes, to compare after the
        // next one.
        Object loadedAd = controller.get().interstitialAd.a.e;
        controller.pause().resume();
        // The sixth resume replaces that object, and the stored counter goes from 0 to 5.
        assertNotSame(loadedAd, controller.get().interstitialAd.a.e);
        assertEquals(5, prefs().getInt("main_ads_count", -1));
    }
}
