/*
 * Logs in as admin and checks the main dashboard's tool list: four tiles, each opening its screen
 * in order, then logout through the menu's confirm dialog. Logout is checked in four ways: the
 * backend drops the push token registered at login, the next started activity is the login screen,
 * the session flag is cleared, and the local User rows are gone. A new launch then shows the login
 * button instead of forwarding.
 */
package com.selvatro.safetyfirst_android;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.controllers.accidents.dashboard.ActivityAccidentDashboard;
import com.selvatro.safetyfirst_android.controllers.firewatch.ActivityFireWatchScan;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.ActivityDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main dashboard's tiles open their screens, and logout wipes the local data and the push token. */
public class MainDashboardTest extends AppTestBase {

    @Test
    public void tilesOpenTheirScreensAndLogoutReturnsToLogin() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        // Granted before the tiles are tapped, since the fire-watch scanner is one of them.
        application().grantPermissions(Manifest.permission.CAMERA);
        Class<?>[] screens = {ActivityDashboard.class, ActivityAccidentDashboard.class,
                ActivityFireWatchScan.class, ActivityHotWorkList.class};
        RecyclerView tools = main.findViewById(R.id.rvTools);
        assertEquals(4, tools.getAdapter().getItemCount());
        // Each tap starts one activity, which getNextStartedActivity reads and removes, so each
        // position is matched to its own screen.
        for (int i = 0; i < screens.length; i++) {
            tools.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        ApplicationClass app = ApplicationClass.getInstance();
        // Both are read before logout, which ends the session that holds them.
        String userId = app.getSavedUserId(), pushToken = app.getNewFirebaseToken();
        // The token must be registered first, or the check after logout would prove nothing.
        assertTrue(backend.deviceTokens(userId).contains(pushToken));
        shadowOf(main).clickMenuItem(R.id.actionLogout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // The back end no longer pushes this user's messages to the phone.
        waitFor("the push token deleted", () -> !backend.deviceTokens(userId).contains(pushToken));
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApplicationClass.getInstance().isLoggedIn());
        assertTrue(new SyncDBTransaction(context()).getAll(User.class).isEmpty());
        // A fresh launch now stays on the form.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.btnLogin).getVisibility());
    }
}
