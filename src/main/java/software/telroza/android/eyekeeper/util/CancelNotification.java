package software.telroza.android.eyekeeper.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import c.b.k.j;
import c.i.d.i;

/**
 * Opened by the notification's skip action and by swiping it away. It clears the notification,
 * refreshes the queue and stops the countdown, then finishes at once.
 */
public class CancelNotification extends j {

	/**
	 * What to do here:
	 * cancel the current notification that is shown to user
	 * cancel the timer that counts down in the notification
	 * re-schedule notification
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context context = getApplicationContext();
		/**
		 * get id of the notification to cancel
		 */
		final int notificationId = getIntent().getIntExtra("NOTIFICATION_ID", -1);

		i notificationManager = new i(context);

		notificationManager.a(notificationId);
		AlarmSupervisor.instance.refreshAlarms(getApplicationContext()); // Okay, schedule a new one now

		try {
			// countDownTimer is null if no notification was shown in this process. The resulting
			// exception is only logged.
			AlarmReceiver.countDownTimer.cancel();
        } catch (Exception e){
			Log.d("NOTIFICATION_CNCL", "Can not cancel the notification");
        }

		finish();
	}

	/**
	 * Create a cancellation_button intent to be used in a notification
	 *
	 * @param notificationId the id of the notification
	 * @param context        the context we are operating in
	 */
	public static PendingIntent createCancelIntent(int notificationId, Context context) {
		final Intent cancelIntent = new Intent(context, CancelNotification.class);
		cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		cancelIntent.putExtra("NOTIFICATION_ID", notificationId);

		// Request code 0 with FLAG_CANCEL_CURRENT means each call replaces the previous cancel
		// intent, so only the latest one stays valid.
		return PendingIntent.getActivity(context, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
