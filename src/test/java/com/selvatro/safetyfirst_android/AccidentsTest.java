package com.selvatro.safetyfirst_android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;
import com.selvatro.safetyfirst_android.controllers.accidents.dashboard.ActivityAccidentDashboard;
import com.selvatro.safetyfirst_android.controllers.accidents.details.ActivityAccidentItem;
import com.selvatro.safetyfirst_android.controllers.accidents.list.ActivityAccidentList;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accident dashboard, the accident form and the accident list. */
public class AccidentsTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test method, so this cache holds for one test only and
     * that test logs in once.
     */
    private ActivityMainDashboard main;

    /** The accident tile of the main dashboard, logged in as admin the first time. */
    private ActivityAccidentDashboard openDashboard() throws Exception {
        // Later calls skip the login and reopen the tile from the same main dashboard.
        if (main == null)
            main = login("admin@example.com", "admin123");
        // Granted on every call, so a denyPermissions made in between is undone by the next
        // openDashboard.
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return openTile(main, 1);
    }

    private ActivityAccidentDashboard dashboardForFirstProject() throws Exception {
        ActivityAccidentDashboard dashboard = openDashboard();
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        return dashboard;
    }

    /** The chart's slices once the chart request has been answered. */
    private Map<String, Float> slices(ActivityAccidentDashboard dashboard) {
        // A hidden loader is taken to mean the chart request was answered. The TreeMap sorts the
        // labels, so toString is stable, e.g. "{Burn=1.0, Slip or Trip=1.0}".
        waitFor("the chart", () -> dashboard.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        Map<String, Float> counts = new TreeMap<>();
        for (PieEntry entry : ((PieChart) dashboard.findViewById(R.id.pieChartStatus)).getData().getDataSet().getValues())
            counts.put(entry.getLabel(), entry.getValue());
        return counts;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenProjectShowsTheAccidentTypeChartAndStartsTheRefreshService() throws Exception {
        ActivityAccidentDashboard dashboard = dashboardForFirstProject();
        assertEquals("Hull 101 Refit", text(dashboard, R.id.tvSelectionLabel));
        // Each slice's value is its accident count as a float. The first project has one Burn
        // accident and one Slip or Trip accident.
        assertEquals("{Burn=1.0, Slip or Trip=1.0}", slices(dashboard).toString());
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 1);
        assertEquals("{Fall from Height=1.0}", slices(dashboard).toString());

        // With a project chosen, the dashboard starts the refresh service when it comes up (the
        // main dashboard's start at login aside).
        application().clearStartedServices();
        // The project chosen last, the second one, stays chosen, so a new dashboard comes up
        // showing that project's chart.
        ActivityAccidentDashboard again = openDashboard();
        assertEquals("{Fall from Height=1.0}", slices(again).toString());
        // The only service started since clearStartedServices was called.
        assertEquals(DashboardAPIRequestService.class.getName(),
                shadowOf(again).getNextStartedService().getComponent().getClassName());

        // Without the permissions, a request the user dismissed comes back empty: nothing opens.
        application().denyPermissions(Manifest.permission.CAMERA);
        click(again, R.id.btnAddNewAction);
        // Empty permission and result arrays stand for a request the user dismissed.
        again.onRequestPermissionsResult(shadowOf(again).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Robolectric records the permission request itself as a started activity, so this is the
        // first entry. The form, had it opened, would be the next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(again).getNextStartedActivity().getAction());
        assertNull(shadowOf(again).getNextStartedActivity());

        // The chosen project is no longer stored: the dashboard comes up with nothing chosen.
        new SyncDBTransaction(context()).deleteAll(Project.class);
        // openDashboard grants the permissions again. With the projects deleted, the selection
        // label is empty.
        assertEquals("", text(openDashboard(), R.id.tvSelectionLabel));
    }

    /** Fills the form, with the type and contractor at the pickers' positions (-1 keeps them), and saves. */
    private void save(ActivityAccidentItem form, String description, int type, int contractor) {
        type(form, R.id.etAccidentDescription, description);
        if (type >= 0) {
            click(form, R.id.btnAccidentType);
            choose(form, type);
        }
        if (contractor >= 0) {
            click(form, R.id.btnContractor);
            choose(form, contractor);
        }
        click(form, R.id.btnSaveAction);
        // A hidden loader is taken to mean the save request has finished.
        waitFor("the save", () -> form.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
    }

    private JsonObject serverAccident(String description) {
        // Matches the back end's accidents on exact description and returns the first match, or
        // null when there is none. The null lets the wait at 388 poll until the sync lands.
        for (Object accident : backend.data().getAsJsonArray("accidents"))
            if (((JsonObject) accident).get("accident_description").getAsString().equals(description))
                return (JsonObject) accident;
        return null;
    }

    @Test
    public void addedThenEditedAccidentReachesTheListAndChartOnlineAndThroughTheSync() throws Exception {
        ActivityAccidentDashboard dashboard = dashboardForFirstProject();
        click(dashboard, R.id.btnAddNewAction);
        ActivityAccidentItem added = next(dashboard);
        // Type picker row 2 is Fall from Height and contractor row 1 is Harbour Electric, as the
        // edit form confirms at 363 and 364.
        save(added, "Hand caught in winch", 2, 1);
        assertEquals("Successfully saved.", ShadowToast.getTextOfLatestToast());

        click(dashboard, R.id.btnReviewList);
        ActivityAccidentList list = next(dashboard);
        waitFor("the list", () -> list.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        RecyclerView rows = list.findViewById(R.id.rvActions);
        // Robolectric runs no layout pass of its own, so the list is measured and laid out at
        // phone size to create the view holders that findViewHolderForAdapterPosition returns.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The first project's two seeded accidents plus the new one make three rows.
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        ActivityAccidentItem edited = next(list);
        assertEquals("Hand caught in winch", text(edited, R.id.etAccidentDescription));
        assertEquals("Fall from Height", text(edited, R.id.btnAccidentType));
        assertEquals("Harbour Electric", text(edited, R.id.btnContractor));
        // Type row 1 is Burn, and -1 keeps Harbour Electric as the contractor.
        save(edited, "Hand caught in winch cable", 1, -1);

        JsonObject accident = serverAccident("Hand caught in winch cable");
        assertEquals("Burn", accident.get("accident_type").getAsString());
        assertEquals("Harbour Electric", accident.get("contractor").getAsString());
        // The two projects hold 2 + 1 seeded accidents, plus the one added, for four. The edit
        // changed that row in place rather than adding a fifth.
        assertEquals(4, backend.data().getAsJsonArray("accidents").size());
        // Burn now counts 2: the seeded one and the edited one.
        assertEquals("{Burn=2.0, Slip or Trip=1.0}", slices(openDashboard()).toString());

        // Offline the accident is kept unsynced under a temporary id, and edited there.
        loseNetwork();
        // The first dashboard is still alive and is reused while the network is lost.
        click(dashboard, R.id.btnAddNewAction);
        ActivityAccidentItem offline = next(dashboard);
        save(offline, "Cut by sheet edge", 0, 0);
        assertEquals("Saved Offline", ShadowToast.getTextOfLatestToast());
        // The second save on the same form edits the offline record, so one unsynced accident
        // remains, as the size check shows.
        save(offline, "Cut by sheet edge on deck", -1, -1);
        List<AccidentItem> unsynced = new SyncDBTransaction(context()).getUnsyncObjects(AccidentItem.class);
        assertEquals(1, unsynced.size());
        assertTrue(unsynced.get(0).getId().startsWith("-"));
        assertEquals("Cut by sheet edge on deck", unsynced.get(0).getAccidentDescription());

        // Back online, the dashboard's sync dialog sends it.
        backOnline();
        openDashboard();
        waitFor("the sync", () -> serverAccident("Cut by sheet edge on deck") != null);
        // Type row 0, Slip or Trip, chosen before the offline edit, survives the edit and the
        // sync.
        assertEquals("Slip or Trip", serverAccident("Cut by sheet edge on deck").get("accident_type").getAsString());
    }

    @Test
    public void listIsFilteredByTypeAndContractorSearchedAndStoredForOffline() throws Exception {
        ActivityAccidentDashboard dashboard = dashboardForFirstProject();
        click(dashboard, R.id.btnReviewList);
        ActivityAccidentList list = next(dashboard);
        RecyclerView rows = list.findViewById(R.id.rvActions);
        waitFor("the list", () -> list.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Each picker leads with All; the filters go to the server and All clears them.
        filter(list, R.id.tvSelectAccidentType, 2);
        assertEquals("Burn", text(list, R.id.tvSelectAccidentType));
        assertEquals(1, rows.getAdapter().getItemCount());
        // No Burn accident has contractor row 2, so the list empties and its empty view shows.
        filter(list, R.id.tvSelectContractor, 2);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlEmptyList).getVisibility());
        filter(list, R.id.tvSelectContractor, 0);
        assertEquals("All", text(list, R.id.tvSelectContractor));
        assertEquals(1, rows.getAdapter().getItemCount());
        filter(list, R.id.tvSelectAccidentType, 0);
        assertEquals(2, rows.getAdapter().getItemCount());

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // The query narrows the loaded rows as it is typed, without being submitted. Clearing it
        // restores both rows.
        search.setQuery("SLAG", false);
        assertEquals(1, rows.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Offline the stored accidents are shown, and the filters apply to them.
        goOffline();
        click(dashboard, R.id.btnReviewList);
        ActivityAccidentList stored = next(dashboard);
        RecyclerView storedRows = stored.findViewById(R.id.rvActions);
        // goOffline stops the back end, so the list request fails with this toast and the rows
        // stored by the earlier load are shown.
        assertEquals("Problem Connecting to Server", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedRows.getAdapter().getItemCount());
        // Filter row 1 is the form picker's row 0, Slip or Trip. One stored accident has that
        // type, and the filter works here without the server.
        filter(stored, R.id.tvSelectAccidentType, 1);
        assertEquals(1, storedRows.getAdapter().getItemCount());
    }

    private void filter(ActivityAccidentList list, int picker, int position) {
        click(list, picker);
        choose(list, position);
        waitFor("the list", () -> list.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
    }
}
