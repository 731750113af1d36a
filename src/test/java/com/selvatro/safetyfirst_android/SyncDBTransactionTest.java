/*
 * Unit tests of SyncDBTransaction run directly against the store of the Robolectric application,
 * with no screens. Each test writes rows through db.add using small builders, then reads them back
 * through the query and offline-update methods. The expected id lists are compared in order, so
 * they fix both which rows match and how they are sorted: filtered remarks and accidents come back
 * with the newest created date first. Attachment tests cover lookups by several row ids, hard
 * deletes, and the soft delete that keeps a row for the sync.
 */
package com.selvatro.safetyfirst_android;

import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of SyncDBTransaction's queries and offline writes, on the store the app starts with. */
@RunWith(RobolectricTestRunner.class)
public class SyncDBTransactionTest {

    /**
     * JUnit creates a fresh test instance for each test, so each test gets its own
     * SyncDBTransaction.
     */
    private final SyncDBTransaction db = new SyncDBTransaction(RuntimeEnvironment.getApplication());

    /**
     * Stores a remark with the given ids and created date, which the ordering checks below rely
     * on, and returns it.
     */
    private SafetyItem remark(String id, String project, String area, String deck, String discipline,
                              String status, String created) {
        SafetyItem item = new SafetyItem();
        item.setId(id);
        item.setProjectId(project);
        item.setArea(area);
        item.setDeck(deck);
        item.setDiscipline(discipline);
        item.setStatus(status);
        item.setCreatedDate(created);
        db.add(item);
        return item;
    }

    /**
     * Empty area, deck and status, and a discipline left unset, mean that those filters are not
     * applied.
     */
    private static SafetyItemData filter(String project) {
        SafetyItemData data = new SafetyItemData();
        data.setProjectId(project);
        data.setAreaId("");
        data.setDeckId("");
        data.setStatus("");
        return data;
    }

    /**
     * SafetyItem and AccidentItem map to their id, and anything else is cast to Attachment and
     * maps to its uploaded id; any other type throws ClassCastException.
     */
    private static List<String> ids(List<?> objects) {
        List<String> ids = new ArrayList<>();
        for (Object object : objects)
            ids.add(object instanceof SafetyItem ? ((SafetyItem) object).getId()
                    : object instanceof AccidentItem ? ((AccidentItem) object).getId() : ((Attachment) object).getUploadedId());
        return ids;
    }

    /**
     * The uploaded name is derived from the id, for example "u1" gives "u1.jpg".
     */
    private Attachment attachment(String id, String rowId) {
        Attachment attachment = new Attachment();
        attachment.setUploadedId(id);
        attachment.setRowId(rowId);
        attachment.setUploadedName(id + ".jpg");
        db.add(attachment);
        return attachment;
    }

    @Test
    public void filteredQueriesApplyOnlyTheFiltersGivenNewestFirst() {
        remark("a", "1", "10", "20", "30", "Open", "2024-01-01 08:00:00");
        remark("b", "1", "11", "20", "31", "Closed", "2024-01-03 08:00:00");
        remark("c", "1", "10", "21", "30", "Closed", "2024-01-02 08:00:00");
        remark("d", "2", "10", "20", "30", "Closed", "2024-01-02 09:00:00");

        SafetyItemData data = filter("1");
        // For project 1 the order is b (Jan 3), c (Jan 2), a (Jan 1); d is left out because it
        // belongs to project 2.
        assertEquals(List.of("b", "c", "a"), ids(db.getActionsWithFilter(SafetyItem.class, data, new ArrayList<>())));
        data.setAreaId("10");
        // Area 10 drops b; adding deck 21 then leaves only c.
        assertEquals(List.of("c", "a"), ids(db.getActionsWithFilter(SafetyItem.class, data, new ArrayList<>())));
        data.setDeckId("21");
        assertEquals(List.of("c"), ids(db.getActionsWithFilter(SafetyItem.class, data, new ArrayList<>())));
        data = filter("1");
        data.setDisciplineId("31");
        // A fresh filter with discipline 31 keeps only b.
        assertEquals(List.of("b"), ids(db.getActionsWithFilter(SafetyItem.class, data, new ArrayList<>())));
        data = filter("");
        data.setStatus("Closed");
        // An empty project matches every project: the closed remarks are b, then d (Jan 2 09:00),
        // then c (Jan 2 08:00).
        assertEquals(List.of("b", "d", "c"), ids(db.getActionsWithFilter(SafetyItem.class, data, new ArrayList<>())));

        // The report's day: the project and the date inside the created date and time.
        data = filter("1");
        // "2024-01-02" matches the date part of c's created date; d has the same day but belongs
        // to project 2.
        data.setDueDate("2024-01-02");
        assertEquals(List.of("c"), ids(db.getActionsByDate(SafetyItem.class, data, new ArrayList<>())));

        // Accidents are filtered by their type and contractor.
        for (String[] row : new String[][]{{"x", "5", "7", "2024-01-01"}, {"y", "6", "7", "2024-01-02"},
                {"z", "5", "8", "2024-01-03"}}) {
            AccidentItem accident = new AccidentItem();
            accident.setId(row[0]);
            accident.setProjectId("1");
            accident.setAccidentTypeId(row[1]);
            accident.setContractorId(row[2]);
            accident.setCreatedDate(row[3]);
            db.add(accident);
        }
        data = filter("1");
        data.setAccidentTypeId("5");
        // Type 5 gives z (Jan 3) before x (Jan 1); adding contractor 7 then leaves x.
        assertEquals(List.of("z", "x"), ids(db.getActionsWithFilter(AccidentItem.class, data, new ArrayList<>())));
        data.setContractorId("7");
        assertEquals(List.of("x"), ids(db.getActionsWithFilter(AccidentItem.class, data, new ArrayList<>())));
    }

