/*
 * Implements a multi-choice preference for working week days whose stored values are two-letter
 * day codes. The constructor orders the codes so the list begins on the locale's first day of the
 * week, pairs them with display names, and makes Monday to Friday the default. Confirming the
 * dialog reschedules all alarms, and the summary lists the selected days as comma-separated
 * display names.
 */
package software.telroza.android.eyekeeper.preferences;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import software.telroza.android.eyekeeper.schedule.WeekDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import software.telroza.android.eyekeeper.util.AlarmSupervisor;
import software.telroza.android.eyekeeper.util.AppUtilities;

public final class WeekDaysPreference extends MultiSelectListPreference {
    public WeekDaysPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayList<String> dayValues = new ArrayList<>();
        ArrayList<CharSequence> localeWeekDayNames = AppUtilities.getWeekDayNames();
        HashSet<String> defaults = new HashSet<>();
        int firstWeekDay = Calendar.getInstance().getFirstDayOfWeek();
        dayValues.add("SU");
        dayValues.add("MO");
        dayValues.add("TU");
        dayValues.add("WE");
        dayValues.add("TH");
        dayValues.add("FR");
        dayValues.add("SA");
        // start the list on the locale's first day of the week
        Collections.rotate(dayValues, 1 - firstWeekDay);

        defaults.add("MO");
        defaults.add("TU");
        defaults.add("WE");
        defaults.add("TH");
        defaults.add("FR");

        String[] entries = new String[localeWeekDayNames.size()];
        entries = localeWeekDayNames.toArray(entries);
        String[] entryValues = new String[dayValues.size()];
        entryValues = dayValues.toArray(entryValues);
        // Entries and entry values are paired by index, so the names from getWeekDayNames must
        // come in the same order as the rotated codes.
        setEntries(entries);
        setEntryValues(entryValues);
        setDefaultValue(defaults);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The base class stores the new selection first, so rescheduling sees the updated days; a
        // cancelled dialog changes nothing.
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            AlarmSupervisor.instance.rescheduleAll(AppUtilities.getAppContext());
        }
    }

    @Override
    public CharSequence getSummary() {
        StringBuilder builder = new StringBuilder();
        Set<String> weekDaysList = getValues();
        // Days are listed in WeekDay declaration order, not in the rotated dialog order, and each
        // selected code must equal a WeekDay constant's name to appear.
        for (int i = 0; i < 7; i++) {
            if (weekDaysList.contains(WeekDay.values()[i].name())) {
                builder.append(WeekDay.values()[i].getDisplayName());
                builder.append(", ");
            }
        }
        String stringToReturn = builder.toString();
        int length = stringToReturn.length();
        // Drops the trailing ", " after the last day; with nothing selected the text is empty and
        // is returned unchanged.
        if (length >= 2) {
            stringToReturn = stringToReturn.substring(0, length - 2);
        }

        return stringToReturn;
    }
}
