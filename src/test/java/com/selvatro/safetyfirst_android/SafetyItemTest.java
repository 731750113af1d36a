/*
 * Robolectric tests that drive the safety remark form (ActivitySafetyItem) the way a user would,
 * then check what reached the back end's JSON data and the local SyncDBTransaction store. Each
 * test logs in, opens the first tile, picks the first project through rlSelection, and grants
 * storage and camera before reaching the form; addRemark opens an empty form from the dashboard,
 * and editRemark opens a stored remark from a refreshed review list. takePhoto, statusAndDueDate
 * and pickFromPopUp fill the form, while serverRemark and serverPhotos read the back end's arrays.
 * Saves finish on other threads, so each step that waits polls with waitFor until the rlLoader
 * overlay is hidden.
 */
package com.selvatro.safetyfirst_android;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.ActivitySafetyItem;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.ActivitySafetyList;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.SafetyItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A safety remark added and edited with photos, online and offline. */
public class SafetyItemTest extends AppTestBase {

    /** The dashboard's Add New Action, once storage and camera are allowed. */
    private ActivitySafetyItem addRemark(ActivityDashboard dashboard) {
        // Granting first means the click opens the form directly instead of stopping at the
        // permission request that the first test answers by hand.
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(dashboard, R.id.btnAddNewAction);
        return next(dashboard);
    }

