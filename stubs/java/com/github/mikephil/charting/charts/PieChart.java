/*
 * Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart), which is not
 * available here. It keeps what it is given so the chart content can be read back, and draws the
 * slices plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * A pie chart: one slice per entry of its data set, sized by the entry's value.
 */
public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private int entryLabelColor = Color.WHITE;
    private boolean drawHoleEnabled = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    /**
     * Shows the data. This stand-in draws it at once instead of animating it.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * This stub draws only the slices, each entry label at 70% of the radius and a plain white
     * hole of half the radius. MPAndroidChart also draws the slice values, the legend, the
     * description and a translucent circle around the hole, and here the value text settings and
     * the label position are ignored.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        float total = 0;
        for (PieEntry entry : dataSet.getValues()) {
            total += entry.getValue();
        }
        if (total == 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float angle = 270f;
        for (int i = 0; i < dataSet.getValues().size(); i++) {
            PieEntry entry = dataSet.getValues().get(i);
            float sweep = 360f * entry.getValue() / total;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(bounds, angle, sweep, true, paint);

            double middle = Math.toRadians(angle + sweep / 2);
            paint.setColor(entryLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(entry.getLabel(), centerX + (float) Math.cos(middle) * radius * 0.7f,
                    centerY + (float) Math.sin(middle) * radius * 0.7f, paint);
            angle += sweep;
        }
        if (drawHoleEnabled) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius / 2, paint);
        }
    }
}
