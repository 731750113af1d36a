/*
 * Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart), which is not
 * available here.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text.
 */
public class Description extends ComponentBase {
}
