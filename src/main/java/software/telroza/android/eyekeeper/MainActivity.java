/*
 * Drives the main screen of an alarm-driven timer. On/off, mute and schedule switches are kept in
 * SharedPreferences, AlarmSupervisor is asked to keep system alarms in sync, and the screen shows
 * either a live countdown to the next alarm or a text state. onCreate seeds preferences and sets
 * up channels, a receiver and ads; onResume rebuilds the layout, counts resumes between ad
 * showings and ends with refreshTimerState. That method picks the display, and startCountdown's
 * onFinish calls it again. The static countDownTimer is cancelled before each new countdown and in
 * onStop and onDestroy, so at most one timer writes to timerView.
 */
package software.telroza.android.eyekeeper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import c.b.k.j;
import c.i.d.i;
import c.w.v;

import com.google.android.gms.ads.AdView;

import d.b.b.a.a.e_2;
import d.b.b.a.a.k;
import d.b.b.a.e.a.mo2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import software.telroza.android.eyekeeper.preferences.Properties;
import software.telroza.android.eyekeeper.util.AlarmReceiver;
import software.telroza.android.eyekeeper.util.AlarmSupervisor;

public class MainActivity extends j {

    // Keeps the system alarms in sync with the schedule.
    public AlarmSupervisor alarmSupervisor = null;

    /**
     * Reassigned in onCreate, onResume and refreshTimerState; the click handlers read and write
     * through it, so they rely on onCreate having set it first.
     */
    public SharedPreferences preferences;

    /**
     * Created once in onCreate and read again in onResume, which looks at its field a before
     * calling e.
     */
    public k interstitialAd;

    // UI-related
    public TextView timerView;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy; a new instance
     * could not be unregistered.
     */
    public MainActivity.NotificationReceiver nReceiver;

    //countdowntimer
    public static CountDownTimer countDownTimer;


    //handler
    public static Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window and inflated
        // views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);


        // set layout
        setContentView(R.layout.activity_main);
        // create the silent notification channel
        createSilentNotificationChannel();

        // setup notification receiver
        nReceiver = new NotificationReceiver();
        // Only broadcasts carrying this one action reach NotificationReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kpbird.nlsexample.NOTIFICATION_LISTENER_EXAMPLE");
        this.registerReceiver(nReceiver,filter);

