/*
 * Tests that changes saved while offline (a remark with two new photos, the deletion of a photo
 * the server already holds, an accident and a fire-watch check-in) reach the back end's JSON data,
 * either through the sync dialog opened from dashboard tile 0 or through the dashboard service run
 * from tile 1. chooseProject must run first, because it sets the db field and the chosen project
 * that storeOfflineChanges reads. storeOfflineChanges records the local ids in remarkId,
 * accidentId and mobileId, which assertChangesReachedBackend then uses to check both the server
 * tables and the local Realm rows. Other tests cover the service fetching a list again after an
 * expired token, running without a project, and keeping every change while offline.
 */
package com.selvatro.safetyfirst_android;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.DateHelper;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.AccidentType;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.People;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.models.Supplier;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline changes reach the back end through the sync dialog and the dashboard service. */
public class SyncTest extends AppTestBase {

    /**
     * The remark and accident texts are how the server rows are found again, because the server
     * gives them ids of its own.
     */
    private static final String REMARK = "Ladder missing at frame 40";
    private static final String ACCIDENT = "Hand cut on a grinder";
    private SyncDBTransaction db;
    /**
     * Set by storeOfflineChanges and read by assertChangesReachedBackend. remarkId and accidentId
     * hold the same string, dash + millis, because millis is read once.
     */
    private String remarkId, accidentId, mobileId;

