/*
 * Exercises the alarm path in Robolectric: delivering an alarm to the receiver, the countdown
 * notification and its two actions, the listener broadcast that stops the countdown, the refresh
 * and parsing of the stored alarm list, and the error dialog shown when exact alarms are refused.
 * Each test starts from a fresh application and sets the preferences it relies on through the Host
 * helpers.
 */
package software.telroza.android.eyekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.telroza.android.eyekeeper.Host.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import c.f.e_2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import software.telroza.android.eyekeeper.dialog.MessageDialog;
import software.telroza.android.eyekeeper.util.AlarmSupervisor;
import software.telroza.android.eyekeeper.util.CancelNotification;
import software.telroza.android.eyekeeper.util.NLService;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * getNotification returns null when nothing is posted under the id, so reading the title then
     * throws.
     */
    private static String title(int id) {
        return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Posts the countdown notification with the given id and returns it. */
    private static Notification post(int id) {
        prefs().edit().putBoolean("application_enable", true).commit();
        // An alarm dated now is not stale, so the receiver posts under the given id.
        deliverAlarm(System.currentTimeMillis(), id);
        return notifications().getNotification(id);
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void alarmInsideSchedulePostsTickingNotificationAndStaleOnePostsNothing() {
        prefs().edit().putBoolean("application_enable", true).commit();
        // Ten seconds in the past counts as stale: nothing is posted, yet four alarms are still
        // held afterwards.
        deliverAlarm(System.currentTimeMillis() - 10_000, 1);
        assertEquals(0, notifications().size());
        assertEquals(4, alarmTimes().size());

        Notification notification = post(2);
        assertEquals("eye-saver-notification-id", notification.getChannelId());
        assertEquals(app().getString(R.string.notification_title), title(2));
        assertEquals(app().getString(R.string.notification_button_skip), notification.actions[0].title);
        assertEquals(app().getString(R.string.notification_button_show), notification.actions[1].title);
        assertEquals(DisplaySecondTimer.class.getName(), savedIntent(notification.fullScreenIntent).getComponent().getClassName());
        idle(2);
        // After two seconds the title is a clock in the twenties, so the title is rewritten as the
        // countdown runs.
        assertTrue(title(2).matches("00:2\\d"));
        assertEquals(4, alarmTimes().size());
    }

    @Test
    public void skipActionCancelsNotificationAndItsCountdown() {
        Notification notification = post(3);
        // Starts the skip action's target with the action's saved intent; it must remove the
        // notification and finish at once.
        CancelNotification cancel = Robolectric.buildActivity(CancelNotification.class, savedIntent(notification.actions[0].actionIntent)).setup().get();
        assertNull(notifications().getNotification(3));
        assertTrue(cancel.isFinishing());
        // Three more seconds with no repost shows the countdown stopped, not only the
        // notification.
        idle(3);
        assertNull(notifications().getNotification(3));
    }

    @Test
    public void showActionOpensMainAndCancelsNotification() {
        Notification notification = post(4);
        Robolectric.buildActivity(MainActivity.class, savedIntent(notification.actions[1].actionIntent)).setup();
        assertNull(notifications().getNotification(4));
        idle(3);
        assertNull(notifications().getNotification(4));
    }

    @Test
    public void removalReportedByListenerStopsCountdownUntilMainScreenIsDestroyed() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        post(5);
        // A removal event from the listener service, with no notification attached, must reach the
        // main screen's receiver.
        Robolectric.setupService(NLService.class).onNotificationRemoved(null);
        // idle(0) delivers the broadcast; the title read next must stay the same over three
        // seconds.
        idle(0);
        String stopped = title(5);
        idle(3);
        assertEquals(stopped, title(5));

        main.pause().stop().destroy();
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(receiver -> receiver.broadcastReceiver instanceof MainActivity.NotificationReceiver));
    }

    @Test
    public void refreshDropsPastAlarmsAndRefillsOnlyBelowTwo() {
        AlarmSupervisor supervisor = AlarmSupervisor.instance;
        long now = System.currentTimeMillis();
        // Alarms are stored as one flat JSON array of id and trigger-time pairs: here id 1 is a
        // second past, and ids 2 and 3 are one and two minutes ahead.
        prefs().edit().putBoolean("application_enable", true)
                .putString(":alarms", "[1," + (now - 1000) + ",2," + (now + 60_000) + ",3," + (now + 120_000) + "]").commit();
        supervisor.refreshAlarms(app());
        e_2 list = supervisor.loadAlarms(app());
        // The past pair is dropped; with two left, nothing is added.
        assertEquals(2, list.j());
        assertNull(list.e(1));

        prefs().edit().putString(":alarms", "[1," + (now - 1000) + ",2," + (now + 60_000) + "]").commit();
        supervisor.refreshAlarms(app());
        list = supervisor.loadAlarms(app());
        // Now only id 2 survives, one below two, so three alarms are added to make four.
        assertEquals(4, list.j());
        assertEquals(now + 60_000, supervisor.getNextAlarmTime(app()));
        // The added alarms follow the latest kept time in PERIOD steps: 60000 plus 1200000,
        // 2400000 and 3600000 ms after now. Only these three go to AlarmManager in this test.
        assertEquals(Arrays.asList(now + 60_000 + PERIOD, now + 60_000 + 2 * PERIOD, now + 60_000 + 3 * PERIOD), alarmTimes());
    }

    @Test
    public void loadAlarmsKeepsPairsReadBeforeParseError() {
        // The pair 7,100 parses; the value "x" for id 8 fails, and everything from there on is
        // dropped.
        prefs().edit().putString(":alarms", "[7,100,8,\"x\",9]").commit();
        e_2 list = AlarmSupervisor.instance.loadAlarms(app());
        assertEquals(1, list.j());
        assertEquals(100L, list.e(7));
    }

    @Implements(AlarmManager.class)
    public static class RefusingAlarmManager extends ShadowAlarmManager {
        @Implementation
        protected void setExactAndAllowWhileIdle(int type, long triggerAtMillis, PendingIntent operation) {
            throw new SecurityException("exact alarms refused");
        }
    }

    @Test
    @Config(shadows = RefusingAlarmManager.class)
    public void refusedAlarmShowsMessageDialogOverCurrentActivity() {
        DisplayInfoActivity current = Robolectric.buildActivity(DisplayInfoActivity.class).setup().get();
        // The refusal must appear as a MessageDialog tagged ALSECERROR on the activity passed in,
        // titled ERROR and quoting the exception message.
        AlarmSupervisor.instance.scheduleAlarm(current, System.currentTimeMillis() + PERIOD);
        idle(0);
        assertNotNull((MessageDialog) current.getFragmentManager().findFragmentByTag("ALSECERROR"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ERROR", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("exact alarms refused"));
    }
}
