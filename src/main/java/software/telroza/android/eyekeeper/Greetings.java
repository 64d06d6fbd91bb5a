/*
 * Only inflates the greetings layout; the screen holds no logic or state of its own.
 */
package software.telroza.android.eyekeeper;

import android.os.Bundle;

import c.b.k.j;

/**
 * Greetings screen, opened from the welcome screen's link.
 */
public class Greetings extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings);
    }
}
