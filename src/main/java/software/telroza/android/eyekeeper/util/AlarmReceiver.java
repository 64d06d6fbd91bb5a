/*
 * Handles each alarm broadcast. It first checks whether the alarm time is recent and falls inside
 * the configured working schedule. If it does, it plays the notification sound, builds a
 * notification with skip and show actions, and starts a one-second countdown that refreshes that
 * notification. Settings come from SharedPreferences, and working and lunch hours come from
 * ScheduleStorage. Whether or not anything is shown, control always ends in
 * AlarmSupervisor.refreshAlarms, which keeps the stored queue of future alarms filled.
 */
package software.telroza.android.eyekeeper.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import c.i.d.e_2;
import c.i.d.f;
import c.i.d.i;
import c.r.a;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import software.telroza.android.eyekeeper.DisplaySecondTimer;
import software.telroza.android.eyekeeper.MainActivity;
import software.telroza.android.eyekeeper.R;
import software.telroza.android.eyekeeper.schedule.WeekDay;
import software.telroza.android.eyekeeper.storage.ScheduleStorage;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Static so that CancelNotification.onCreate can cancel the running countdown. Each allowed
	 * alarm replaces this reference with its own new timer.
	 */
	public static CountDownTimer countDownTimer;
	/**
	 * Set at the start of onReceive. playNotificationSound reads it, so that method must not run
	 * before onReceive has stored a context.
	 */
	public Context context = null;

	// This is the entry point for timer events

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "+++++++++++++++++++++++++++++++++Catch notification  ");

		// The context is stored before anything else because playNotificationSound, which is also
		// called later from the timer's onFinish, depends on this field.
		this.context = context;
		SharedPreferences prefs = a.a(context);

		// The preference holds seconds as a string. The default "30" becomes 30 × 1000 = 30000 ms,
		// which is used both as the countdown length and in the builder.
		final long timerDuration =
				1000 * Long.parseLong(prefs.getString("timer_duration", "30"));

		// Records that an alarm broadcast has arrived. This happens even when the checks below
		// later reject the alarm.
		prefs.edit().putBoolean("notification_state",true).apply();

		final Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		final Intent displayIntent = new Intent(context, DisplaySecondTimer.class);
		displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Both extras default to 0 when absent. An ALARM_DATE of 0 is far in the past, so it fails
		// the staleness test below and no notification is shown.
		final int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
		final long alarmDate = intent.getLongExtra("ALARM_DATE", 0);

		mainIntent.putExtra("ALARM_DATE", alarmDate);
		displayIntent.putExtra("ALARM_DATE", alarmDate);

		mainIntent.putExtra("NOTIFICATION_ID", notificationId);
		displayIntent.putExtra("NOTIFICATION_ID", notificationId);

		boolean allowed = true;
		// Alarms delivered more than 5000 ms after their scheduled time are treated as stale and
		// suppressed. The same 5-second grace is used in AlarmSupervisor.isAlarmAllowed.
		if (alarmDate < System.currentTimeMillis() - 5000) {
			allowed = false;
		} else {
			// When the schedule is disabled, allowed keeps its initial true value, so any
			// non-stale alarm is shown.
			boolean scheduleEnabled = prefs.getBoolean("schedule_enabled", false);
			if (scheduleEnabled) {
				Set<String> scheduleDays = prefs.getStringSet("pref_week_days", null);
				// A missing or empty day set falls back to Monday through Friday, matching the
				// fallback used in AlarmSupervisor.
				if (scheduleDays == null || scheduleDays.size() == 0) {
					scheduleDays = new HashSet<>();
					scheduleDays.add("MO");
					scheduleDays.add("TU");
					scheduleDays.add("WE");
					scheduleDays.add("TH");
					scheduleDays.add("FR");
				}
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(alarmDate);
				int alarmDay = cal.get(Calendar.DAY_OF_WEEK);
				// Reset to false so that if no WeekDay's calendarDay matches the alarm's day of
				// week, the alarm stays suppressed.
				allowed = false;
				for (int i = 0; i < 7; i++) {
					if (WeekDay.values()[i].calendarDay == alarmDay) {
						if (!scheduleDays.contains(WeekDay.values()[i].name())) {
							allowed = false;
						} else {
							boolean useLunchTimer = prefs.getBoolean("use_lunch_time", true);
							ScheduleStorage scheduleStorage = new ScheduleStorage();
							int[] hours_min = scheduleStorage.getWorkingTime();
							int[] hours_min_lunch = scheduleStorage.getLunchTime();
							if (useLunchTimer) {
								int min = cal.get(Calendar.MINUTE);
								int hr = cal.get(Calendar.HOUR_OF_DAY);

								// Times are reduced to minutes since midnight, for example 8:30
								// becomes 8 × 60 + 30 = 510, so plain integer comparisons work.
								int work_day_start = hours_min[0] * 60 + hours_min[1];
								int work_day_stop = hours_min[2] * 60 + hours_min[3];
								int lunch_start = hours_min_lunch[0] * 60 + hours_min_lunch[1];
								int lunch_stop = hours_min_lunch[2] * 60 + hours_min_lunch[3];

								int alarm_time_of_day = hr * 60 + min;
								// The working bounds are inclusive, and lunch excludes the
								// half-open range (lunch_start, lunch_stop]. With lunch 12:00 to
								// 13:00 (720 to 780), 12:00 is allowed, while 12:01 through 13:00
								// are rejected and 13:01 is allowed again.
								if (work_day_start <= alarm_time_of_day && alarm_time_of_day <= work_day_stop &&
										(alarm_time_of_day <= lunch_start || alarm_time_of_day > lunch_stop)) {
									allowed = true;
								} else {
									allowed = false;
								}
							} else {
								int min = cal.get(Calendar.MINUTE);
								int hr = cal.get(Calendar.HOUR_OF_DAY);

								int work_day_start = hours_min[0] * 60 + hours_min[1];
								int work_day_stop = hours_min[2] * 60 + hours_min[3];
								int alarm_time_of_day = hr * 60 + min;
								if (work_day_start <= alarm_time_of_day && alarm_time_of_day <= work_day_stop) {
									allowed = true;
								} else {
									allowed = false;
								}
							}
						}
					}
				}
			}
		}

		if (allowed) {
			playNotificationSound();
			// The same cancel intent serves the skip action, builder.g and the delete intent, so
			// skipping or dismissing the notification both lead to CancelNotification.
			final PendingIntent cancelPendingIntent = CancelNotification.createCancelIntent(notificationId, context);
			// Both activity intents use notificationId as the request code, and
			// FLAG_UPDATE_CURRENT replaces the extras of any earlier intent with that code.
			final PendingIntent showPendingIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			final PendingIntent displayPendingIntent = PendingIntent.getActivity(context, notificationId, displayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			final f builder = new f(context, "eye-saver-notification-id");
			builder.v.icon = R.drawable.ic_notifications_black_24dp;
			builder.c(this.context.getString(R.string.notification_title));
			builder.f = f.b(this.context.getString(R.string.notification_text));
			builder.i = Notification.PRIORITY_HIGH;
			builder.l = Notification.CATEGORY_REMINDER;
			builder.d(Notification.FLAG_AUTO_CANCEL, true);
			builder.g = cancelPendingIntent;
			builder.s = timerDuration;
			builder.v.deleteIntent = cancelPendingIntent;
			builder.b_4.add(new e_2(R.drawable.pause_1, this.context.getString(R.string.notification_button_skip), cancelPendingIntent));
			builder.b_4.add(new e_2(R.drawable.play_1, context.getString(R.string.notification_button_show), showPendingIntent));
			builder.h_2 = displayPendingIntent;
			builder.d(Notification.FLAG_HIGH_PRIORITY, true);

			final i notificationManager = new i(context);
			notificationManager.b(notificationId, builder.a());

			// Ticks every 1000 ms for timerDuration. Each tick pushes the remaining time into the
			// builder and hands a rebuilt notification to the manager under the same
			// notificationId.
			countDownTimer = new CountDownTimer(timerDuration, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The remaining milliseconds are turned into whole seconds before formatting.
					// For example, 29400 becomes 29.
					String formattedTime = d.b.d.m.e_2.c((int) millisUntilFinished / 1000);
					builder.c(formattedTime);
					builder.s = 1030L;
					notificationManager.b(notificationId, builder.a());
				}

				@Override
				public void onFinish() {
					// The sound plays a second time when the countdown runs out, marking the end
					// of the period.
					playNotificationSound();
				}
			}.start();
		}
		// Runs for suppressed alarms too, so stale or out-of-schedule deliveries still trigger
		// removal of past alarms and a top-up of future ones.
		AlarmSupervisor.instance.refreshAlarms(context);

	}

	/**
	 * Plays the ringtone stored in preferences, falling back to the system notification sound
	 * setting. Nothing plays when sound_enable is false. Any exception, including a null Ringtone
	 * from RingtoneManager, is printed and swallowed.
	 */
	public final void playNotificationSound() {
		SharedPreferences prefs = a.a(context);
		boolean soundEnable = prefs.getBoolean("sound_enable", true);
		if (soundEnable) {
			try {
				String ringtone = prefs.getString("notifications_ringtone", "content://settings/system/notification_sound");
				Uri ringtoneUri = Uri.parse(ringtone);
				Ringtone r = RingtoneManager.getRingtone(context, ringtoneUri);
				r.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
