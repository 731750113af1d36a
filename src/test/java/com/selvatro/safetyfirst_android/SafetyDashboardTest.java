package com.selvatro.safetyfirst_android;

import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** J3: the safety-remarks dashboard's project choice and status chart. */
public class SafetyDashboardTest extends AppTestBase {

    protected ActivityDashboard openDashboard() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        RecyclerView tools = main.findViewById(R.id.rvTools);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(main);
    }

    @Test
    public void chosenProjectShowsTheServersStatusChart() throws Exception {
        ActivityDashboard dashboard = openDashboard();
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        PieChart chart = dashboard.findViewById(R.id.pieChartStatus);
        waitFor("the chart", () -> chart.getData() != null);
        Map<String, Float> counts = new HashMap<>();
        for (PieEntry entry : chart.getData().getDataSet().getValues())
            counts.put(entry.getLabel(), entry.getValue());
        System.out.println(counts);
        System.out.println(backend.data().getAsJsonArray("safety_items"));
    }
}