        // Check if the Intent that started is because of the notification to be canceled
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            // getInt returns 0 when the key is absent, so 0 means there is no notification to
            // cancel.
            int notificationId = extra.getInt("NOTIFICATION_ID");
            if(notificationId != 0) {
                // cancel timer
                try{
                    // If AlarmReceiver.countDownTimer is null, the exception is caught and logged,
                    // and startup continues.
                    AlarmReceiver.countDownTimer.cancel();
                }catch (Exception e){
                    Log.d("Notification","Failure to cancel counddown timer");
                }
                Context context = getApplicationContext();

                // Obtain a NotificationManager:
                i notificationManager = new i(context);

                // Cancel the notification:
                notificationManager.a(notificationId);
            }
        }

        //Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This uses the same id as createSilentNotificationChannel, which already ran. For an
            // existing channel Android updates only the name and description, so the cleared sound
            // stays.
            String id = "eye-saver-notification-id"; // The id of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            CharSequence name = "Eye Saver";
            String description = "Eye Saver Notification";
            final NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            final NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // preferences and user parameters
        preferences     = c.r.a.a(this.getApplicationContext());
        // Any stored app_version other than 52, including the default 0 when nothing is stored,
        // opens Welcome and rewrites preferences.
        int prevVersion = preferences.getInt("app_version",0);
        if(prevVersion!=52){
            Intent intent= new Intent(this,Welcome.class);
            // Welcome is started on top of this activity, so the code below still runs and the
            // main screen is ready once Welcome closes.
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            this.startActivity(intent);
            SharedPreferences.Editor editor;
            // A stored 0 is treated as a first install and gets the full default set; any other
            // value only resets the rating keys and stores 52, keeping the user's switches.
            switch (prevVersion){
                case 0: // brand-new installation: default is on and notification enb is on
                    editor = preferences.edit();
                    editor.putBoolean("notification_state",true);
                    editor.putInt("app_version",52);
                    editor.putBoolean("schedule_enabled",false);
                    editor.putBoolean("application_enable",true);
                    editor.putBoolean("sound_enable", true);
                    editor.putBoolean("use_lunch_time", true);
                    editor.putInt("rate_us_counter",100);
                    editor.putBoolean("is_user_rated_us",false);
                    break;
                default:
                    editor = preferences.edit();
                    editor.putBoolean("is_user_rated_us",false);
                    editor.putInt("rate_us_counter",100);
                    editor.putInt("app_version", 52);
                    break;
            }
            // apply updates the values in memory at once and writes them to disk in the
            // background.
            editor.apply();
        }







        /* scheduler, start up  */
        // get handler
        mainHandler = new Handler();
        // find all layout elements
        timerView = findViewById(R.id.timer_layout);
        // get alarm supervisor
        alarmSupervisor = AlarmSupervisor.instance;

        /* Load advertising */
        final String app_id = "ca-app-pub-0000000000000000~0000000000";
        v.H(this, app_id);
        // Remote AD banner
        AdView adView = findViewById(R.id.adView);
        e_2 adRequest = new e_2(new e_2.a());
        adView.a(adRequest);

        // interstitial advertisement
        interstitialAd = new k(this);
        interstitialAd.c("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.a(new e_2(new e_2.a()));
        interstitialAd.b(new d.b.b.a.a.c_2() {
            @Override
            public void e() {
                // load the next interstitial once the current one is closed
                interstitialAd.a(new e_2(new e_2.a()));
            }
        });


        //set elements according to the current preferences state
        preferences = c.r.a.a(this.getApplicationContext());
        // These defaults match the values written on first install, so the toggles show the same
        // state whether or not the version block ran.
        boolean appEnabled = preferences.getBoolean("application_enable",true);
        boolean soundEnabled = preferences.getBoolean("sound_enable",true);
        boolean schMgmtEnabled = preferences.getBoolean("schedule_enabled",false);

        ToggleButton startButton = findViewById(R.id.startBtn);
        ToggleButton muteButton = findViewById(R.id.muteBtn);
        ToggleButton scheduleButton = findViewById(R.id.schMgmt);

        startButton.setChecked(appEnabled);
        // The mute button is checked when sound is off, so it mirrors sound_enable inverted.
        muteButton.setChecked(!soundEnabled);
        scheduleButton.setChecked(schMgmtEnabled);
    }

    /**
     * Builds the channel with its sound cleared on API 26 and later and does nothing on older
     * versions. Both onCreate and onResume call it. The first create for this id fixes the sound,
     * so it must run before any other create with the same id.
     */
    public final void createSilentNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "eye-saver-notification-id"; // The id of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            CharSequence name = "Eye Saver";
            String description = "Eye Saver Notification";
            final NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.setSound(null,null);
            final NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The layout is inflated again here, so every view found below is new; timerView is
        // fetched again before refreshTimerState uses it.
        setContentView(R.layout.activity_main);
        createSilentNotificationChannel();

        // stop the running countdown
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }

        // Interstitial advertisement
        preferences = c.r.a.a(this.getApplicationContext());
        // main_ads_count counts down once per resume from 5. At 0 or below, e is called only if
        // the check passes, and then 5 is stored. Example: a stored 1 becomes 0 on this resume. On
        // the next resume a passing check shows and stores 5; a failing one stores 0 again and
        // retries next time.
        int mainAdsCount = preferences.getInt("main_ads_count",5);
        if(mainAdsCount<=0) {
            // check whether the interstitial is loaded
            mo2 adManager = interstitialAd.a;
            boolean adLoaded;
            try {
                // A null e counts as not loaded. A RemoteException from A0 is treated the same
                // way, leaving the count at 0.
                adLoaded = adManager.e != null && adManager.e.A0();
            } catch (RemoteException e) {
                v.o3("#007 Could not call remote method.", e);
                adLoaded = false;
            }
            if (adLoaded) {
                interstitialAd.e();
                mainAdsCount = 5;
            }
        }else{
            mainAdsCount-=1;
        }
        // The count is written back in every branch, including when nothing was shown.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("main_ads_count",mainAdsCount);
        editor.apply();

        /* Load advertising */
        final String app_id = "ca-app-pub-0000000000000000~0000000000";
        v.H(this, app_id);
        // Remote AD banner
        AdView adView = findViewById(R.id.adView);
        e_2 adRequest = new e_2(new e_2.a());
        adView.a(adRequest);

        /* scheduler, start up  */
        boolean appEnabled = preferences.getBoolean("application_enable",true);
        boolean schMgmtEnabled = preferences.getBoolean("schedule_enabled",false);

        timerView = findViewById(R.id.timer_layout);

        ToggleButton startButton = findViewById(R.id.startBtn);
        ToggleButton muteButton = findViewById(R.id.muteBtn);
        ToggleButton scheduleButton = findViewById(R.id.schMgmt);

        startButton.setChecked(appEnabled);
        muteButton.setChecked(preferences.getBoolean("sound_enable",true));
        scheduleButton.setChecked(schMgmtEnabled);

        // Runs last because it needs timerView and the schedule indicator from the freshly set
        // layout.
        refreshTimerState();
    }



    /**
     * Flips schedule_enabled, stops the countdown and cancels every alarm. refreshTimerState then
     * rebuilds alarms and the display from the new setting, and finally the cache directory is
     * emptied.
     */
    public void schMgmtOnOff(View view){

        boolean state = preferences.getBoolean("schedule_enabled",false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("schedule_enabled", !state);
        editor.apply();

        // cancel countdown timer
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // cancel all alarms
        alarmSupervisor.cancelAllAlarms(getApplicationContext());

        refreshTimerState();

        // clear cache
        Context context = getApplicationContext();
        // Errors while clearing the cache are swallowed. deleteRecursively also removes the cache
        // directory itself.
        try {
            File dir = context.getCacheDir();
            deleteRecursively(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses among three displays. A live countdown runs when the app is on and either scheduling
     * is off or the next alarm is within the screen-on period. When scheduling is on and the alarm
     * is further away, a grey weekday and time marks the start of that period. When the app is
     * off, a text state is shown. Only the last two reach showTimerText at the end; the countdown
     * paths return early.
     */
    public final void refreshTimerState() {
        SharedPreferences sPrefs = c.r.a.a(this.getApplicationContext());
        // Unlike onCreate, this read defaults to false when the key is missing.
        final boolean appEnabled = sPrefs.getBoolean("application_enable", false);
        // synchronize system alarms based on the current schedule state
        alarmSupervisor.refreshAlarms(this.getApplicationContext());
        //
        // Update Schedule Management indicator
        TextView scheduleIndicator = findViewById(R.id.schRemain_1);
        preferences = c.r.a.a(this.getApplicationContext());
        boolean schEnabled = preferences.getBoolean("schedule_enabled", false);
        scheduleIndicator.setText(getString(schEnabled ? R.string.schremain_view_on : R.string.schremain_view_off));

        String message = "";

        // Cancelling here, before any branch may start a new countdown, keeps the static field
        // from dropping a timer that is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // COUNT DOWN TIMER depending on the current state
        // if the application is enabled
        if (appEnabled) {
            // if scheduling is off
            if (!sPrefs.getBoolean("schedule_enabled", false)) {
                // count down to the next alarm
                this.timerView.setText(" ");
                b.a.b.b.a.C0(timerView, R.style.timer_textview_style);
                startCountdown();
                return;
            } else {
                // TIMER state should depend on the schedule managment
                long alarmTime = alarmSupervisor.getNextAlarmTime(this.getApplicationContext());
                // screen-on period
                long screenOnPeriod = alarmSupervisor.getTimerPeriodMillis();
                // display time
                if (alarmTime - System.currentTimeMillis() <= screenOnPeriod) {
                    // we are still in the screen-on period, so show the countdown timer
                    this.timerView.setText(" ");
                    // Reached when the next alarm is at most screenOnPeriod away. Example: an
                    // alarm 240000 ms ahead with a 300000 ms period counts down now; one 600000 ms
                    // ahead takes the else branch.
                    b.a.b.b.a.C0(timerView, R.style.timer_textview_style);
                    // update the list of alarms
                    alarmSupervisor.refreshAlarms(this.getApplicationContext());
                    // start countdown
                    startCountdown();
                    return;
                } else {
                    // scheduling is enabled and the next period is still ahead

                    // font-style
                    StringBuilder s = new StringBuilder();
                    s.append("<font color='" + "#9F9F9F" + "'>");
                    SimpleDateFormat df = null;
                    // The time pattern follows the device's 12- or 24-hour setting.
                    if(DateFormat.is24HourFormat(getApplicationContext())) {
                        // 24-hour format
                        df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    }else {
                        // 12-hour format
                        df = new SimpleDateFormat("h:mm a", Locale.getDefault());
                    }

                    // The shown moment is alarmTime minus screenOnPeriod, when the next countdown
                    // starts. Example: an alarm at 14:30 with a 20-minute period shows the weekday
                    // and 14:10, or 2:10 PM. A period of 0 leaves only the weekday.
                    String dateStr = screenOnPeriod==0 ? "" : df.format(new Date(alarmTime-screenOnPeriod));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarmTime-screenOnPeriod);
                    s.append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + " - " + dateStr);

                    // end font-style
                    s.append("</font>");

                    // The message still carries the font tags and reaches the view only through
                    // showTimerText below.
                    message = getString(R.string.timer_scheduled_state) + s.toString();
                    this.timerView.setText(" ");
                    b.a.b.b.a.C0(timerView, R.style.timer_textview_style_schedule);
                }
            }
        }
        // application is off
        else {
            this.timerView.setText(" ");
            b.a.b.b.a.C0(timerView, R.style.timer_textview_style_disabled);
            message = getString(R.string.timer_off_state);
        }
        // update indicator
        showTimerText(message);
    }


    /**
     * Works depth first: children go before their directory. The first failure stops the walk and
     * returns false, leaving later entries in place. A plain file is deleted directly. Null, or a
     * path that is neither a file nor a directory, such as a missing one, gives false.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir!=null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }
        else if (dir!= null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            return false;
        }
    }

    /**
     * Posts through mainHandler, which onCreate creates on the main thread, so timer callbacks set
     * the text there. The Runnable reads timerView when it runs, so it picks up the view that
     * onResume fetched again.
     */
    public final void showTimerText(String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timerView.setText(b.a.b.b.a.C(message, 0));
            }
        });
    }

    /**
     * Counts from now to the next alarm, ticking every second. Each tick shows the remaining whole
     * seconds. onFinish calls refreshTimerState, which may start the next countdown. The timer
     * goes into the static field so the lifecycle methods and refreshTimerState can cancel it.
     */
    public final void startCountdown() {
        long timeLeft = alarmSupervisor.getNextAlarmTime(this.getApplicationContext()) - System.currentTimeMillis();
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 90500 ms left gives 90.
                String timerText = d.b.d.m.e_2.c((int) millisUntilFinished / 1000);
                showTimerText(timerText);
            }

            @Override
            public void onFinish() {
                refreshTimerState();
            }
        }.start();
    }

    /**
     * Opens DisplayInfoActivity with the info title string under the extra key it reads.
     */
    public void displayInfo(View view)
    {
        Intent intent = new Intent(this, DisplayInfoActivity.class);
        String text = getString(R.string.info_title_string);
        intent.putExtra("com.example.eyekeeper.INFO", text);
        startActivity(intent);
    }

    public void displaySettings(View view)
    {
        // move to properties
        Intent intent = new Intent(this, Properties.class);
        startActivity(intent);
    }

    /**
     * Stopping the ticks keeps them off a destroyed activity, and the receiver registered in
     * onCreate is released.
     */
    @Override
    public void onDestroy(){
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
        unregisterReceiver(nReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop(){
        // Ticks stop while the screen is hidden; onResume's refreshTimerState starts a fresh
        // countdown.
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
        super.onStop();
    }

    /**
     * Saves the button's checked state as sound_enable and shows a toast naming the new state.
     */
    public void toggleMute(View view) {
        ToggleButton muteButton = findViewById(R.id.muteBtn);
        boolean soundOn = muteButton.isChecked();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sound_enable", soundOn);
        editor.apply();
        Resources resources = getResources();
        String text = soundOn ? resources.getString(R.string.toast_sound_on)
                : resources.getString(R.string.toast_sound_muted);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Also resets saved_timer to "none" before refreshTimerState re-syncs alarms and the display.
     */
    public void toggleOnOff(View view) {
        ToggleButton startButton = findViewById(R.id.startBtn);
        boolean enabled = startButton.isChecked();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("application_enable", enabled);
        editor.putString("saved_timer", "none");
        editor.apply();
        refreshTimerState();
    }

    /**
     * Acts only when the notification_event extra contains onNotificationRemoved, by cancelling
     * AlarmReceiver's countdown; every event is logged.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String event = intent.getStringExtra("notification_event");
            if (event.contains("onNotificationRemoved"))
            {
                //cancel timer
                try{
                    // A failed cancel, such as one on a null timer, is caught and logged rather
                    // than thrown from onReceive.
                    AlarmReceiver.countDownTimer.cancel();
                    Log.d("Cancelation Event","notification's countdown is canceled(or at least tried)");
                }catch (Exception e){
                    Log.d("Cancelation Event","did not cancel " + AlarmReceiver.countDownTimer);
                }
            }
            Log.d("something received",event + "bla-bla-bla");
        }
    }


}