    @Test
    public void attachmentsOfSeveralRemarksAreJoinedWithOrAndDeletedTogether() {
        attachment("u1", "r1");
        attachment("u2", "r2");
        attachment("u3", "r3");
        attachment("u4", "r1");

        // A JSON array of row ids matches any of them, so r1 or r2 gives u1, u2, u4 in stored
        // order; a bare id like "r3" also works.
        assertEquals(List.of("u1", "u2", "u4"), ids(db.getUploadFileList(Attachment.class, "[\"r1\",\"r2\"]")));
        assertEquals(List.of("u3"), ids(db.getUploadFileList(Attachment.class, "r3")));
        // Deleting r3 and r1 together leaves only u2.
        db.deleteFileList(Attachment.class, "[\"r3\",\"r1\"]");
        assertEquals(List.of("u2"), ids(db.getAll(Attachment.class)));
    }

    @Test
    public void softDeletedAttachmentStaysForTheSyncButLeavesTheRemark() {
        attachment("u1", "r1");
        attachment("u2", "r1");
        Attachment upload = attachment("u3", "r2");
        // u3 is stored again after being marked unsynced, so it counts as a pending upload.
        upload.setSync(false);
        db.add(upload);

        // The soft delete marks u1 as deleted without removing it, and u1 then also shows among
        // the unsynced attachments.
        db.deleteUploadFileOffline(Attachment.class, "u1");
        Attachment deleted = (Attachment) db.getDynamicRealmObject(Attachment.class, "uploadedId", "u1");
        assertTrue(deleted.isDeleted());
        assertEquals(List.of("u1"), ids(db.getDeletedObjects(Attachment.class)));
        assertEquals(List.of("u1", "u3"), ids(db.getUnsyncObjects(Attachment.class)));
        // Unsynced uploads leave out the deleted u1, and the lookup by row r1 returns u2, skipping
        // u1.
        assertEquals(List.of("u3"), ids(db.getUnsyncAttachments(Attachment.class)));
        assertEquals("u2", ((Attachment) db.getAttachmentItem(Attachment.class, "rowId", "r1")).getUploadedId());
    }

    @Test
    public void offlineUpdatesWriteTheFormIntoTheStoredRowAndMarkItUnsynced() {
        remark("a", "1", "10", "20", "30", "Open", "2024-01-01 08:00:00");
        SafetyItemData form = filter("1");
        form.setId("a");
        form.setRemarkTitle("Changed");
        form.setAreaId("11");
        form.setArea("Galley");
        form.setDisciplineId("31");
        form.setDiscipline("Electrical");
        form.setStatus("Closed");
        form.setSync(false);
        // The form's area and discipline ids and names are both written: the names are checked
        // here, and the ids through the filter below.
        db.updateSafetyItemOffline(SafetyItem.class, form);
        SafetyItem item = (SafetyItem) db.getDynamicRealmObject(SafetyItem.class, "id", "a");
        assertEquals("Changed", item.getRemarkTitle());
        assertEquals("Galley", item.getAreaName());
        assertEquals("Electrical", item.getDisciplineName());
        assertFalse(item.isSync());
        // The ids written are the ones the list's filters query.
        SafetyItemData byFilter = filter("1");
        byFilter.setAreaId("11");
        byFilter.setDisciplineId("31");
        byFilter.setStatus("Closed");
        assertEquals(List.of("a"), ids(db.getActionsWithFilter(SafetyItem.class, byFilter, new ArrayList<>())));

        AccidentItem accident = new AccidentItem();
        accident.setId("x");
        db.add(accident);
        form = filter("1");
        form.setId("x");
        form.setAccident("Slipped");
        form.setAccidentTypeId("5");
        form.setSync(false);
        db.updateAccidentItemOffline(AccidentItem.class, form);
        AccidentItem stored = (AccidentItem) db.getDynamicRealmObject(AccidentItem.class, "id", "x");
        assertEquals("Slipped", stored.getAccidentDescription());
        assertEquals(List.of("x"), ids(db.getUnsyncObjects(AccidentItem.class)));
        // Saving the same form with sync true takes the accident off the unsynced list.
        form.setSync(true);
        db.updateAccidentItemOffline(AccidentItem.class, form);
        assertTrue(db.getUnsyncObjects(AccidentItem.class).isEmpty());

        // A check-out saved offline: found by its mobile id, always left unsynced.
        FWTimeLog log = new FWTimeLog();
        log.setMobileId("m1");
        log.setProjectId("1");
        log.setCheckInTime("2024-01-05 08:00:00");
        db.add(log);
        FireWatchItemData checkOut = new FireWatchItemData();
        checkOut.setMobileId("m1");
        checkOut.setProjectId("1");
        checkOut.setJdeNumber("JDE1001");
        checkOut.setCheckInTime("2024-01-05 08:00:00");
        checkOut.setCheckOutTime("2024-01-05 12:00:00");
        // The row is looked up by mobile id "m1" and project "1" and gets the check-out time and
        // JDE number.
        db.updateTimeLogOffline(FWTimeLog.class, checkOut);
        FWTimeLog storedLog = (FWTimeLog) db.getTimeLog(FWTimeLog.class, "m1", "1");
        assertEquals("2024-01-05 12:00:00", storedLog.getCheckOutTime());
        assertEquals("JDE1001", storedLog.getJdeNumber());
        assertEquals(1, db.getUnsyncObjects(FWTimeLog.class).size());
    }
}
