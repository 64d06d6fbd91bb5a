/*
 * Drives a full activity lifecycle in Robolectric and prints the visible text views as name and
 * text lines. It then advances the main looper's clock three seconds so timed updates run, prints
 * again, and renders the decor view into a bitmap written as a PNG. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package software.telroza.android.eyekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app's launcher activity in Robolectric, prints what the main screen
 * shows twice, three seconds apart, and saves a screenshot to target/screen.png.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // setup runs create, start and resume; visible makes the window visible so the decor view
        // gets laid out and has the size the bitmap uses.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        print(root);
        // Runs queued and delayed main-thread work that falls due within three seconds, such as
        // countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("== three seconds later");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String out = System.getProperty("user.dir") + "/target/screen.png";
        try (FileOutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("== screenshot: " + out);
    }

    static void print(View view) {
        // A hidden view ends the walk for its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ToggleButton is itself a TextView, so it must be tested first, or its checked state
        // would never be printed.
        if (view instanceof ToggleButton) {
            ToggleButton toggle = (ToggleButton) view;
            System.out.println(viewName(view) + " toggle " + (toggle.isChecked() ? "on" : "off") + ": \"" + toggle.getText() + "\"");
        } else if (view instanceof TextView) {
            System.out.println(viewName(view) + " text: \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static String viewName(View view) {
        // Views without an id print with an empty name.
        return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    }
}
