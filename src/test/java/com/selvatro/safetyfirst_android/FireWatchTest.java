/*
 * Drives the fire-watch scan screen through the app's own UI under Robolectric: log in, open the
 * scanner from the dashboard, choose a project, then pass worker codes straight to the callback
 * the screen gave the scanner. Each scan waits for the loader to hide and then moves the clock on,
 * so the next scan is taken. Results are checked in three places: the labels on screen, the
 * time_logs array held by the backend object, and the unsynced FWTimeLog rows in the local
 * database once offline. The check-in or check-out mode is set by clicking one of two buttons
 * before a scan. It stays set for later scans until the other button is clicked.
 */
package com.selvatro.safetyfirst_android;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selvatro.safetyfirst_android.controllers.firewatch.ActivityFireWatchScan;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.FWTimeLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fire-watch check-in and check-out by scanning a worker's code. */
public class FireWatchTest extends AppTestBase {

    /** The scanner from the main dashboard's tile, with the project chosen. */
    private ActivityFireWatchScan openScanner(ActivityMainDashboard main) throws Exception {
        // Granted before the tile is tapped, so the scanner screen opens with camera access
        // already held.
        application().grantPermissions(Manifest.permission.CAMERA);
        // The beep after a scan: the phone's player knows the sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Tile position 2 is the fire-watch scanner, the third of the four tiles whose screens
        // MainDashboardTest checks.
        ActivityFireWatchScan screen = openTile(main, 2);
        // The project picker is clicked only once the first load has ended and the loader is
        // hidden.
        waitFor("the workers", () -> screen.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        click(screen, R.id.rlSelection);
        choose(screen, 0);
        // Choosing a project starts a second load, so a scan made before it ends would race it.
        waitFor("the time logs and workers", () -> screen.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        return screen;
    }

    /** Hands the code to the callback the screen registered with the scanner, as a decode does. */
    private void scan(ActivityFireWatchScan screen, String code) throws Exception {
        // The screen's callback sits in a private field of the inner BarcodeView, so it is read by
        // reflection and called without any camera frame.
        BarcodeView view = ((DecoratedBarcodeView) screen.findViewById(R.id.barcodeScanner)).getBarcodeView();
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(view)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        waitFor("the scan", () -> screen.findViewById(R.id.rlLoader).getVisibility() != View.VISIBLE);
        // The scanner takes the next code a second later.
        idleFor(1000);
    }

    private String text(ActivityFireWatchScan screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }


    /**
     * A linear search of the backend's time_logs by jde_number that returns the first match, or
     * null. Callers that chain get on the result fail with a NullPointerException when no log was
     * recorded.
     */
    private JsonObject serverLog(String jde) {
        for (Object log : backend.data().getAsJsonArray("time_logs"))
            if (((JsonObject) log).get("jde_number").getAsString().equals(jde))
                return (JsonObject) log;
        return null;
    }

    @Test
    public void scannedWorkerIsCheckedInAndOutOnlineAndOffline() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        ActivityFireWatchScan screen = openScanner(main);
        // JDE1001 is a worker assigned to the chosen project, as the name and position shown below
        // prove.
        scan(screen, "JDE1001");
        assertEquals("Tom Walker", text(screen, R.id.tvName));
        assertEquals("Fire Watcher", text(screen, R.id.tvPosition));
        // The label gives a three-letter month, a two-digit day, a four-digit year and a 12-hour
        // time with AM or PM.
        assertTrue(text(screen, R.id.tvCheckInLabel).matches("Check In: \\w{3} \\d\\d, \\d{4} \\d\\d:\\d\\d [AP]M"));
        assertEquals("Check Out: ", text(screen, R.id.tvCheckOutLabel));
        // An open log is kept on the server with an empty check_out_time, not with the field
        // missing.
        assertEquals("", serverLog("JDE1001").get("check_out_time").getAsString());

        // Another session: the check-in is known from the server's time logs.
        shadowOf(main).clickMenuItem(R.id.actionLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clock is moved on a little so the logout has finished before the started activity is
        // read.
        idleFor(100);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A different user with a fresh session: the check-out below succeeds only through the log
        // fetched from the server.
        main = login("officer@example.com", "officer123");
        screen = openScanner(main);
        click(screen, R.id.tvCheckOutButton);
        scan(screen, "JDE1001");
        // A hidden error panel means the scan was accepted.
        assertEquals(View.GONE, screen.findViewById(R.id.llError).getVisibility());
        assertTrue(text(screen, R.id.tvCheckOutLabel).matches("Check Out: \\w{3} \\d\\d, \\d{4} \\d\\d:\\d\\d [AP]M"));
        assertFalse(serverLog("JDE1001").get("check_out_time").getAsString().isEmpty());

        // From here, scans cannot reach the server and are kept in the local database.
        goOffline();
        click(screen, R.id.tvCheckInButton);
        scan(screen, "JDE1002");
        assertEquals("Ana Ruiz", text(screen, R.id.tvName));
        // The worker's name is still shown, from the workers loaded while online, together with a
        // "Saved Offline" notice.
        assertTrue(shows(screen.getWindow().getDecorView(), "Saved Offline"));
        click(screen, R.id.tvCheckOutButton);
        scan(screen, "JDE1002");
        List<FWTimeLog> unsynced = new SyncDBTransaction(context()).getUnsyncObjects(FWTimeLog.class);
        // A check-in and a check-out of the same worker offline leave one unsynced row holding
        // both times, not two rows.
        assertEquals(1, unsynced.size());
        assertEquals("JDE1002", unsynced.get(0).getJdeNumber());
        assertFalse(unsynced.get(0).getCheckInTime().isEmpty());
        assertFalse(unsynced.get(0).getCheckOutTime().isEmpty());
    }

    /**
     * The panel must be visible and its text must match exactly.
     */
    private void assertScanError(ActivityFireWatchScan screen, String error) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llError).getVisibility());
        assertEquals(error, text(screen, R.id.tvError));
    }

    @Test
    public void scansThatCannotBeRecordedShowTheirErrorAndSendNothing() throws Exception {
        ActivityFireWatchScan screen = openScanner(login("admin@example.com", "admin123"));
        // JDE2001 is a code that exists but is refused for this project.
        scan(screen, "JDE2001");
        assertScanError(screen, "Worker is not assigned to this project.");
        click(screen, R.id.tvCheckOutButton);
        // A check-out for a worker with no open log is refused.
        scan(screen, "JDE1002");
        assertScanError(screen, "Worker has not checked in yet.");

        click(screen, R.id.tvCheckInButton);
        scan(screen, "JDE1001");
        // These times are read after the first accepted scans so that the rejected scans can be
        // shown to leave them unchanged.
        String checkIn = serverLog("JDE1001").get("check_in_time").getAsString();
        scan(screen, "JDE1001");
        assertScanError(screen, "Worker already checked in.");
        click(screen, R.id.tvCheckOutButton);
        scan(screen, "JDE1001");
        String checkOut = serverLog("JDE1001").get("check_out_time").getAsString();
        scan(screen, "JDE1001");
        assertScanError(screen, "Worker already checked out.");

        // Of the six scans, only two changed anything: one log was created and then closed.
        assertEquals(1, backend.data().getAsJsonArray("time_logs").size());
        assertEquals(checkIn, serverLog("JDE1001").get("check_in_time").getAsString());
        assertEquals(checkOut, serverLog("JDE1001").get("check_out_time").getAsString());
    }
}
