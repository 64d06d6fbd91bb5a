/*
 * Implements a preference row that shows the lunch break as "start - stop" and edits it through
 * two chained time picker dialogs. Both the summary and the dialogs read a four-value array from
 * ScheduleStorage laid out as start hour, start minute, stop hour, stop minute. The stop dialog is
 * only built and shown after a start time is picked. Confirming the stop dialog saves the array
 * under "2", notifies any change listener, rebinds the row so the summary rereads storage, and
 * reschedules all alarms. The stop time is saved as picked.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import software.telroza.android.eyekeeper.storage.ScheduleStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import software.telroza.android.eyekeeper.R;
import software.telroza.android.eyekeeper.util.AlarmSupervisor;
import software.telroza.android.eyekeeper.util.AppUtilities;

public class TimePickerLunchActivity extends Preference {
    /**
     * Holds whichever dialog was created last: the start picker at first, then the stop picker
     * once a start time is chosen.
     */
    public AlertDialog dialog = null;
    public Calendar startCalendar = Calendar.getInstance();
    public Calendar stopCalendar = Calendar.getInstance();
    /**
     * Static, so the stop hour and minute are shared by every instance of this class; the stop
     * dialog reads them when it is built, after the start time is picked.
     */
    public static int stopHour;
    public static int stopMinute;

    public TimePickerLunchActivity(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TimePickerLunchActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerLunchActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerLunchActivity(Context context) {
        super(context);
    }

    public final View createTitleView(String title) {
        TextView titleTextView = new TextView(getContext());
        titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Padding is given in pixels while the text size is in density-independent units, so the
        // 200-pixel top gap looks smaller on denser screens.
        titleTextView.setPadding(10, 200, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.parseColor("#FFDF68"));
        return titleTextView;
    }

    @Override
    public CharSequence getSummary() {
        // Getting the summary overrides any text set through setSummary, so the row always shows
        // what storage holds. Only the hour and minute fields are set; the calendar keeps today's
        // date.
        int[] librarySavedValue = new ScheduleStorage().getLunchTime();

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
        // Example: a stored {12, 0, 13, 30} gives "12:00 - 13:30" with a 24-hour clock and "12:00
        // PM - 1:30 PM" otherwise.
        return sdf.format(startCalendar.getTime()) + " - " + sdf.format(stopCalendar.getTime());
    }

    @Override
    public void onClick() {
        final ScheduleStorage store = new ScheduleStorage();
        final int[] librarySavedValue = store.getLunchTime();
        final int[] timeToScheduleWork = new int[4];

        startCalendar.set(Calendar.HOUR_OF_DAY, librarySavedValue[0]);
        startCalendar.set(Calendar.MINUTE, librarySavedValue[1]);
        // The values are read back from the calendar rather than used raw, so an out-of-range
        // stored minute arrives normalised: minute 75 at hour 12 becomes 13:15 as the picker's
        // starting time.
        final int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        final int startMinute = startCalendar.get(Calendar.MINUTE);

        stopCalendar.set(Calendar.HOUR_OF_DAY, librarySavedValue[2]);
        stopCalendar.set(Calendar.MINUTE, librarySavedValue[3]);
        stopHour = stopCalendar.get(Calendar.HOUR_OF_DAY);
        stopMinute = stopCalendar.get(Calendar.MINUTE);

        // Nothing is saved when the start time is picked; it only waits in the array until the
        // stop dialog is confirmed, so cancelling either dialog leaves storage unchanged.
        dialog = new TimePickerDialog(getContext(), R.style.CustomTimePickerDialog,
                (startPicker, hourOfDay, minuteOfHour) -> {

                    timeToScheduleWork[0] = hourOfDay;
                    timeToScheduleWork[1] = minuteOfHour;

                    dialog = new TimePickerDialog(getContext(), R.style.CustomTimePickerDialog,
                            (stopPicker, stopHourOfDay, stopMinuteOfHour) -> {

                                timeToScheduleWork[2] = stopHourOfDay;
                                timeToScheduleWork[3] = stopMinuteOfHour;

                                store.saveTime("2", timeToScheduleWork);
                                // Passes true to any registered change listener; the row's text is
                                // refreshed by notifyChanged, which makes the view call getSummary
                                // again.
                                callChangeListener(true);
                                notifyChanged();
                                // Alarms are rebuilt from the saved schedule right after saving,
                                // so the new break applies at once.
                                AlarmSupervisor.instance.rescheduleAll(AppUtilities.getAppContext());
                            }, stopHour, stopMinute, DateFormat.is24HourFormat(getContext()));
                            dialog.setCustomTitle(createTitleView(AppUtilities.getAppContext().getString(R.string.lunch_time_enter_stop)));
                            dialog.show();

                },
                startHour, startMinute, DateFormat.is24HourFormat(getContext()));
        dialog.setCustomTitle(createTitleView(AppUtilities.getAppContext().getString(R.string.lunch_time_enter_start)));
        dialog.show();
        super.onClick();
    }
}
