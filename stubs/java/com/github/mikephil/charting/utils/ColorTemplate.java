/*
 * Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart), which is not
 * available here. The palettes are this stand-in's own.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Ready-made colour palettes for data sets.
 */
public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(220, 60, 60), Color.rgb(245, 160, 30), Color.rgb(240, 215, 40),
            Color.rgb(60, 170, 90), Color.rgb(50, 120, 210)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(235, 90, 150), Color.rgb(255, 140, 90), Color.rgb(250, 235, 110),
            Color.rgb(120, 220, 150), Color.rgb(90, 200, 235)
    };

    public static final int[] PASTEL_COLORS = {
            Color.rgb(170, 150, 200), Color.rgb(150, 190, 210), Color.rgb(200, 220, 170),
            Color.rgb(240, 200, 170), Color.rgb(230, 170, 185)
    };
}
