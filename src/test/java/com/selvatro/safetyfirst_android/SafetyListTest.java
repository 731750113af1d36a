/*
 * Robolectric tests of the review list screen: a pull to refresh loads a project's remarks from
 * the back end, and then search, select mode for the PDF report, and the project, area, deck,
 * discipline and status pickers narrow what is shown, online and from the store when offline. Each
 * test starts from openList and reads the row titles through a forced layout pass, so all checks
 * compare ordered lists of titles. The pick helper opens a picker, checks its options in order,
 * chooses one, and waits until the loader is GONE and the rows match. Filters stay applied until a
 * picker's "All" entry clears them.
 */
package com.selvatro.safetyfirst_android;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.ActivitySafetyItem;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.ActivitySafetyList;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentExportPDF;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.SafetyItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review list and the option picker on it. */
public class SafetyListTest extends AppTestBase {

    /**
     * The two remarks of "Hull 101 Refit", in the order the list shows them after a refresh.
     */
    private static final List<String> BOTH = List.of("Trip hazard", "Unsecured cylinders");
    private static final List<String> AREAS = List.of("All", "Engine Room", "Galley");
    /**
     * Positions used below: 1 is "Open", 3 is "Closed", and 0 clears the status filter.
     */
    private static final List<String> STATUSES = List.of("All", "Open", "In Progress", "Closed", "No Status");

