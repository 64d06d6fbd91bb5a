/*
 * Reads and writes the two schedule rows through a fresh database helper on every call, opening
 * and closing the database each time. Each interval travels as a four-int array in COLUMNS order,
 * so index 0 is the start hour and index 3 the stop minute.
 */
package software.telroza.android.eyekeeper.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import software.telroza.android.eyekeeper.util.AppUtilities;

/**
 * Working and lunch hours in table work_lunch_time: row "1" holds the work interval, row "2" the
 * lunch interval, each as {startHour, startMinute, stopHour, stopMinute}.
 */
public class ScheduleStorage {
    private static final String[] COLUMNS = {"start_time_hr", "start_time_min", "stop_time_hr", "stop_time_min"};

    public int[] getWorkingTime() {
        return getTime("1");
    }

    public int[] getLunchTime() {
        return getTime("2");
    }

    public void saveTime(String id, int[] times) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            // times needs at least four entries; any extra entries are ignored.
            values.put(COLUMNS[i], times[i]);
        }
        try (SQLiteDatabase db = openHelper().getWritableDatabase()) {
            // This only updates: if no row has this id, nothing is written and no row is added.
            db.update("work_lunch_time", values, "id = ?", new String[]{id});
        }
    }

    private int[] getTime(String id) {
        try (SQLiteDatabase db = openHelper().getReadableDatabase();
             Cursor cursor = db.query("work_lunch_time", COLUMNS, "id = ?", new String[]{id}, null, null, null)) {
            // The row for the id must exist, since the four values are read from the first result
            // row.
            cursor.moveToFirst();
            return new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)};
        }
    }

    // DatabaseHelper is an inner class of the application, so it is created through it.
    private static AppUtilities.DatabaseHelper openHelper() {
        AppUtilities application = (AppUtilities) AppUtilities.getAppContext();
        return application.new DatabaseHelper(application);
    }
}
