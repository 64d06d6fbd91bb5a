/*
 * Shows the break length as clock text, then a CountDownTimer rewrites it once a second and closes
 * the screen at zero. onDestroy cancels the timer so no tick reaches a destroyed screen.
 */
package software.telroza.android.eyekeeper;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import c.b.k.j;

/**
 * Break screen: counts timer_duration seconds down in clock text and finishes at zero.
 */
public class DisplaySecondTimer extends j {
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_second_timer);
        final TextView timerView = findViewById(R.id.second_timer);
        // timer_duration is stored as a string of seconds, as AlarmReceiver reads it.
        final long duration = 1000 * Long.parseLong(c.r.a.a(this).getString("timer_duration", "30"));
        timerView.setText(d.b.d.m.e_2.c((int) (duration / 1000)));
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are floored to whole seconds, so 29990 shows as 29.
                timerView.setText(d.b.d.m.e_2.c((int) millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timerView.setText(d.b.d.m.e_2.c(0));
                finish();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