    /** A camera app answers the capture with a photo written where the screen asked. */
    private void takePhoto(ActivitySafetyItem item) throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in Robolectric's package
        // manager, so the screen's lookup for a camera app finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(item, R.id.btnCamera);
        // The capture intent the screen started for a result carries, in EXTRA_OUTPUT, the Uri
        // where the screen expects the photo.
        ShadowActivity.IntentForResult capture = shadowOf(item).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the Uri's last path segment is kept, so the file is written under external storage
        // in MyDir, whatever folder the Uri itself names.
        File file = new File(Environment.getExternalStorageDirectory(), "MyDir/" + output.getLastPathSegment());
        // A real 40 by 30 RGB image is written as PNG, so the screen has a decodable file to show
        // and upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // RESULT_OK comes with null data, as a camera that wrote to EXTRA_OUTPUT returns it, so
        // the screen has to find the photo by the path it chose.
        shadowOf(item).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Without the pause, two photos taken in a row could get the same name and the second
        // would overwrite the first.
        Thread.sleep(2); // photos are named by the millisecond
    }

    /** The form's status at the position and due date, as a user picks them. */
    private void statusAndDueDate(ActivitySafetyItem item, int status, int year, int month, int day) {
        click(item, R.id.btnStatus);
        // The position maps to the status label: 1 gives "In Progress" and 2 gives "Closed", as
        // the assertions further down check.
        choose(item, status);
        click(item, R.id.btnDueDate);
        // The date picker sits in a dialog fragment tagged "timePicker", even though it is a
        // DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) item.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // The month is zero-based, as DatePickerDialog takes it: updateDate(2027, 1, 3) is saved
        // as due date "2027-02-03".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the form's field and the row at the position in the pop-up list under it. */
    private void pickFromPopUp(ActivitySafetyItem item, int field, int position) {
        click(item, field);
        // The rows are the pop-up content view's child at index 1.
        RecyclerView rows = (RecyclerView) ((ViewGroup) application().getLatestPopupWindow().getContentView()).getChildAt(1);
        // A RecyclerView has no view holders until a layout pass binds its rows, so without
        // laidOut the lookup would return null.
        laidOut(rows).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private RecyclerView laidOut(Activity activity, int id) {
        return laidOut((RecyclerView) activity.findViewById(id));
    }

    /**
     * Forces an exact 1080 by 1920 measure and layout, so the rows that fit in that height get
     * bound view holders; rows below 1920 pixels stay unbound.
     */
    private RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Taps the delete icon on the attachment at that adapter position and then waits for the
     * loader, because a deletion made online reaches the server before the overlay hides.
     */
    private void deletePhoto(ActivitySafetyItem item, int position) {
        laidOut(item, R.id.rvAttachments).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.ivDeletedAttachments).performClick();
        waitFor("the photo deletion", () -> loaderGone(item));
    }

    /** Read while no request is on its way, as the back end answers on its own thread. */
    private JsonObject serverRemark(String title) {
        // Returns the first remark in the back end's "safety_items" whose "remark_title" matches,
        // or null if there is none.
        for (JsonElement e : backend.data().getAsJsonArray("safety_items"))
            if (title.equals(e.getAsJsonObject().get("remark_title").getAsString()))
                return e.getAsJsonObject();
        return null;
    }

    /**
     * Collects the "uploaded_name" of each back-end attachment whose "row_id" is the remark's id,
     * in array order; the list is empty if the remark has no photos.
     */
    private List<String> serverPhotos(String remarkId) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : backend.data().getAsJsonArray("attachments"))
            if (remarkId.equals(e.getAsJsonObject().get("row_id").getAsString()))
                names.add(e.getAsJsonObject().get("uploaded_name").getAsString());
        return names;
    }

    /**
     * True when the loader is INVISIBLE or GONE, which the tests take as the sign that a save,
     * delete or load is over.
     */
    private boolean loaderGone(Activity activity) {
        return activity.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE;
    }

    /**
     * Searches only the rows bound by the layout pass and returns the first row whose tvDetails
     * text is the title, or null.
     */
    private View row(ActivitySafetyList list, String title) {
        RecyclerView rows = laidOut(list, R.id.rvActions);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tvDetails)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    /** The review list from the dashboard, after a pull to refresh showing the given row. */
    private ActivitySafetyList openList(ActivityDashboard dashboard, String title) {
        click(dashboard, R.id.btnReviewList);
        ActivitySafetyList list = next(dashboard);
        // Calls the refresh callback directly, as a pull on the list would.
        list.onRefresh();
        waitFor("the row " + title, () -> row(list, title) != null);
        return list;
    }

    /** Opens the review list's row with the given title for editing. */
    private ActivitySafetyItem editRemark(ActivityDashboard dashboard, String title) {
        ActivitySafetyList list = openList(dashboard, title);
        row(list, title).performClick();
        ActivitySafetyItem item = next(list);
        // The edit screen shows its loader while it fetches the remark's photos, so checks made
        // before it hides could see no attachments.
        waitFor("the remark's photos", () -> loaderGone(item));
        return item;
    }

    /** The text of the snackbar the screen shows. */
    private String snackbar(Activity activity) {
        // The snackbar's view is looked up in the window's decor view by the design library's
        // snackbar_text id, after a short idle so it has been shown.
        idleFor(100);
        return ((TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void remarkAddedWithPhotosShowsInTheReviewListAndOnTheServer() throws Exception {
        // Adds a remark with the form online: the permission denial path, the missing-fields
        // check, every pick list, and one photo kept out of two.
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        // runStartedService runs the service the main dashboard started; it downloads the pick
        // lists the form's pop-ups use further down.
        runStartedService();
        ActivityDashboard dashboard = openTile(main, 0);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        click(dashboard, R.id.btnAddNewAction);
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        // The third result is denied, so the grant is not complete and the form must not open.
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied!", snackbar(dashboard));
        // The dashboard starts the system's permission request and nothing else; the second
        // getNextStartedActivity returns null, so no form was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivity().getAction());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        ActivitySafetyItem item = addRemark(dashboard);
        type(item, R.id.etRemarkTitle, "Open hatch");
        click(item, R.id.btnSaveAction);
        // Saving with only a title shows the toast, and the back end still holds its three
        // remarks.
        assertEquals("Please fill up all fields.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.data().getAsJsonArray("safety_items").size());
        type(item, R.id.etRemarks, "Hatch left open on deck 2");
        type(item, R.id.etAssignedTo, "Oscar Officer");
        // Position 2 and (2027, 1, 3) become status "Closed" and due date "2027-02-03" on the
        // server.
        statusAndDueDate(item, 2, 2027, 1, 3);
        // The pick lists of Hull 101 Refit that the main dashboard's service downloaded.
        for (int field : new int[]{R.id.btnArea, R.id.btnDeck, R.id.btnDiscipline, R.id.btnSafetyOwner})
            pickFromPopUp(item, field, 1);
        assertEquals("Galley", ((TextView) item.findViewById(R.id.btnArea)).getText().toString());
        // Two photos are taken and the first is deleted, so exactly one upload is expected below.
        takePhoto(item);
        takePhoto(item);
        deletePhoto(item, 0);
        // An image picked in the gallery that has no file on the phone is not added.
        click(item, R.id.btnGallery);
        shadowOf(item).receiveResult(shadowOf(item).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        click(item, R.id.btnSaveAction);
        // The && stops at a null serverRemark, so get("id") runs only once the remark exists on
        // the server.
        waitFor("the photo upload", () -> loaderGone(item) && serverRemark("Open hatch") != null
                && !serverPhotos(serverRemark("Open hatch").get("id").getAsString()).isEmpty());

        JsonObject remark = serverRemark("Open hatch");
        assertEquals("Hatch left open on deck 2", remark.get("remarks").getAsString());
        // Project id "1" comes from choosing position 0 in the dashboard's project list.
        assertEquals("1", remark.get("project_id").getAsString());
        assertEquals("Closed", remark.get("status").getAsString());
        assertEquals("2027-02-03", remark.get("due_date").getAsString());
        assertEquals("Galley", remark.get("area_name").getAsString());
        assertEquals("Deck 2", remark.get("deck_name").getAsString());
        assertEquals("Welding", remark.get("discipline_name").getAsString());
        assertEquals("Oscar Officer", remark.get("safety_owner_name").getAsString());
        assertEquals(1, serverPhotos(remark.get("id").getAsString()).size());

        item.onBackPressed();
        click(dashboard, R.id.btnReviewList);
        ActivitySafetyList list = next(dashboard);
        // No refresh happens here, so the row must come from what the save stored locally.
        idleFor(100);
        assertNotNull(row(list, "Open hatch"));
    }

    @Test
    public void remarkEditedFromTheReviewListSwapsItsPhotoOnTheServer() throws Exception {
        ActivityDashboard dashboard = openTile(login("admin@example.com", "admin123"), 0);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        ActivitySafetyItem item = editRemark(dashboard, "Unsecured cylinders");
        assertEquals("Gas cylinders stored without chains", ((TextView) item.findViewById(R.id.etRemarks)).getText().toString());
        // Position 1 and (2027, 3, 30) become "In Progress" and "2027-04-30".
        statusAndDueDate(item, 1, 2027, 3, 30);
        takePhoto(item);
        click(item, R.id.btnSaveAction);
        waitFor("the photo upload", () -> loaderGone(item) && serverPhotos("1").size() == 1);
        // The first upload's name is kept so the later swap can be shown to produce a different
        // file.
        String firstPhoto = serverPhotos("1").get(0);
        item.onBackPressed();

        assertEquals("In Progress", serverRemark("Unsecured cylinders").get("status").getAsString());
        assertEquals("2027-04-30", serverRemark("Unsecured cylinders").get("due_date").getAsString());

        // The pull to refresh keeps them.
        ActivitySafetyItem again = editRemark(dashboard, "Unsecured cylinders");
        assertEquals("In Progress", ((TextView) again.findViewById(R.id.btnStatus)).getText().toString());
        assertEquals("2027-04-30", ((TextView) again.findViewById(R.id.btnDueDate)).getText().toString());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rvAttachments)).getAdapter().getItemCount());
        // The photo opens zoomed.
        laidOut(again, R.id.rvAttachments).findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(300);
        Fragment zoom = again.getSupportFragmentManager().findFragmentByTag("zoom-image");
        assertNotNull(((ImageView) zoom.getView().findViewById(R.id.ivPreview)).getDrawable());
        ((DialogFragment) zoom).dismiss();
        type(again, R.id.etRemarks, "Cylinders chained to the rack");
        takePhoto(again);
        // Position 0 is the photo already uploaded, so it is removed from the server at once,
        // before any save.
        deletePhoto(again, 0);
        assertTrue(serverPhotos("1").isEmpty());
        click(again, R.id.btnSaveAction);
        waitFor("the second upload", () -> loaderGone(again) && serverPhotos("1").size() == 1);

        // After the second save the one photo on the server has a different name from the first.
        assertTrue(!serverPhotos("1").get(0).equals(firstPhoto));
        assertEquals("Cylinders chained to the rack", serverRemark("Unsecured cylinders").get("remarks").getAsString());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rvAttachments)).getAdapter().getItemCount());
        again.onBackPressed();
        View row = row(openList(dashboard, "Unsecured cylinders"), "Unsecured cylinders");
        assertEquals("Cylinders chained to the rack", ((TextView) row.findViewById(R.id.tvRemarks)).getText().toString());

        // A save the server refuses is shown and not kept for the sync.
        backend.data().getAsJsonArray("safety_items").remove(serverRemark("Unsecured cylinders"));
        click(again, R.id.btnSaveAction);
        waitFor("the refusal", () -> loaderGone(again));
        assertEquals("No record with id 1", snackbar(again));
        // The store holds no unsynced SafetyItem, so the refused edit was not queued for a later
        // sync.
        assertTrue(new SyncDBTransaction(context()).getUnsyncObjects(SafetyItem.class).isEmpty());
    }

    @Test
    public void remarksAddedAndEditedOfflineReachTheServerThroughTheSync() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        ActivityDashboard dashboard = openTile(main, 0);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Online, remark 1 gets one uploaded photo, so the offline deletion below has something on
        // the server to remove.
        ActivitySafetyItem online = editRemark(dashboard, "Unsecured cylinders");
        takePhoto(online);
        click(online, R.id.btnSaveAction);
        waitFor("the photo upload", () -> loaderGone(online) && serverPhotos("1").size() == 1);
        online.onBackPressed();

        loseNetwork();
        ActivitySafetyItem edited = editRemark(dashboard, "Unsecured cylinders");
        type(edited, R.id.etRemarks, "Chained while offline");
        // Offline, the photo is only marked as deleted: the server still has it, as the check
        // below shows.
        deletePhoto(edited, 0);
        click(edited, R.id.btnSaveAction);
        waitFor("the offline save", () -> loaderGone(edited));
        assertEquals("Saved Offline", snackbar(edited));
        ActivitySafetyItem added = addRemark(dashboard);
        type(added, R.id.etRemarkTitle, "Loose railing");
        type(added, R.id.etRemarks, "Railing loose at stair 3");
        type(added, R.id.etAssignedTo, "Oscar Officer");
        // Position 1 and (2024, 2, 5) become "In Progress" and "2024-03-05" once synced.
        statusAndDueDate(added, 1, 2024, 2, 5);
        assertEquals("In Progress", ((TextView) added.findViewById(R.id.btnStatus)).getText().toString());
        takePhoto(added);
        takePhoto(added);
        // Deleting position 1 drops the second new photo, so one local photo is left to upload.
        deletePhoto(added, 1);
        click(added, R.id.btnSaveAction);
        waitFor("the offline save", () -> loaderGone(added));
        SyncDBTransaction db = new SyncDBTransaction(context());
        // The two unsynced remarks are the offline edit and the offline addition; the one deleted
        // attachment is the photo of remark 1.
        assertEquals(2, db.getUnsyncObjects(SafetyItem.class).size());
        assertEquals(1, db.getDeletedObjects(Attachment.class).size());
        assertEquals(1, serverPhotos("1").size());

        backOnline();
        // The sync is awaited only after the tile is opened again while online, and the wait ends
        // when remarks, attachment uploads and attachment deletions are all empty.
        openTile(main, 0);
        waitFor("the sync", () -> db.getUnsyncObjects(SafetyItem.class).isEmpty() && db.getUnsyncAttachments(Attachment.class).isEmpty()
                && db.getDeletedObjects(Attachment.class).isEmpty());
        assertEquals("Chained while offline", serverRemark("Unsecured cylinders").get("remarks").getAsString());
        // The photo marked as deleted offline is now gone from the server.
        assertTrue(serverPhotos("1").isEmpty());
        JsonObject railing = serverRemark("Loose railing");
        assertNotNull(railing);
        assertEquals(1, serverPhotos(railing.get("id").getAsString()).size());
        assertEquals("In Progress", railing.get("status").getAsString());
        assertEquals("2024-03-05", railing.get("due_date").getAsString());
    }
}
