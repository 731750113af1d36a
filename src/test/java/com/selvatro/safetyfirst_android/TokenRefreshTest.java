/*
 * Tests that an expired access token is exchanged for new access and refresh tokens and the
 * hot-work permit list request is repeated, twice on one screen, and that a session the back end
 * no longer knows ends in a logout dialog that returns to the login screen and clears the user.
 * StandInBackend.setTokenLifetimeSeconds is static, so it is set to 2 only around the calls that
 * should receive short-lived tokens, and resetTokenLifetime restores 3600 after each test so that
 * a failing test cannot leave it short for later ones.
 */
package com.selvatro.safetyfirst_android;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvatro.backend.StandInBackend;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An expired token is refreshed and the request replayed, each time; an unknown session logs out. */
public class TokenRefreshTest extends AppTestBase {

    @After
    public void resetTokenLifetime() {
        StandInBackend.setTokenLifetimeSeconds(3600);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheListRequestReplayed() throws Exception {
        // The tokens issued at login live 2 s; the lifetime is set back before anything else runs,
        // and the 2100 ms sleep outlasts it, so the list request goes out with an expired token.
        StandInBackend.setTokenLifetimeSeconds(2);
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        StandInBackend.setTokenLifetimeSeconds(3600);
        ApplicationClass app = ApplicationClass.getInstance();
        String accessToken = app.getAccessToken(), refreshToken = app.getRefreshToken();
        Thread.sleep(2100);

        // Kept at 2 s so that the refreshed token expires as well, which the second half relies
        // on.
        StandInBackend.setTokenLifetimeSeconds(2);
        ActivityHotWorkList list = openTile(main, 3);
        RecyclerView permits = list.findViewById(R.id.rvActions);
        JsonArray onServer = backend.data().getAsJsonArray("hot_work_permits");
        // The count matches the server only after the refresh and the replayed request have both
        // succeeded.
        waitFor("the replayed list", () -> permits.getAdapter().getItemCount() == onServer.size());
        StandInBackend.setTokenLifetimeSeconds(3600);
        assertNotEquals(accessToken, app.getAccessToken());
        assertNotEquals(refreshToken, app.getRefreshToken());

        // The refreshed token expires too, on the same screen: refreshed and replayed again.
        String secondToken = app.getAccessToken();
        Thread.sleep(2100);
        // A copied permit with a new id changes the expected count, so the wait below can only
        // pass on the answer to the replayed request.
        JsonObject permit = onServer.get(0).getAsJsonObject().deepCopy();
        permit.addProperty("id", "3");
        onServer.add(permit);
        list.onRefresh();
        waitFor("the list replayed again", () -> permits.getAdapter().getItemCount() == onServer.size());
        assertNotEquals(secondToken, app.getAccessToken());
    }

    @Test
    public void unknownSessionEndsInTheLogoutDialog() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        // The back end restarts and forgets every session.
        backend.stop();
        // The new back end listens on the same port but holds none of the earlier tokens.
        backend = StandInBackend.start(PORT);

        ActivityHotWorkList list = openTile(main, 3);
        waitFor("the logout dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Session Expired. Please logout your account.",
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Not cancelable, so logging out is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());

        // Pressing the positive button must start the login screen, finish the list, log out and
        // empty the local User table.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(ActivityLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertFalse(ApplicationClass.getInstance().isLoggedIn());
        assertTrue(new SyncDBTransaction(context()).getAll(User.class).isEmpty());
    }
}
