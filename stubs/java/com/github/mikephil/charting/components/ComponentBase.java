/*
 * Stand-in for com.github.mikephil.charting.components.ComponentBase (MPAndroidChart), which is not
 * available here.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Settings shared by the chart's legend and description.
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
