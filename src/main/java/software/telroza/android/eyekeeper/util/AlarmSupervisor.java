/*
 * Keeps a small queue of upcoming reminder alarms in the system AlarmManager and mirrors it in
 * preferences as a JSON array of key/date pairs. refreshAlarms is the central step: it cancels
 * alarms whose time has passed, then either tops up the queue from the latest remaining alarm or
 * rebuilds it from now through rescheduleAll. Candidate times advance by the timer period and are
 * moved by nextScheduledTime and nextDayAlarmTime whenever isAlarmAllowed rejects them because of
 * the working days, working hours or lunch break. scheduleAlarm and cancelAlarm keep the platform
 * alarms and the stored list in step, and every caller reaches them through the shared static
 * instance.
 */
package software.telroza.android.eyekeeper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import c.b.k.j;
import c.f.d_2;
import c.f.e_2;
import c.l.d.c0;
import c.l.d.p;
import c.r.a;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

import software.telroza.android.eyekeeper.DisplaySecondTimer;
import software.telroza.android.eyekeeper.dialog.MessageDialog;
import software.telroza.android.eyekeeper.schedule.WeekDay;
import software.telroza.android.eyekeeper.storage.ScheduleStorage;

public final class AlarmSupervisor extends j {
    /**
     * The single shared instance through which AlarmReceiver, CancelNotification and this class's
     * own methods reach the scheduling logic.
     */
    public static AlarmSupervisor instance = new AlarmSupervisor();

