/*
 * Covers login through the login screen: what the app keeps after a successful login, where each
 * kind of account is sent, and how bad input is refused. A successful login is checked against the
 * session in ApplicationClass, the User row in the local database, and the device tokens the
 * backend recorded for the user. A stored session makes a later launch skip the form. For that
 * reason the second test clears the tokens before it logs in as another user.
 */
package com.selvatro.safetyfirst_android;

import android.app.Activity;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, the device token at login and the login screen's routing rules. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresTheSessionAndOpensTheMainDashboard() throws Exception {
        // The device id is set to a known value before login so that the saved id can be compared
        // with it.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        Activity next = login("admin@example.com", "admin123");

        assertTrue(next instanceof ActivityMainDashboard);
        ApplicationClass app = ApplicationClass.getInstance();
        assertTrue(app.isLoggedIn());
        assertNotNull(app.getRefreshToken());
        assertEquals("admin@example.com", app.getUserEmail());
        assertEquals("phone-1", app.getSavedDeviceId());
        assertFalse(app.isVendor());
        // The local User row is found under the id the session saved.
        User user = (User) new SyncDBTransaction(context()).getDynamicRealmObject(User.class, "id", app.getSavedUserId());
        assertNotNull(user);
        // The push token of this install reached the server with the login.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The push token of this install is also kept on the session.
        assertEquals(token, app.getNewFirebaseToken());
        assertTrue(backend.deviceTokens(app.getSavedUserId()).contains(token));
    }

    @Test
    public void vendorGoesToHotWorkAndTheNextUserIsRoutedAfresh() throws Exception {
        // A vendor lands on the hot-work list instead of the main dashboard.
        assertTrue(login("vendor@example.com", "vendor123") instanceof ActivityHotWorkList);
        assertTrue(ApplicationClass.getInstance().isVendor());
        // A stored session skips the form and keeps the vendor's route.
        ActivityLogin again = launch();
        assertEquals(ActivityHotWorkList.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Clearing the tokens ends the session, so the next login goes through the form again and
        // sets the vendor flag anew.
        ApplicationClass.getInstance().deleteTokens();
        assertTrue(login("admin@example.com", "admin123") instanceof ActivityMainDashboard);
        assertFalse(ApplicationClass.getInstance().isVendor());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        ActivityLogin login = launch();
        // With only the email typed, the login is refused before any request is made.
        type(login, R.id.etEmail, "admin@example.com");
        click(login, R.id.btnLogin);
        assertEquals("Fields cannot be empty.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The refusal arrives after a server round trip, so the toast is polled instead of read
        // once.
        waitFor("the refusal", () -> "WRONG USERNAME/PASSWORD".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps no access token and starts no screen.
        assertNull(ApplicationClass.getInstance().getAccessToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
