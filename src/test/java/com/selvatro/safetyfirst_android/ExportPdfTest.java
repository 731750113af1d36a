/*
 * Exercises the review list's report export end to end: log in, open the first tile, choose the
 * first project, and load the remarks. In the export dialog it picks a date, signs on the pad and
 * sets a title, then reads the written PDF with iText to check its pages, text and signature
 * image. A second export, with photos switched on, uses attachments added to the back end's data:
 * one document whose file is served and stored on the phone, and one whose file is absent and is
 * left out.
 */
package com.selvatro.safetyfirst_android;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.ActivitySafetyList;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review list's signed PDF report for a date. */
public class ExportPdfTest extends AppTestBase {

    private ActivitySafetyList openList() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        ActivityDashboard dashboard = openTile(main, 0);
        click(dashboard, R.id.rlSelection);
        choose(dashboard, 0);
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(dashboard, R.id.btnReviewList);
        ActivitySafetyList list = next(dashboard);
        // The refresh is started directly, and the wait holds until at least one remark row has
        // loaded.
        list.onRefresh();
        waitFor("the remarks", () -> ((RecyclerView) list.findViewById(R.id.rvActions)).getAdapter().getItemCount() > 0);
        return list;
    }

    private View dialog(ActivitySafetyList list, String tag) {
        // The idle lets the fragment transaction run, so the dialog's view exists before it is
        // looked up.
        idleFor(300);
        return ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The report's date, picked in the date picker. */
    private void pickDate(ActivitySafetyList list, View export, int year, int month, int day) {
        export.findViewById(R.id.tvReportDate).performClick();
        idleFor(300);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // DatePickerDialog months count from zero, so 2024, 0, 15 is 15 January 2024, the
        // "2024-01-15" found in the report.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
    }

    /** Signs on the pad and saves; answers the pad. */
    private View sign(ActivitySafetyList list, View export) {
        export.findViewById(R.id.btnAddSignature).performClick();
        // The signature dialog is found under the tag "timePicker", the same tag the date picker
        // used; the lookup returns whichever fragment is now added under it.
        View pad = dialog(list, "timePicker").findViewById(R.id.signatureView);
        long now = SystemClock.uptimeMillis();
        // Down, move and up through three points draw one stroke, enough for the pad to count as
        // signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 20, 0));
        dialog(list, "timePicker").findViewById(R.id.btnSave).performClick();
        idleFor(300);
        return pad;
    }

    private boolean hasImage(PdfReader reader, int page, int width, int height) {
        // Walks the page's XObjects and looks for an image whose pixel size equals the pad's,
        // which is how the signature is recognised on the cover.
        PdfDictionary images = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        for (PdfName name : images.getKeys()) {
            PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(images.get(name));
            if (image.getAsNumber(PdfName.WIDTH).intValue() == width && image.getAsNumber(PdfName.HEIGHT).intValue() == height)
                return true;
        }
        return false;
    }

    private File generate(View export, String title) {
        ((TextView) export.findViewById(R.id.etPDFTitle)).setText(title);
        export.findViewById(R.id.btnGenerateReport).performClick();
        TextView button = export.findViewById(R.id.btnGenerateReport);
        waitFor("the report", () -> {
            // Advancing the looper clock on each poll runs the delayed posts that finish the
            // report and relabel the button.
            idleFor(100);
            return button.getText().toString().equals("Preview");
        });
        // The path where the report is expected: the public Downloads folder, under
        // SafetyFirstReports, named after the title.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "SafetyFirstReports/" + title + ".pdf");
    }

    @Test
    public void reportForADateIsWrittenAsASignedPdfUnderDownloads() throws Exception {
        ActivitySafetyList list = openList();
        click(list, R.id.btnGenerateReport);
        View export = dialog(list, "create dialog");
        pickDate(list, export, 2024, 0, 15);

        // With the pad cleared, the signature check fires first, even though the title is still
        // empty; the title check only shows once signed.
        export.findViewById(R.id.btnClear).performClick();
        export.findViewById(R.id.btnGenerateReport).performClick();
        assertEquals("Please add signature", ShadowToast.getTextOfLatestToast());
        View pad = sign(list, export);
        export.findViewById(R.id.btnGenerateReport).performClick();
        assertEquals("Please enter PDF title.", ShadowToast.getTextOfLatestToast());

        File report = generate(export, "Cylinder round");
        // ISO-8859-1 maps each byte to one char, so the file's raw header can be compared with
        // "%PDF".
        assertTrue(new String(Files.readAllBytes(report.toPath()), "ISO-8859-1").startsWith("%PDF"));
        PdfReader reader = new PdfReader(report.getPath());
        // A cover page followed by one page for the remark.
        assertEquals(2, reader.getNumberOfPages());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Hull 101 Refit 2024-01-15"));
        assertTrue("the signature on the cover", hasImage(reader, 1, pad.getWidth(), pad.getHeight()));
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("UNSECURED CYLINDERS"));
        // Once the report exists the same button previews it, opening a viewer for the PDF type.
        export.findViewById(R.id.btnGenerateReport).performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());

        idleFor(500);
        click(list, R.id.btnGenerateReport);
        View withPhotos = dialog(list, "create dialog");
        pickDate(list, withPhotos, 2024, 0, 15);
        ((SwitchCompat) withPhotos.findViewById(R.id.switchAttachPhoto)).setChecked(true);
        // The remark has a document on the server, the first download of this phone, which is
        // stored, and a photo whose file the server lost, which the report leaves out.
        byte[] document = "permit scan".getBytes("UTF-8");
        // Only permit.doc gets a file on the back end; lost.png is listed without one.
        backend.addFile("permit.doc", document);
        for (String name : new String[]{"permit.doc", "lost.png"}) {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("uploaded_id", name);
            // Row id "1" ties both attachments to the remark in the report.
            attachment.addProperty("row_id", "1");
            attachment.addProperty("uploaded_name", name);
            backend.data().getAsJsonArray("attachments").add(attachment);
        }
        File photoReport = generate(withPhotos, "Cylinder round with photos");
        assertTrue(new PdfReader(photoReport.getPath()).getNumberOfPages() > 1);
        // The downloaded document is kept byte for byte in the phone's attachment folder.
        assertArrayEquals(document, Files.readAllBytes(new File(ImageHelper.getAttachmentPath(context()), "permit.doc").toPath()));
    }
}
