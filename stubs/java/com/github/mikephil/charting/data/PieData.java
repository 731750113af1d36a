/*
 * Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart), which is not available
 * here.
 */
package com.github.mikephil.charting.data;

/**
 * The data a PieChart shows: a single data set.
 */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * @return the number of slices
     */
    public int getEntryCount() {
        return dataSet.getValues().size();
    }

    /**
     * Sets the colour of the values drawn on the slices.
     */
    public void setValueTextColor(int color) {
        dataSet.setValueTextColor(color);
    }

    /**
     * Sets the size, in dp, of the values drawn on the slices.
     */
    public void setValueTextSize(float size) {
        dataSet.setValueTextSize(size);
    }
}
