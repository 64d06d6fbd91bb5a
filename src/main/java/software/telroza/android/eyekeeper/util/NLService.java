/*
 * Turns each posted or removed notification into one broadcast whose only payload is the event
 * name. The notification itself is ignored, so receivers learn only which kind of change happened.
 */
package software.telroza.android.eyekeeper.util;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Notification listener: reports each posted or removed notification as the broadcast that
 * MainActivity.NotificationReceiver listens for, with the event's name in notification_event.
 */
public class NLService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        report("onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        report("onNotificationRemoved");
    }

    private void report(String event) {
        // Receivers match on this exact action string, so changing it stops delivery.
        Intent intent = new Intent("com.kpbird.nlsexample.NOTIFICATION_LISTENER_EXAMPLE");
        intent.putExtra("notification_event", event);
        sendBroadcast(intent);
    }
}
