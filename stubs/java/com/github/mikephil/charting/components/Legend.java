/*
 * Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart), which is not
 * available here.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend: one coloured label per slice.
 */
public class Legend extends ComponentBase {

    private boolean wordWrapEnabled;

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }
}
