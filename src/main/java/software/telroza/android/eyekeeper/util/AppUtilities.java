/*
 * Application subclass that captures the base context at startup, so static helpers such as
 * AlarmSupervisor.getTimerPeriodMillis can reach the application context without being passed one.
 * It also orders localized weekday names by the locale's first day of the week. Its inner SQLite
 * helper creates a table seeded with default working and lunch hours, plus an empty alarm table.
 */
package software.telroza.android.eyekeeper.util;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import software.telroza.android.eyekeeper.schedule.WeekDay;

public class AppUtilities extends Application {
    /**
     * Null until onCreate runs. getAppContext dereferences it, so calling that method earlier
     * throws a NullPointerException.
     */
    static public Context appContext;

    static public Context getAppContext(){
        return appContext.getApplicationContext();
    }

    static public ArrayList<CharSequence> getWeekDayNames(){
        ArrayList<CharSequence> week_days = new ArrayList<>();
        // Calendar numbers SUNDAY as 1, MONDAY as 2 and so on, which is why the list starts at
        // Sunday and is rotated by 1 − firstDayIndex.
        int firstDayIndex = Calendar.getInstance().getFirstDayOfWeek();

        week_days.add(WeekDay.SU.getDisplayName());
        week_days.add(WeekDay.MO.getDisplayName());
        week_days.add(WeekDay.TU.getDisplayName());
        week_days.add(WeekDay.WE.getDisplayName());
        week_days.add(WeekDay.TH.getDisplayName());
        week_days.add(WeekDay.FR.getDisplayName());
        week_days.add(WeekDay.SA.getDisplayName());
        // For a Monday-first locale, the rotation is by −1, giving Monday through Saturday
        // followed by Sunday. For a Sunday-first locale, the rotation is 0 and the order is
        // unchanged.
        Collections.rotate(week_days, 1 - firstDayIndex);
        return week_days;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        appContext = getBaseContext();
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing AppUtilities. The database is
     * at version 1.
     */
    public class DatabaseHelper extends SQLiteOpenHelper{
        public DatabaseHelper(Context context){
            super(context,"eyeSaverDB",null,1);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table work_lunch_time (" +
                    "id integer primary key autoincrement," +
                    "start_time_hr integer," +
                    "start_time_min integer," +
                    "stop_time_hr integer," +
                    "stop_time_min integer)");

            // One ContentValues object is reused. The second set of put calls overwrites all four
            // keys, so row 1 holds work hours 8:00 to 17:00 and row 2 holds lunch 12:00 to 13:00.
            ContentValues content_values = new ContentValues();
            // Inserting standard work and lunch times
            // work start
            content_values.put("start_time_hr",8);
            content_values.put("start_time_min",0);

            // work stop
            content_values.put("stop_time_hr",17);
            content_values.put("stop_time_min",0);

            // add values to table
            db.insert("work_lunch_time",null,content_values);

            // lunch start
            content_values.put("start_time_hr",12);
            content_values.put("start_time_min",0);
            // lunch stop
            content_values.put("stop_time_hr",13);
            content_values.put("stop_time_min",0);

            // add values to table
            db.insert("work_lunch_time",null,content_values);

            db.execSQL("create table alarm_manager_list (" +
                    "id integer primary key autoincrement," +
                    "mAlarmID integer," +
                    "alarm_time text)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }



}