    /** Logs in, opens the tile's dashboard and chooses the first project there. */
    private ActivityMainDashboard chooseProject(int tile) throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        FragmentActivity dashboard = openTile(main, tile);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        // Opened only after a project is chosen, and shared by every helper below through this
        // field.
        db = new SyncDBTransaction(context());
        return main;
    }

    /**
     * Stores what the screens store when saving offline: a new remark with two new photos, the
     * deletion of a photo already on the server, a new accident and a fire-watch check-in.
     */
    private void storeOfflineChanges() throws Exception {
        String projectId = ApplicationClass.getInstance().getProjectId();
        // millis is taken once, so with a value X the remark and the accident get the id dash + X,
        // and the photos get the names X and X1 with the ids dash + X and dash + X1.
        String dash = context().getString(R.string.dash), millis = DateHelper.getMillisDate();

        SafetyItemData remark = new SafetyItemData();
        remark.setId(remarkId = dash + millis);
        remark.setProjectId(projectId);
        remark.setRemarkTitle("Missing ladder");
        remark.setRemark(REMARK);
        remark.setStatus("Open");
        remark.setAreaId("1");
        remark.setDeckId("2");
        remark.setSync(false);
        // The list row and the remark data share remarkId; the row is added first and
        // updateSafetyItemOffline then stores the remark's fields under SafetyItem.class.
        SafetyItem item = new SafetyItem();
        item.setId(remarkId);
        item.setCreatedDate(DateHelper.getCurrentFormattedDate());
        item.setSelected(false);
        db.add(item);
        db.updateSafetyItemOffline(SafetyItem.class, remark);

        // Two photos with different names, so neither file nor id collides;
        // assertChangesReachedBackend expects exactly these two on the server remark.
        for (String name : new String[]{millis, millis + "1"}) {
            File photo = new File(ImageHelper.getAttachmentPath(context()), name + ".png");
            // The attachment folder may not exist yet, and Files.write throws if the parent
            // directory is missing.
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            db.add(attachment(dash + name, remarkId, photo.getName(), false));
        }

        // Photo 900 must exist on the server (row 1) and locally as synced before its offline
        // deletion is marked, so that the deleted-attachments step has a row to remove on both
        // sides.
        addPhotoOnServer("900");
        db.add(attachment("900", "1", "900_old.png", true));
        db.deleteUploadFileOffline(Attachment.class, "900");

        AccidentItem accident = new AccidentItem();
        accident.setId(accidentId = dash + millis);
        accident.setProjectId(projectId);
        accident.setAccidentDescription(ACCIDENT);
        accident.setAccidentTypeId("1");
        accident.setContractorId("1");
        accident.setDateOfAccident(DateHelper.getCurrentFormattedDate());
        accident.setCreatedDate(DateHelper.getCurrentFormattedDate());
        accident.setSync(false);
        db.add(accident);

        FWTimeLog log = new FWTimeLog();
        // The fire-watch log has no id of its own; this mobile id is the key later looked up in
        // the server's time_logs.
        log.setMobileId(mobileId = DateHelper.getCurrentDueDate(false) + "-JDE1001");
        log.setProjectId(projectId);
        log.setJdeNumber("JDE1001");
        log.setCheckInTime(DateHelper.getCurrentFormattedDateWithTime());
        // An empty check-out time leaves the worker checked in.
        log.setCheckOutTime("");
        log.setSync(false);
        db.add(log);
    }

    /** A photo of the first seeded remark, uploaded earlier. */
    private void addPhotoOnServer(String id) {
        // For the id "900" this adds a row with uploaded_id 900, row_id 1 and uploaded_name
        // 900_old.png, which matches the local attachment made next to it.
        JsonObject photo = new JsonObject();
        photo.addProperty("uploaded_id", id);
        photo.addProperty("row_id", "1");
        photo.addProperty("uploaded_name", id + "_old.png");
        backend.data().getAsJsonArray("attachments").add(photo);
    }

    /**
     * isSync tells whether the server already holds the file; isDeleted always starts false, and
     * only deleteUploadFileOffline marks a row deleted.
     */
    private static Attachment attachment(String uploadedId, String rowId, String name, boolean isSync) {
        Attachment attachment = new Attachment();
        attachment.setUploadedId(uploadedId);
        attachment.setRowId(rowId);
        attachment.setUploadedName(name);
        attachment.setSync(isSync);
        attachment.setDeleted(false);
        return attachment;
    }

    /**
     * Returns the first row whose key, read as a string, equals value; rows without the key are
     * skipped, and null means no match, so callers that read fields of the result fail with a
     * NullPointerException rather than an assertion.
     */
    private JsonObject onServer(String table, String key, String value) {
        for (JsonElement row : backend.data().getAsJsonArray(table))
            if (row.getAsJsonObject().has(key) && value.equals(row.getAsJsonObject().get(key).getAsString()))
                return row.getAsJsonObject();
        return null;
    }

    /** The server holds every change, and the local rows carry the server's ids, synced. */
    private void assertChangesReachedBackend() {
        JsonObject serverRemark = onServer("safety_items", "remarks", REMARK);
        // Area and deck are compared in one string, so a mismatch shows both values at once.
        assertEquals("area 1, deck 2", "area " + serverRemark.get("area").getAsString() + ", deck " + serverRemark.get("deck").getAsString());
        String serverRemarkId = serverRemark.get("id").getAsString();
        List<String> photos = new ArrayList<>();
        // Counting server photos by the server's remark id shows that they were re-pointed from
        // the local id; photo 900 hangs on row 1 and is not counted.
        for (JsonElement row : backend.data().getAsJsonArray("attachments"))
            if (serverRemarkId.equals(row.getAsJsonObject().get("row_id").getAsString()))
                photos.add(row.getAsJsonObject().get("uploaded_id").getAsString());
        assertEquals(2, photos.size());
        assertNull(onServer("attachments", "uploaded_id", "900"));
        String serverAccidentId = onServer("accidents", "accident_description", ACCIDENT).get("id").getAsString();
        assertNotNull(onServer("time_logs", "mobile_id", mobileId));

        // The row under the local id is gone and a synced row exists under the server id, so sync
        // replaces local rows rather than marking them.
        assertNull(db.getDynamicRealmObject(SafetyItem.class, "id", remarkId));
        assertTrue(((SafetyItem) db.getDynamicRealmObject(SafetyItem.class, "id", serverRemarkId)).isSync());
        assertNull(db.getDynamicRealmObject(AccidentItem.class, "id", accidentId));
        assertTrue(((AccidentItem) db.getDynamicRealmObject(AccidentItem.class, "id", serverAccidentId)).isSync());
        // Each local photo row must now point at the server remark too, not at remarkId.
        for (String photo : photos)
            assertEquals(serverRemarkId, ((Attachment) db.getDynamicRealmObject(Attachment.class, "uploadedId", photo)).getRowId());
        assertNull(db.getDynamicRealmObject(Attachment.class, "uploadedId", "900"));
        // Nothing of any of the four synced types may be left unsynced.
        for (Class<?> type : new Class<?>[]{SafetyItem.class, AccidentItem.class, FWTimeLog.class, Attachment.class})
            assertTrue(type.getSimpleName(), db.getUnsyncObjects(type).isEmpty());
    }

    @Test
    public void syncDialogSendsEveryKindOfOfflineChange() throws Exception {
        ActivityMainDashboard main = chooseProject(0);
        // Offline, opening the tile must not show the sync dialog, which is looked up by the tag
        // "create dialog".
        loseNetwork();
        storeOfflineChanges();
        FragmentActivity offline = openTile(main, 0);
        idleFor(500);
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("create dialog"));

        // The phone is online but the server out of reach: each stage fails and the next one
        // still runs, to the last.
        backOnline();
        // The device reports a network, but requests get no answer while the back end is paused.
        backend.pause();
        FragmentActivity unreachable = openTile(main, 0);
        idleFor(500);
        View failed = unreachable.getSupportFragmentManager().findFragmentByTag("create dialog").getView();
        // The deleted-attachments icon is the last one to appear, so waiting for it covers every
        // earlier stage.
        waitFor("the last step", () -> failed.findViewById(R.id.ivDeletedAttachments).getVisibility() == View.VISIBLE);
        for (int step : new int[]{R.id.ivSyncRemarks, R.id.ivSyncAccidents, R.id.ivSyncFireWatch, R.id.ivDeletedAttachments})
            assertEquals(R.drawable.ic_sync_failed, shadowOf(((ImageView) failed.findViewById(step)).getDrawable()).getCreatedFromResId());
        // The failed run left the offline remark unsynced.
        assertEquals(1, db.getUnsyncObjects(SafetyItem.class).size());

        // Reopening the tile with the back end answering runs the dialog again on the same stored
        // changes.
        backend.resume();
        FragmentActivity dashboard = openTile(main, 0);
        idleFor(500);
        View sync = dashboard.getSupportFragmentManager().findFragmentByTag("create dialog").getView();
        waitFor("the last step", () -> sync.findViewById(R.id.ivDeletedAttachments).getVisibility() == View.VISIBLE);
        // All five stages, the photo upload included, must end on the done icon.
        for (int step : new int[]{R.id.ivSyncRemarks, R.id.ivSyncAccidents, R.id.ivSyncFireWatch, R.id.ivUploadFiles,
                R.id.ivDeletedAttachments}) {
            ImageView icon = sync.findViewById(step);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(R.drawable.ic_sync_done, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertChangesReachedBackend();
    }

    @Test
    public void dashboardServiceSendsOfflineChangesAndRefreshesRealm() throws Exception {
        ActivityMainDashboard main = chooseProject(1);
        openTile(main, 1);
        storeOfflineChanges();
        // Photo 901 exists only on the server, so finding it locally later shows that attachments
        // were downloaded.
        addPhotoOnServer("901");

        runStartedService();
        assertChangesReachedBackend();
        assertNotNull(db.getDynamicRealmObject(Attachment.class, "uploadedId", "901"));

        // tables and types are parallel arrays: each server table must have as many rows as the
        // local Realm holds of the matching type.
        String[] tables = {"projects", "areas", "decks", "disciplines", "people", "accident_types", "suppliers"};
        Class<?>[] types = {Project.class, Area.class, Deck.class, Discipline.class, People.class, AccidentType.class,
                Supplier.class};
        for (int i = 0; i < tables.length; i++)
            assertEquals(tables[i], backend.data().getAsJsonArray(tables[i]).size(), db.getAll(types[i]).size());
        String projectId = ApplicationClass.getInstance().getProjectId();
        // Every server remark of the chosen project must now exist locally under its server id.
        for (JsonElement remark : backend.data().getAsJsonArray("safety_items"))
            if (projectId.equals(remark.getAsJsonObject().get("project_id").getAsString()))
                assertNotNull(db.getDynamicRealmObject(SafetyItem.class, "id", remark.getAsJsonObject().get("id").getAsString()));
    }

    @Test
    public void dashboardServiceFetchesAListAgainOnceTheTokenThatExpiredOnItIsRefreshed() throws Exception {
        chooseProject(1);
        DashboardAPIRequestService service = runStartedService();
        // Accident types first, as the users' step goes on to them and would refill them.
        String[] tables = {"accident_types", "people"};
        Class<?>[] types = {AccidentType.class, People.class};
        int[] steps = {APIRequestCode.CODE_GET_ACCIDENT_TYPES, APIRequestCode.CODE_GET_USERS};
        for (int i = 0; i < steps.length; i++) {
            Class<?> type = types[i];
            // The server's count is read before the local rows are deleted; the empty table then
            // makes the refill visible.
            int onServer = backend.data().getAsJsonArray(tables[i]).size();
            db.deleteAll(type);
            // The step's list is answered with an expired token.
            service.onFailed(steps[i], "Expired token");
            // Passes only once the step's list has been fetched again in full.
            waitFor(tables[i] + " fetched again", () -> db.getAll(type).size() == onServer);
        }
    }

    @Test
    public void dashboardServiceWithoutAProjectStopsOfflineToo() throws Exception {
        // No project is chosen here, and the test has no assertion: it passes if runStartedService
        // completes without throwing.
        login("admin@example.com", "admin123");
        loseNetwork();
        runStartedService();
    }

    @Test
    public void dashboardServiceOfflineSkipsEveryStepAndKeepsTheChanges() throws Exception {
        ActivityMainDashboard main = chooseProject(1);
        loseNetwork();
        // Offline, the service is expected to leave each stored change as it is.
        storeOfflineChanges();
        openTile(main, 1);

        runStartedService();
        // One unsynced remark, accident and log each, and the marked deletion of photo 900, are
        // kept.
        for (Class<?> type : new Class<?>[]{SafetyItem.class, AccidentItem.class, FWTimeLog.class})
            assertEquals(type.getSimpleName(), 1, db.getUnsyncObjects(type).size());
        assertEquals(1, db.getDeletedObjects(Attachment.class).size());
        assertNull(onServer("safety_items", "remarks", REMARK));
    }
}
