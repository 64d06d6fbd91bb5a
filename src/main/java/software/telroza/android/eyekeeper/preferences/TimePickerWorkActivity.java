/*
 * Implements a preference row that shows the working hours as "start - stop" and edits them
 * through a start time picker followed by a stop time picker. Both the summary and the dialogs use
 * a four-value array from ScheduleStorage: start hour, start minute, stop hour, stop minute. A
 * stop time is saved under "1" only if it falls later on the same day than the start time;
 * otherwise a short toast is shown and storage stays unchanged. A successful save notifies any
 * change listener, refreshes the row and reschedules all alarms.
 */
package software.telroza.android.eyekeeper.preferences;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import software.telroza.android.eyekeeper.storage.ScheduleStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import software.telroza.android.eyekeeper.R;
import software.telroza.android.eyekeeper.util.AlarmSupervisor;
import software.telroza.android.eyekeeper.util.AppUtilities;

public class TimePickerWorkActivity extends Preference {
    /**
     * Points to the start dialog until a start time is picked, then to the stop dialog.
     */
    public AlertDialog dialog = null;
    public Calendar startCalendar = Calendar.getInstance();
    public Calendar stopCalendar = Calendar.getInstance();
    /**
     * Static fields shared across every instance of this class; they seed the stop picker when it
     * is created inside the start callback.
     */
    public static int stopHour;
    public static int stopMinute;

    public TimePickerWorkActivity(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TimePickerWorkActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerWorkActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerWorkActivity(Context context) {
        super(context);
    }

    public final View createTitleView(String title) {
        TextView titleTextView = new TextView(getContext());
        titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The 200-pixel top padding is in raw pixels, while the 20 text size is scaled by screen
        // density.
        titleTextView.setPadding(10, 200, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.parseColor("#FFDF68"));
        return titleTextView;
    }

    @Override
    public CharSequence getSummary() {
        // Reads storage on every call, so any value passed to setSummary is never shown.
        int[] librarySavedValue = new ScheduleStorage().getWorkingTime();

        startCalendar.set(Calendar.HOUR_OF_DAY, librarySavedValue[0]);
        startCalendar.set(Calendar.MINUTE, librarySavedValue[1]);

        stopCalendar.set(Calendar.HOUR_OF_DAY, librarySavedValue[2]);
        stopCalendar.set(Calendar.MINUTE, librarySavedValue[3]);

        SimpleDateFormat sdf;
        if (DateFormat.is24HourFormat(getContext())) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }
        // Example: {9, 0, 17, 30} formats as "09:00 - 17:30" on a 24-hour clock and "9:00 AM -
        // 5:30 PM" otherwise.
        return sdf.format(startCalendar.getTime()) + " - " + sdf.format(stopCalendar.getTime());
    }

    @Override
    public void onClick() {
        final ScheduleStorage store = new ScheduleStorage();
        final int[] librarySavedValue = store.getWorkingTime();
        final int[] timeToScheduleWork = new int[4];

        startCalendar.set(Calendar.HOUR_OF_DAY, librarySavedValue[0]);
        startCalendar.set(Calendar.MINUTE, librarySavedValue[1]);
        // Reading back through the calendar normalises stored values, so an hour of 24 would open
        // the picker at 0 on the next day's clock.
        final int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        final int startMinute = startCalendar.get(Calendar.MINUTE);

        stopCalendar.set(Calendar.HOUR_OF_DAY, librarySavedValue[2]);
        stopCalendar.set(Calendar.MINUTE, librarySavedValue[3]);
        stopHour = stopCalendar.get(Calendar.HOUR_OF_DAY);
        stopMinute = stopCalendar.get(Calendar.MINUTE);

        // The start choice is kept only in the local array; cancelling either picker saves
        // nothing.
        dialog = new TimePickerDialog(getContext(), R.style.CustomTimePickerDialog,
                (startPicker, hourOfDay, minuteOfHour) -> {

                    timeToScheduleWork[0] = hourOfDay;
                    timeToScheduleWork[1] = minuteOfHour;

                    dialog = new TimePickerDialog(getContext(), R.style.CustomTimePickerDialog,
                            (stopPicker, stopHourOfDay, stopMinuteOfHour) -> {
                                timeToScheduleWork[2] = stopHourOfDay;
                                timeToScheduleWork[3] = stopMinuteOfHour;
                                // the stop time has to be later than the start time
                                boolean stopAfterStart = (timeToScheduleWork[2] == timeToScheduleWork[0])
                                        ? (timeToScheduleWork[3] > timeToScheduleWork[1]) : (timeToScheduleWork[2] > timeToScheduleWork[0]);

                                // Examples with start 9:30: stop 9:15 has the same hour and 15 is
                                // not above 30, so it is rejected; stop 9:30 is rejected too, as
                                // equal times do not count; stop 17:00 passes because 17 is above
                                // 9. A stop past midnight, such as 22:00 to 01:00, is always
                                // rejected.
                                if (stopAfterStart) {
                                    store.saveTime("1", timeToScheduleWork);
                                    callChangeListener(true);
                                    // Rebinds the row so getSummary rereads the just-saved times.
                                    notifyChanged();
                                    // Alarms are recomputed from the new working hours straight
                                    // after the save.
                                    AlarmSupervisor.instance.rescheduleAll(AppUtilities.getAppContext());
                                } else {
                                    // The pickers are closed by now, so the user has to click the
                                    // row again to retry.
                                    Toast.makeText(AppUtilities.getAppContext(), AppUtilities.getAppContext().getString(R.string.incorrect_time), Toast.LENGTH_SHORT).show();
                                }
                            }, stopHour, stopMinute, DateFormat.is24HourFormat(getContext()));
                    dialog.setCustomTitle(createTitleView(AppUtilities.getAppContext().getString(R.string.work_time_enter_stop)));
                    dialog.show();

                },
                startHour, startMinute, DateFormat.is24HourFormat(getContext()));
        dialog.setCustomTitle(createTitleView(AppUtilities.getAppContext().getString(R.string.work_time_enter_start)));
        dialog.show();
        super.onClick();
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}
