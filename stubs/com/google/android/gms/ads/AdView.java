/*
 * Stand-in for the ad banner. Ads are not rebuilt: it is an empty view and a request loads
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import d.b.b.a.a.e_2;

/**
 * In this stub the banner is a plain View with no children, unlike the Google Mobile Ads AdView,
 * which is a ViewGroup that holds the ad's views.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(e_2 request) {
    }
}
