/*
 * Pairs each day with its Calendar constant, which is used to look up the locale's short name.
 */
package software.telroza.android.eyekeeper.schedule;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Week days in the order Monday to Sunday; AlarmSupervisor counts days in this order.
 */
public enum WeekDay {
    MO(Calendar.MONDAY),
    TU(Calendar.TUESDAY),
    WE(Calendar.WEDNESDAY),
    TH(Calendar.THURSDAY),
    FR(Calendar.FRIDAY),
    SA(Calendar.SATURDAY),
    SU(Calendar.SUNDAY);

    public final int calendarDay;

    WeekDay(int calendarDay) {
        this.calendarDay = calendarDay;
    }

    /**
     * The locale's short name of the day, such as "Mon".
     */
    public String getDisplayName() {
        // getShortWeekdays is indexed by Calendar day constants, 1 for Sunday to 7 for Saturday,
        // and its slot 0 is empty.
        return DateFormatSymbols.getInstance().getShortWeekdays()[calendarDay];
    }
}
