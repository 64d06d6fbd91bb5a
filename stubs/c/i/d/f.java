/*
 * Stand-in for the obfuscated notification builder. a() builds a real Notification from every
 * field set here, through the platform Notification.Builder.
 */
package c.i.d;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public class f {
    public Notification v = new Notification();
    public CharSequence f;
    public int i;
    public String l;
    public PendingIntent g;
    public long s;
    public ArrayList<e_2> b_4 = new ArrayList<>();
    public PendingIntent h_2;
    private CharSequence title;
    private final Context context;
    private final String channelId;

    public f(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Gives the text back unchanged in this stub, while NotificationCompat.Builder's helper cuts
     * text longer than 5120 characters.
     */
    public static CharSequence b(CharSequence text) {
        return text;
    }

    public f c(CharSequence title) {
        this.title = title;
        return this;
    }

    public void d(int flag, boolean on) {
        v.flags = on ? v.flags | flag : v.flags & ~flag;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(v.icon)
                .setContentTitle(title)
                .setContentText(f)
                .setPriority(i)
                .setCategory(l)
                .setContentIntent(g)
                .setDeleteIntent(v.deleteIntent)
                .setTimeoutAfter(s);
        if (h_2 != null) {
            builder.setFullScreenIntent(h_2, true);
        }
        for (e_2 action : b_4) {
            builder.addAction(new Notification.Action.Builder(action.icon, action.title, action.intent).build());
        }
        Notification notification = builder.build();
        notification.flags |= v.flags;
        return notification;
    }
}
