/*
 * Stand-in for MPAndroidChart 1.x (com.github.PhilJay:MPAndroidChart), which no Maven registry
 * serves: ready-made sets of bar colours (our own choice of colours).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Calm blues and greens. */
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(38, 120, 178), Color.rgb(42, 157, 143), Color.rgb(87, 117, 144),
            Color.rgb(67, 170, 139), Color.rgb(39, 76, 119)
    };

    /** Bright warm and cool colours. */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(231, 76, 60), Color.rgb(243, 156, 18), Color.rgb(39, 174, 96),
            Color.rgb(41, 128, 185), Color.rgb(142, 68, 173)
    };
}