    /**
     * Moves a rejected alarm time to the next moment the schedule permits. With the schedule
     * disabled, the time is returned unchanged. On a non-working day, or after working hours, it
     * moves to a later working day. Before working hours, it moves to work start plus one timer
     * period on the same day. Inside lunch with lunch enabled, it moves to lunch end plus one
     * period. Returns 0 if no WeekDay matches the calendar day.
     */
    public final long nextScheduledTime(long alarmDate, SharedPreferences prefs) {
        boolean scheduleEnabled = prefs.getBoolean("schedule_enabled",false);
        if (scheduleEnabled) {
            boolean useLunchTimer = prefs.getBoolean("use_lunch_time", true);
            ScheduleStorage scheduleStorage = new ScheduleStorage();
            int[] hours_min = scheduleStorage.getWorkingTime();
            int[] hours_min_lunch = scheduleStorage.getLunchTime();

            Set<String> scheduleDays = prefs.getStringSet("pref_week_days", null);
            if (scheduleDays == null || scheduleDays.size() == 0){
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
            for (int i = 0; i < 7; i++) {
                if (WeekDay.values()[i].calendarDay == alarmDay) {
                    String dayName = WeekDay.values()[i].name();
                    if (!scheduleDays.contains(dayName)) {
                        return nextDayAlarmTime(dayName, alarmDate, hours_min, scheduleDays);
                    } else {
                        int min = cal.get(Calendar.MINUTE);
                        int hr = cal.get(Calendar.HOUR_OF_DAY);

                        int work_day_start = hours_min[0] * 60 + hours_min[1];
                        int work_day_stop = hours_min[2] * 60 + hours_min[3];

                        int alarm_time_of_day = hr * 60 + min;
                        // Example with work 8:00 to 17:00 (480 to 1020) and a 20-minute period: a
                        // candidate at 17:10 (1030) jumps to a later day at 8:20, and one at 7:00
                        // (420) becomes 8:20 the same day.
                        if(alarm_time_of_day > work_day_stop){
                            alarmDate = nextDayAlarmTime(dayName,alarmDate,hours_min,scheduleDays);
                        }else if(alarm_time_of_day < work_day_start){
                            cal.set(Calendar.HOUR_OF_DAY,hours_min[0]);
                            // Calendar is lenient, so a minute value past 59 rolls into the
                            // following hours. For example, 8:00 plus a 90-minute period becomes
                            // 9:30.
                            cal.set(Calendar.MINUTE,hours_min[1]+(int)getTimerPeriodMillis()/1000/60);
                            alarmDate = cal.getTimeInMillis();
                        }else if(work_day_start <= alarm_time_of_day && alarm_time_of_day <= work_day_stop){
                            int lunch_start = hours_min_lunch[0] * 60 + hours_min_lunch[1];
                            int lunch_stop = hours_min_lunch[2] * 60 + hours_min_lunch[3];
                            // Uses the same (lunch_start, lunch_stop] range that isAlarmAllowed
                            // rejects. With lunch 12:00 to 13:00 and a 20-minute period, an alarm
                            // at 12:30 moves to 13:20.
                            if (useLunchTimer && alarm_time_of_day > lunch_start && alarm_time_of_day <= lunch_stop){
                                cal.set(Calendar.HOUR_OF_DAY,hours_min_lunch[2]);
                                cal.set(Calendar.MINUTE,hours_min_lunch[3]+(int)getTimerPeriodMillis()/1000/60);
                                alarmDate = cal.getTimeInMillis();
                            }
                        }
                        return alarmDate;
                    }
                }
            }
            alarmDate = 0;
        }
        return alarmDate;
    }

    public final void scheduleAlarm(final Context context, final long date) {
        // A random int used both as the PendingIntent request code and as the stored key.
        // cancelAlarm rebuilds the matching PendingIntent from it.
        int hashAlarmKey = UUID.randomUUID().hashCode();

        Log.d("ALARM", "Scheduling alarm " + hashAlarmKey + "context = " + context);

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Android O the alarm is a broadcast to AlarmReceiver with action
                    // NOTIFICATION, fired exactly even in idle mode. cancelAlarm must rebuild the
                    // same component and action for its PendingIntent to match this one.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        Intent intent = new Intent(context, AlarmReceiver.class);
                        intent.setAction("NOTIFICATION");
                        intent.putExtra("ALARM_DATE", date);
                        intent.putExtra("NOTIFICATION_ID", hashAlarmKey);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hashAlarmKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date, pendingIntent);
                        Log.d("Alarm supervisor", "Pending intent equation " + pendingIntent.toString());
                    }else {
                        /**
                         * Create an intent for the alarm manager and pass ALARM_DATE
                         */
                        final Intent intent = new Intent(context, DisplaySecondTimer.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ALARM_DATE", date);


                        /**
                         * Create a pending intent to be used inside the alarm manager
                         */
                        final PendingIntent sender = PendingIntent.getActivity(context, hashAlarmKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                        /**
                         * Give alarmManager a new alarm!
                         */
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date, sender), sender);
                    }
                    Log.d("ALARM WAS SET!","+++++++++++++++++++++++++++++++++++++++++++++ " + new Date(date));
                } else {
                    // Before Lollipop only a plain wake-up alarm is set, and the intent to
                    // DisplaySecondTimer carries no ALARM_DATE extra.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, hashAlarmKey, new Intent(context, DisplaySecondTimer.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);
                }
                // The key and date are written to the stored list only after the platform alarm is
                // set. They are added and saved only when the key lookup returns a negative
                // result.
                e_2 list = loadAlarms(context);
                if (list.b) {
                    list.d();
                }
                if (d_2.b(list.c_4, list.e,hashAlarmKey) < 0) {
                    list.a(hashAlarmKey, date);
                    saveAlarms(context, list);
                }
            }
        } catch (SecurityException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // The message and full stack trace are combined into one string, which becomes the
            // dialog's details.
            String eMessage = e.getMessage() +"\n" + sw.toString();
            e.printStackTrace();
            p currentActivity = null;
            // Looks for a non-paused activity by reading ActivityThread's internal mActivities map
            // through reflection. If the map is null, the method returns without showing anything.
            // Any reflection failure is only logged, and currentActivity then stays null.
            try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);

                Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
                if (activities == null)
                    return;

                for (Object activityRecord : activities.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        currentActivity = (j) activityField.get(activityRecord);
                        break;
                    }
                }
            } catch (Exception exception) {
                Log.e("ERROR","Cant get current activity :( " + exception.getClass());
            }

            // The error dialog is shown only when a running activity was found. Otherwise the
            // SecurityException is only printed.
            if(currentActivity != null) {
                MessageDialog alertDialog = new MessageDialog();
                alertDialog.message = "Failed to schedule alarm. Did some alarms crash?";
                alertDialog.title = "ERROR";
                alertDialog.details = eMessage;
                // Show the dialog through the activity's fragment manager
                c0 fragmentManager = currentActivity.i_2.a.e;
                alertDialog.k0 = false;
                alertDialog.l0 = true;
                c.l.d.a transaction = new c.l.d.a(fragmentManager);
                transaction.c(0, alertDialog, "ALSECERROR", 1);
                transaction.e(false);
            }
        }
    }

    /**
     * Rebuilds a PendingIntent equal to the one scheduleAlarm created for this key, then cancels
     * it both as a PendingIntent and in AlarmManager. Extras are ignored when PendingIntents are
     * matched, so the request code, component and action are enough.
     */
    public final void cancelAlarm(final Context context, final int key) {
        final PendingIntent sender;
        // Below Android O, FLAG_NO_CREATE returns null when no matching intent exists, which leads
        // to the warning below. From Android O, FLAG_UPDATE_CURRENT always yields a PendingIntent.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            sender = PendingIntent.getActivity(context, key,
                    new Intent(context, DisplaySecondTimer.class),
                    PendingIntent.FLAG_NO_CREATE);
        }else {
            sender = PendingIntent.getBroadcast(context, key,
                    new Intent(context, AlarmReceiver.class).setAction("NOTIFICATION"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Log.d("ALARM_CNCL", "pending intent = " + sender + " context = " + context);
        if (sender != null) {
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Log.d("ALARM_CNCL", "alarm manager = " + am);
            if (am != null) {
                Log.d("ALARM_CNCL", "cancellation proceed " + sender);
                sender.cancel();
                am.cancel(sender);
            }
        } else {
            Log.w("ALARM", "Could not find alarm " + key + "!");
        }
        // The stored entry for the key is removed and the list saved even when no platform alarm
        // was found, so the list cannot keep an orphaned key.
        e_2 list = loadAlarms(context);
        for (int i = 0; i < list.j(); i++) {
            if(list.g(i) == key){
                list.i(key);
            }
        }
        saveAlarms(context,list);
    }

    /**
     * The timer_period preference holds minutes as a string. The default "20" gives 20 × 60 × 1000
     * = 1,200,000 ms. This uses the application context, so AppUtilities.onCreate must already
     * have run.
     */
    public long getTimerPeriodMillis(){
        SharedPreferences app_preferences = a.a(AppUtilities.getAppContext());
        long app_timer_period = Long.parseLong(app_preferences.getString("timer_period", "20"));
        return app_timer_period*60*1000;
    }

    /**
     * Applies the same rules AlarmReceiver uses at delivery time. A time more than 5 s in the past
     * is rejected. With the schedule disabled, everything else is accepted. Otherwise the day must
     * be in the schedule set, the time within inclusive working hours, and, when lunch is used,
     * outside (lunch_start, lunch_stop].
     */
    public final boolean isAlarmAllowed(long candidate_alarm_time, Context context){
        if (candidate_alarm_time < System.currentTimeMillis() - 5000) {
            return false;
        } else {
            SharedPreferences prefs = a.a(context);
            boolean scheduleEnabled = prefs.getBoolean("schedule_enabled", false);
            if (scheduleEnabled) {
                Set<String> scheduleDays = prefs.getStringSet("pref_week_days", null);
                if (scheduleDays == null || scheduleDays.size() == 0) {
                    scheduleDays = new HashSet<>();
                    scheduleDays.add("MO");
                    scheduleDays.add("TU");
                    scheduleDays.add("WE");
                    scheduleDays.add("TH");
                    scheduleDays.add("FR");
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(candidate_alarm_time);
                int alarmDay = cal.get(Calendar.DAY_OF_WEEK);
                for (int i = 0; i < 7; i++) {
                    if (WeekDay.values()[i].calendarDay == alarmDay) {
                        if (!scheduleDays.contains(WeekDay.values()[i].name())) {
                           return false;
                        } else {
                            boolean useLunchTimer = prefs.getBoolean("use_lunch_time", true);
                            ScheduleStorage scheduleStorage = new ScheduleStorage();
                            int[] hours_min = scheduleStorage.getWorkingTime();
                            int[] hours_min_lunch = scheduleStorage.getLunchTime();
                            if (useLunchTimer) {
                                int min = cal.get(Calendar.MINUTE);
                                int hr = cal.get(Calendar.HOUR_OF_DAY);

                                int work_day_start = hours_min[0] * 60 + hours_min[1];
                                int work_day_stop = hours_min[2] * 60 + hours_min[3];
                                int lunch_start = hours_min_lunch[0] * 60 + hours_min_lunch[1];
                                int lunch_stop = hours_min_lunch[2] * 60 + hours_min_lunch[3];

                                int alarm_time_of_day = hr * 60 + min;
                                if (work_day_start <= alarm_time_of_day && alarm_time_of_day <= work_day_stop &&
                                        (alarm_time_of_day <= lunch_start || alarm_time_of_day > lunch_stop)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                int min = cal.get(Calendar.MINUTE);
                                int hr = cal.get(Calendar.HOUR_OF_DAY);

                                int work_day_start = hours_min[0] * 60 + hours_min[1];
                                int work_day_stop = hours_min[2] * 60 + hours_min[3];
                                int alarm_time_of_day = hr * 60 + min;
                                if (work_day_start <= alarm_time_of_day && alarm_time_of_day <= work_day_stop) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
                // Reached only when no WeekDay's calendarDay equals the candidate's day of week.
                return false;
            }
        }
        return true;
    }

    /**
     * Flattens the list into one JSON array that alternates key and date, for example [k1, d1, k2,
     * d2]. loadAlarms reads it back in steps of two.
     */
    public static void saveAlarms(Context context, e_2 list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.j(); i++) {
            final int key = (int)list.g(i);
            final long date = (Long) list.e(key);
            jsonArray.put(key);
            jsonArray.put(date);
        }
        SharedPreferences prefs = a.a(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(":alarms", jsonArray.toString());
        edit.apply();
    }

    /**
     * Counts the days from currentDay to the next scheduled day, using the order of
     * WeekDay.values() and wrapping around to the start. It returns that day at work start plus
     * one timer period.
     */
    public final long nextDayAlarmTime(String currentDay, long currentAlarmDate, int[] hours_min_from, Set<String> scheduleDays){
        ArrayList<String> possibleDays = new ArrayList<>();
        ArrayList<String> allDays = new ArrayList<>();
        boolean markWeekDay = false;
        int deltaDays = 0;
        for (int h=0 ; h <7;h++){
                String dayName = WeekDay.values()[h].name();
            if (scheduleDays.contains(dayName)){
                possibleDays.add(dayName);
            }else {
                possibleDays.add(null);
            }
            allDays.add(dayName);
        }
        // After currentDay is found, every later position adds one day until a scheduled position
        // is reached. That position is counted too. For example, with currentDay at index 2 and
        // index 4 the next scheduled one, deltaDays = 2.
        for (int i = 0; i < 7; i++) {
            if (markWeekDay){
                if (possibleDays.get(i) != null){
                    markWeekDay = false;
                }
                deltaDays++;
            }
            if (currentDay.equals(allDays.get(i))){
                markWeekDay = true;
            }
        }
        // If no scheduled day follows currentDay before the end, counting continues from index 0.
        // For example, with currentDay at index 5, index 6 unscheduled and index 0 scheduled,
        // deltaDays = 1 + 1 = 2.
        if (markWeekDay){
            for (int i = 0; i < 7; i++) {
                if (markWeekDay){
                    deltaDays++;
                }
                if (possibleDays.get(i) != null){
                    markWeekDay = false;
                    break;
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentAlarmDate);
        calendar.add(Calendar.DAY_OF_YEAR,deltaDays);
        calendar.set(Calendar.HOUR_OF_DAY,hours_min_from[0]);
        calendar.set(Calendar.MINUTE,hours_min_from[1]+(int)getTimerPeriodMillis()/1000/60);
        return calendar.getTimeInMillis();
    }

    /**
     * Synchronized, so concurrent refreshes from the receiver and the cancel activity do not
     * interleave their reads and writes of the stored list. When application_enable is false, all
     * alarms are cancelled and nothing new is scheduled.
     */
    public synchronized void refreshAlarms(Context context) {
        SharedPreferences prefs = a.a(context);
        if(!prefs.getBoolean("application_enable",false)){
            cancelAllAlarms(context);
            return;
        }
        loadAlarms(context);
        long max = 0;
        e_2 list;
        // cancelAlarm rewrites the stored list while this pass iterates a loaded copy, so passes
        // repeat on a fresh load until one removes nothing. The max from that last pass is the
        // latest remaining alarm.
        do {
            long now = System.currentTimeMillis();
            max = 0;
            list = loadAlarms(context);
            int removed = 0;
            for (int i = 0; i < list.j(); i++) {
                final int key = (int)list.g(i);
                final long date = (Long) list.e(key);
                if (now >= date) {
                    cancelAlarm(context, key);
                    removed++;
                }
                if (date > max) {
                    max = date;
                }
            }
            if (removed == 0) break;
        } while (true);

        if (max > System.currentTimeMillis()) {
            // The queue targets four alarms but is topped up only when at least three are missing,
            // meaning at most one remains. For example, one left at 10:00 with a 20-minute period
            // adds 10:20, 10:40 and 11:00, each shifted if not allowed.
            int alarms_to_add = 4 - list.j();
            if (alarms_to_add > 2) {
                /**
                 * Add some more alarms, each shifted by the timer period
                 */
                long candidate_alarm_time = max;
                final long appTimerPeriod = getTimerPeriodMillis();
                for (int i = 0; i < alarms_to_add; i++) {
                    candidate_alarm_time += appTimerPeriod;
                    if (!isAlarmAllowed(candidate_alarm_time,context)){
                        // Each shifted time becomes the base for the next candidate, so later
                        // alarms follow on from the adjusted time.
                        candidate_alarm_time = nextScheduledTime(candidate_alarm_time,prefs);
                    }
                    scheduleAlarm(context, candidate_alarm_time);
                }
            }
        } else {
            // Reached when no stored alarm lies in the future, including when the list is empty
            // and max stays 0.
            rescheduleAll(context);
        }
    }

    /**
     * Clears everything and then queues four alarms, each one timer period after the previous. For
     * example, at 9:00 with 20 minutes this gives 9:20, 9:40, 10:00 and 10:20 when all fall in
     * working hours. Any rejected candidate is moved to the next allowed time, and later ones
     * continue from there.
     */
    public void rescheduleAll(Context context) {
        cancelAllAlarms(context);
        SharedPreferences prefs = a.a(context);
        long alarmTime = System.currentTimeMillis();
        final long appTimerPeriod = getTimerPeriodMillis();
        for (int i = 0; i < 4; i++) {
            alarmTime += appTimerPeriod;
            if (!isAlarmAllowed(alarmTime,context)){
                alarmTime = nextScheduledTime(alarmTime,prefs);
            }
            scheduleAlarm(context, alarmTime);
        }
    }

    /**
     * The list is loaded once and each key cancelled. Because cancelAlarm saves its own copy each
     * time, the stored list shrinks as this loop runs.
     */
    public void cancelAllAlarms(Context context) {
        Log.i("ALARM", "Canceling all alarms...");
        e_2 list = loadAlarms(context);
        Log.d("ALARM_CNCL","AlarmList " + list);
        for (int i = 0; i < list.j(); i++) {
            final int key = (int)list.g(i);
            Log.d("ALARM_CNCL_KEY","ALARM KEY FOR Cancel is " + key);
            cancelAlarm(context, key);
        }
        Log.i("ALARM", "All alarms canceled");
    }

    /**
     * Parses the stored key/date pairs, using an empty array when nothing is stored. If parsing
     * fails partway, the error is printed and the pairs read so far are returned.
     */
    public final e_2 loadAlarms(Context context) {
        e_2 list = new e_2();
        try {
            SharedPreferences prefs = a.a(context);
            String str = prefs.getString(":alarms", "[]");
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i+=2) {
                list.a(jsonArray.getInt(i), jsonArray.getLong(i + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The first stored entry is the starting candidate. It is replaced only by allowed dates that
     * are earlier, and the scan repeats until a full pass makes no replacement.
     */
    public long getNextAlarmTime(Context context) {
        e_2 list = loadAlarms(context);
        int min_key = (int)list.g(0);
        boolean minimumFound = false;
        while (!minimumFound) {
            minimumFound = true;
            for (int i = 0; i < list.j(); i++) {
                final int key = (int)list.g(i);
                final long date = (Long) list.e(key);
                if (isAlarmAllowed(date,context) && date < (Long) list.e(min_key)) {
                    min_key = key;
                    minimumFound = false;
                }
            }
        }
        return (Long) list.e(min_key);
    }
}
