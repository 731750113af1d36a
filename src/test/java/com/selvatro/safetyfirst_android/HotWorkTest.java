/*
 * Tests the hot-work permit list and the permit form as the vendor account, whose login lands
 * straight on the list. Helpers wait for the list's loader, pick a project by position, and
 * measure and lay out the RecyclerView so that its rows have view holders. Checks cover the
 * adapter count and row text, search filtering, the form's General deck and area for a permit
 * without its own, the backend's hot_work_permits array after saves, and the local HotWork rows.
 * One of those rows is saved offline under a temporary id. The project chosen on the list is the
 * one the form shows.
 */
package com.selvatro.safetyfirst_android;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvatro.safetyfirst_android.controllers.hotwork.details.ActivityHotWorkDetails;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.HotWork;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hot-work permit list and the permit form, as the vendor who lands on them. */
public class HotWorkTest extends AppTestBase {

    /** The list a stored vendor session starts on, or the one the login routes to. */
    private ActivityHotWorkList list(ActivityHotWorkList list) {
        // Returns the same activity once its loader hides. It is used after login and again after
        // each project change.
        waitFor("the permits", () -> list.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        return list;
    }

    private ActivityHotWorkList openList() throws Exception {
        // The vendor's login returns the list itself, not the main dashboard.
        ActivityHotWorkList list = list(login("vendor@example.com", "vendor123"));
        click(list, R.id.tvSelectProject);
        choose(list, 0);
        // Choosing a project starts a new load, so the loader is waited on again.
        return list(list);
    }

    /**
     * An explicit measure and layout at a fixed 1080 by 1920 size makes the RecyclerView bind its
     * visible rows, so view holders can be found by position.
     */
    private RecyclerView rows(ActivityHotWorkList list) {
        RecyclerView rows = list.findViewById(R.id.rvActions);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenProjectsPermitsAreListedSearchedAndKeptForOffline() throws Exception {
        ActivityHotWorkList list = openList();
        // The first project has one permit, and its row shows the permit number, a dash, then the
        // contractor name.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("HW-1-1 - Acme Welding Ltd", text(list, R.id.tvDetails));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // "ACME" matches "Acme Welding Ltd", so the filter ignores case.
        search.setQuery("ACME", false);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // A query that matches nothing leaves the adapter empty.
        search.setQuery("blue coat", false);
        assertEquals(0, rows(list).getAdapter().getItemCount());

        // A permit on the General deck and area, which the form builds rather than stores.
        search.setQuery("", false);
        click(list, R.id.tvSelectProject);
        // Position 1 is the second project, whose permit has no deck or area of its own.
        choose(list, 1);
        // Tapping the row opens the details screen for that permit.
        rows(list(list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityHotWorkDetails general = next(list);
        assertEquals("General|General", text(general, R.id.btnDeck) + "|" + text(general, R.id.btnArea));
        // The first project is chosen again before going offline, so the list stored for offline
        // use is that project's list.
        click(list, R.id.tvSelectProject);
        choose(list, 0);
        list(list);

        goOffline();
        // launch starts the login screen, which forwards the stored vendor session to the list
        // that next returns.
        ActivityHotWorkList stored = list(next(launch()));
        // Offline, the fetch fails with this toast and the list falls back to the permits stored
        // while online.
        assertEquals("Problem Connecting to Server", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(stored).getAdapter().getItemCount());
        assertEquals("HW-1-1 - Acme Welding Ltd", text(stored, R.id.tvDetails));
    }

    /**
     * Picks by position: the second contractor, the second safety officer, the first deck and the
     * second area. The check after saving shows these are Harbour Electric, Oscar Officer, Deck 1
     * and Galley.
     */
    private void fill(ActivityHotWorkDetails form, String firezone) {
        click(form, R.id.btnContractor);
        choose(form, 1);
        click(form, R.id.btnSafetyOfficer);
        choose(form, 1);
        click(form, R.id.btnDeck);
        choose(form, 0);
        click(form, R.id.btnArea);
        choose(form, 1);
        type(form, R.id.etFirezone, firezone);
        type(form, R.id.etDescriptionOfWork, "Cut deck plate");
        type(form, R.id.etWorkInstructions, "Wet the deck first");
        type(form, R.id.etComment, "Night shift");
    }

    private void save(ActivityHotWorkDetails form) {
        click(form, R.id.btnSaveAction);
        // The save goes to the server, so the loader is waited on before the result is read.
        waitFor("the save", () -> form.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
    }

    @Test
    public void permitIsAddedEditedAndStoredOffline() throws Exception {
        ActivityHotWorkList list = openList();
        click(list, R.id.btnAddNewAction);
        ActivityHotWorkDetails added = next(list);
        // The new form takes the project chosen on the list.
        assertEquals("Hull 101 Refit", text(added, R.id.btnProject));
        fill(added, "FZ-7");
        save(added);
        assertEquals("Successfully saved.", ShadowToast.getTextOfLatestToast());
        // The new permit is the third entry, after the two already there, and the server gives it
        // id 1001.
        JsonObject permit = backend.data().getAsJsonArray("hot_work_permits").get(2).getAsJsonObject();
        assertEquals("1001", permit.get("id").getAsString());
        assertEquals("1", permit.get("project_id").getAsString());
        assertEquals("Harbour Electric Oscar Officer Deck 1 Galley FZ-7 Cut deck plate Wet the deck first Night shift",
                String.join(" ", permit.get("contractor_name").getAsString(), permit.get("safety_officer").getAsString(),
                        permit.get("deck_name").getAsString(), permit.get("area_name").getAsString(),
                        permit.get("firezone").getAsString(), permit.get("description_of_work").getAsString(),
                        permit.get("work_instructions").getAsString(), permit.get("comments").getAsString()));
        // The date shown on the form is sent unchanged.
        assertEquals(text(added, R.id.btnPermitDate), permit.get("permit_date").getAsString());
        // The stored permit now goes by the server's id.
        SyncDBTransaction db = new SyncDBTransaction(context());
        // The local row is found under "1001" and holds the firezone typed into the form.
        assertEquals("FZ-7", ((HotWork) db.getDynamicRealmObject(HotWork.class, "id", "1001")).getFirezone());

        // The app comes up again on the list, and the permit is opened from it and edited.
        ActivityHotWorkList again = list(next(launch()));
        // Position 1 is the new permit, listed after HW-1-1.
        rows(again).findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityHotWorkDetails edited = next(again);
        // Every field picked or typed when the permit was added is loaded back into the edit form.
        assertEquals("Harbour Electric|Oscar Officer|Deck 1|Galley|FZ-7", String.join("|", text(edited, R.id.btnContractor),
                text(edited, R.id.btnSafetyOfficer), text(edited, R.id.btnDeck), text(edited, R.id.btnArea),
                text(edited, R.id.etFirezone)));
        type(edited, R.id.etFirezone, "FZ-9");
        save(edited);
        // The edit sends an update, not a new permit, so the count stays at three.
        assertEquals(3, backend.data().getAsJsonArray("hot_work_permits").size());
        // The object read from the backend before the edit now holds the new firezone.
        assertEquals("FZ-9", permit.get("firezone").getAsString());
        assertEquals("FZ-9", ((HotWork) db.getDynamicRealmObject(HotWork.class, "id", "1001")).getFirezone());

        // Offline a new permit is stored unsynced under a temporary id.
        goOffline();
        click(again, R.id.btnAddNewAction);
        ActivityHotWorkDetails offline = next(again);
        fill(offline, "FZ-8");
        save(offline);
        assertEquals("Saved Offline", ShadowToast.getTextOfLatestToast());
        List<HotWork> unsynced = db.getUnsyncObjects(HotWork.class);
        assertEquals(1, unsynced.size());
        // Temporary ids of unsynced permits start with "-".
        assertTrue(unsynced.get(0).getId().startsWith("-"));
        assertEquals("FZ-8", unsynced.get(0).getFirezone());
        assertEquals("Harbour Electric", unsynced.get(0).getContractorName());
    }
}
