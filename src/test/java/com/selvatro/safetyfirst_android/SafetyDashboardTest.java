/*
 * Tests the safety-remarks dashboard opened from the main dashboard's first tile. slices waits
 * until the pie chart has data and returns its entries as a map from label to value. remark builds
 * a SafetyItem with only id, project, status and sync flag set, for rows put straight into the
 * local database. The tests show the chart empty until a project is chosen, and the server's
 * counts while nothing is stored. They also show a sync dialog when an unsynced remark exists, the
 * saved choice dropped once its project is gone, and offline counts built from stored remarks.
 */
package com.selvatro.safetyfirst_android;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.DialogFragmentSync;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The safety-remarks dashboard's project choice, status chart and sync prompt. */
public class SafetyDashboardTest extends AppTestBase {

    /** The chart's slices, label to count, once the chart has data. */
    private Map<String, Float> slices(ActivityDashboard dashboard) {
        PieChart chart = dashboard.findViewById(R.id.pieChartStatus);
        // Chart data arrive after a load, so they are polled for.
        waitFor("the chart", () -> chart.getData() != null);
        Map<String, Float> counts = new TreeMap<>();
        // A repeated label would overwrite the earlier one, so the map matches the chart only
        // while labels are unique.
        for (PieEntry entry : chart.getData().getDataSet().getValues())
            counts.put(entry.getLabel(), entry.getValue());
        return counts;
    }

    private static SafetyItem remark(String id, String projectId, String status, boolean isSync) {
        SafetyItem item = new SafetyItem();
        item.setId(id);
        item.setProjectId(projectId);
        item.setStatus(status);
        item.setSync(isSync);
        return item;
    }

    @Test
    public void chosenProjectShowsTheServersChartAndUnsyncedRowsOpenTheSyncDialog() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        ActivityDashboard dashboard = openTile(main, 0);
        // With no project chosen, the chart has no data.
        assertNull(((PieChart) dashboard.findViewById(R.id.pieChartStatus)).getData());

        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        assertEquals("Hull 101 Refit", ((TextView) dashboard.findViewById(R.id.tvSelectionLabel)).getText().toString());
        // Choosing the project stores its id on the application.
        assertEquals("1", ApplicationClass.getInstance().getProjectId());
        // Nothing is stored yet, so the counts can only be the server's, of project 1 alone.
        Map<String, Float> expected = new TreeMap<>(Map.of("Open", 1f, "Closed", 1f));
        assertEquals(expected, slices(dashboard));
        // Nothing is unsynced yet, so no dialog is shown under this tag.
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("create dialog"));

        // A remark saved offline: on the next visit the project is restored and sync is offered.
        new SyncDBTransaction(context()).add(remark("-1", "1", "Open", false));
        ActivityDashboard again = openTile(main, 0);
        // The dialog is added after the screen starts, so the looper runs briefly before the
        // lookup.
        idleFor(100);
        DialogFragment sync = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("create dialog");
        assertTrue(sync instanceof DialogFragmentSync);
        // It cannot be cancelled, so the user has to answer it.
        assertFalse(sync.isCancelable());
        assertEquals("Hull 101 Refit", ((TextView) again.findViewById(R.id.tvSelectionLabel)).getText().toString());

        // The chosen project is no longer stored: the dashboard comes up with nothing chosen.
        new SyncDBTransaction(context()).deleteAll(Project.class);
        ActivityDashboard stale = openTile(main, 0);
        assertEquals("", ((TextView) stale.findViewById(R.id.tvSelectionLabel)).getText().toString());
        assertNull(((PieChart) stale.findViewById(R.id.pieChartStatus)).getData());
    }

    @Test
    public void offlineTheChartCountsStoredRemarksWithOneNoStatusSliceAndNoSyncPrompt() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        ActivityDashboard dashboard = openTile(main, 0);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        // The online load finishes before rows are added, so it cannot mix with the offline counts
        // below.
        slices(dashboard);

        SyncDBTransaction db = new SyncDBTransaction(context());
        int id = 0;
        for (String status : new String[]{"Open", "Open", "Open", "No Status", "No Status", null, "", "Rejected"})
            db.add(remark(String.valueOf(++id), "1", status, true));
        db.add(remark("-9", "1", "Open", false));
        // A remark of another project, which must not be counted.
        db.add(remark("20", "2", "Closed", true));
        goOffline();

        ActivityDashboard offline = openTile(main, 0);
        // Four "Open" (one unsynced); "No Status", null and "" in one slice; "Rejected" is no
        // status of R.array.status; project 2 is not counted.
        Map<String, Float> expected = new TreeMap<>(Map.of("Open", 4f, "No Status", 4f));
        assertEquals(expected, slices(offline));
        // Offline, no sync prompt is shown, even with an unsynced remark stored.
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("create dialog"));
    }
}
