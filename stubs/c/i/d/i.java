/*
 * Stand-in for the obfuscated notification-manager wrapper; hands on to NotificationManager.
 */
package c.i.d;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class i {
    private final NotificationManager manager;

    public i(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void a(int id) {
        manager.cancel(id);
    }

    public void b(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
