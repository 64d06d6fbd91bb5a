/*
 * Fills the info screen's text view from the starting intent's string extra.
 */
package software.telroza.android.eyekeeper;

import android.os.Bundle;
import android.widget.TextView;

import c.b.k.j;

/**
 * Info screen: shows the text passed in extra "com.example.eyekeeper.INFO".
 */
public class DisplayInfoActivity extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_info);
        TextView textView = findViewById(R.id.info_text);
        // A missing extra gives null, which the text view shows as empty text.
        textView.setText(getIntent().getStringExtra("com.example.eyekeeper.INFO"));
    }
}