    /** Login, the safety tile, project "Hull 101 Refit", then the Review List button. */
    private ActivitySafetyList openList() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        ActivityDashboard dashboard = openTile(main, 0);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(dashboard, R.id.btnReviewList);
        ActivitySafetyList list = next(dashboard);
        // The list is read only after a short idle; before any refresh it has no rows.
        idleFor(100);
        return list;
    }

    /** Pull to refresh: what the SwipeRefreshLayout calls on its listener, the screen. */
    private void pullToRefresh(ActivitySafetyList list, List<String> expected) {
        list.onRefresh();
        // Waits both for the loader to be GONE and for the exact titles in order, so a list that
        // is still loading cannot pass.
        waitFor("the remarks " + expected, () -> list.findViewById(R.id.rlLoader).getVisibility() == View.GONE
                && rows(list).equals(expected));
    }

    /** The titles of the rows the list shows, after a layout pass. */
    private static List<String> rows(ActivitySafetyList list) {
        return texts(list.findViewById(R.id.rvActions), R.id.tvDetails);
    }

    private static List<String> texts(RecyclerView view, int textId) {
        // A 5000-pixel height lets every expected row be laid out; only laid-out children are
        // read, so rows past that height would be missing.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            texts.add(((TextView) view.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Opens the list's picker by its label, checks the options it lists and chooses one. */
    private void pick(ActivitySafetyList list, int labelId, List<String> options, int position, List<String> expected) {
        // The label opens a picker fragment tagged "create dialog", the same tag the report dialog
        // uses below.
        click(list, labelId);
        idleFor(300);
        Fragment picker = list.getSupportFragmentManager().findFragmentByTag("create dialog");
        RecyclerView view = picker.getView().findViewById(R.id.rvOptions);
        // The options load on their own, so they are polled until they match in order.
        waitFor("the options " + options, () -> texts(view, R.id.tvItemName).equals(options));
        choose(list, position);
        // The label then shows the chosen option's text, for example "Engine Room" for position 1
        // of AREAS.
        assertEquals(options.get(position), text(list, labelId));
        waitFor("the remarks " + expected, () -> list.findViewById(R.id.rlLoader).getVisibility() == View.GONE
                && rows(list).equals(expected));
    }

    private static String text(ActivitySafetyList list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private static MenuItem menuItem(ActivitySafetyList list, int id) {
        // The toolbar's menu holds the search and select items.
        return ((Toolbar) list.findViewById(R.id.fragment_toolbar)).getMenu().findItem(id);
    }

    @Test
    public void refreshedRemarksAreFilteredSearchedAndSelectedForTheReport() throws Exception {
        // Covers the first refresh, the search, select mode feeding the report, plain taps opening
        // a remark, and filters that together leave nothing.
        ActivitySafetyList list = openList();
        assertEquals("Hull 101 Refit", text(list, R.id.tvSelectProject));
        // The list is empty until the first refresh fetches remarks.
        assertEquals(List.of(), rows(list));
        pullToRefresh(list, BOTH);
        assertEquals(View.GONE, list.findViewById(R.id.rlEmptyList).getVisibility());


        SearchView search = (SearchView) menuItem(list, R.id.search).getActionView();
        // "cable" keeps "Trip hazard" even though its title does not contain the word, so the
        // search also matches text other than the title.
        search.setQuery("cable", false);
        assertEquals(List.of("Trip hazard"), rows(list));
        search.setQuery("", false);
        assertEquals(BOTH, rows(list));

        // Select: a tap marks a row; the report gets the marked remarks from the store.
        shadowOf(list).clickMenuItem(R.id.actionSelect);
        // Select mode switches the menu title to "Clear" and shows a selection icon on each row.
        assertEquals("Clear", menuItem(list, R.id.actionSelect).getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.rvActions);
        assertEquals(BOTH, rows(list));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ivSelection).getVisibility());
        // Tapping "Unsecured cylinders" marks it, and the report reads the marked remarks from the
        // store: one item, id "1".
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(list, R.id.btnGenerateReport);
        List<SafetyItem> selected = new SyncDBTransaction(context()).getSelectedSafetyItems(SafetyItem.class);
        assertEquals(1, selected.size());
        assertEquals("1", selected.get(0).getId());
        Fragment report = list.getSupportFragmentManager().findFragmentByTag("create dialog");
        assertTrue(report instanceof DialogFragmentExportPDF);
        // The report dialog is told that several remarks may be selected, and no screen is
        // started.
        assertTrue(report.getArguments().getBoolean("multiple-selection"));
        assertNull(shadowOf(list).getNextStartedActivity());

        // Clear: a tap opens the remark again.
        ((DialogFragment) report).getDialog().onBackPressed();
        idleFor(500);
        assertNull(list.getSupportFragmentManager().findFragmentByTag("create dialog"));
        shadowOf(list).clickMenuItem(R.id.actionSelect);
        assertEquals("Select", menuItem(list, R.id.actionSelect).getTitle().toString());
        assertEquals(BOTH, rows(list));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With select mode off, tapping row 0 starts the form for "Trip hazard", whose remark-id
        // extra is "2"; peek leaves the intent in place for the next line's get.
        assertEquals(ActivitySafetyItem.class.getName(), shadowOf(list).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("remark-id"));

        // Area "Engine Room" keeps only "Unsecured cylinders".
        pick(list, R.id.tvSelectArea, AREAS, 1, List.of("Unsecured cylinders"));
        // A status that no remark of that area has: the list empties.
        pick(list, R.id.tvSelectStatus, STATUSES, 3, List.of());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlEmptyList).getVisibility());
    }

    @Test
    public void pickersListTheProjectsOptionsAndTheirAllEntryClearsTheFilter() throws Exception {
        ActivitySafetyList list = openList();
        pullToRefresh(list, BOTH);
        // "Deck 2" keeps only "Trip hazard", and "All" brings both back.
        pick(list, R.id.tvSelectDeck, List.of("All", "Deck 1", "Deck 2"), 2, List.of("Trip hazard"));
        pick(list, R.id.tvSelectDeck, List.of("All", "Deck 1", "Deck 2"), 0, BOTH);
        // "Welding" keeps "Unsecured cylinders"; the status "Open" keeps the same remark.
        pick(list, R.id.tvSelectDiscipline, List.of("All", "Electrical", "Welding"), 2, List.of("Unsecured cylinders"));
        pick(list, R.id.tvSelectDiscipline, List.of("All", "Electrical", "Welding"), 0, BOTH);
        pick(list, R.id.tvSelectStatus, STATUSES, 1, List.of("Unsecured cylinders"));
        pick(list, R.id.tvSelectStatus, STATUSES, 0, BOTH);

        // The picker's search field narrows its list; the row chosen is the one shown.
        click(list, R.id.tvSelectArea);
        idleFor(300);
        Fragment picker = list.getSupportFragmentManager().findFragmentByTag("create dialog");
        RecyclerView options = picker.getView().findViewById(R.id.rvOptions);
        waitFor("the areas", () -> texts(options, R.id.tvItemName).size() == 3);
        ((EditText) picker.getView().findViewById(R.id.etSearch)).setText("GAL");
        assertEquals(List.of("Galley"), texts(options, R.id.tvItemName));
        // Position 0 of the narrowed list is "Galley", not the "All" at position 0 of the full
        // list.
        choose(list, 0);
        assertEquals("Galley", text(list, R.id.tvSelectArea));
        waitFor("the Galley remark", () -> rows(list).equals(List.of("Trip hazard")));
        pick(list, R.id.tvSelectArea, AREAS, 0, BOTH);
        pick(list, R.id.tvSelectArea, AREAS, 1, List.of("Unsecured cylinders"));

        // Another project, which has no "All" entry: its remarks, whatever area of the old one was
        // chosen, and it is remembered.
        pick(list, R.id.tvSelectProject, List.of("Hull 101 Refit", "Hull 202 Newbuild"), 1, List.of("Scaffold check"));
        // The area label is reset to "All" and the new project id is kept by ApplicationClass.
        assertEquals("All", text(list, R.id.tvSelectArea));
        assertEquals("2", ApplicationClass.getInstance().getProjectId());
        // The areas offered now belong to the new project; position 2 is "Cargo Hold".
        pick(list, R.id.tvSelectArea, List.of("All", "Bridge", "Cargo Hold"), 2, List.of("Scaffold check"));
    }

    @Test
    public void refreshKeepsUnsyncedRemarksAndOfflineTheStoredListIsFiltered() throws Exception {
        ActivitySafetyList list = openList();
        pullToRefresh(list, BOTH);
        pick(list, R.id.tvSelectArea, AREAS, 0, BOTH); // stores the areas for the offline picker
        SyncDBTransaction<SafetyItem> db = new SyncDBTransaction<>(context());
        // An unsynced remark with a negative id, status "Closed", area "2", in project 1.
        SafetyItem offline = new SafetyItem();
        offline.setId("-5");
        offline.setProjectId("1");
        offline.setRemarkTitle("Saved offline");
        offline.setArea("2");
        offline.setStatus("Closed");
        offline.setCreatedDate("2024-03-01 08:00:00");
        offline.setSync(false);
        db.add(offline);
        // A copy of stored remark 1, saved under id "77", which the server does not have.
        SafetyItem gone = db.copyFromRealm(db.getDynamicRealmObject(SafetyItem.class, "id", "1"));
        gone.setId("77");
        gone.setRemarkTitle("Deleted on the server");
        db.add(gone);

        // The refresh drops stored synced remarks the server no longer has and keeps unsynced ones.
        pullToRefresh(list, List.of("Saved offline", "Trip hazard", "Unsecured cylinders"));
        // The refresh deleted remark 77 from the store.
        assertNull(db.getDynamicRealmObject(SafetyItem.class, "id", "77"));

        goOffline();
        // Offline, "Closed" is applied to the stored remarks, giving "Saved offline" and "Trip
        // hazard", and the failed request shows a toast.
        pick(list, R.id.tvSelectStatus, STATUSES, 3, List.of("Saved offline", "Trip hazard"));
        assertEquals("Problem Connecting to Server", ShadowToast.getTextOfLatestToast());
        // Area "Engine Room" with "Closed" leaves no rows, so the empty placeholder shows.
        pick(list, R.id.tvSelectArea, AREAS, 1, List.of());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlEmptyList).getVisibility());
        // Clearing the status while "Engine Room" stays picked leaves "Unsecured cylinders".
        pick(list, R.id.tvSelectStatus, STATUSES, 0, List.of("Unsecured cylinders"));
    }
}
