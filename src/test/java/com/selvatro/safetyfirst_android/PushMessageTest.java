/*
 * Sends one push message while the main dashboard is open and checks two results. The message text
 * must appear in the dashboard's views, and there must be exactly one notification whose content
 * text is that message.
 */
package com.selvatro.safetyfirst_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.selvatro.push.PushStandIn;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message shows on the open dashboard and as a notification. */
public class PushMessageTest extends AppTestBase {


    @Test
    public void pushMessageShowsOnTheDashboardAndAsNotification() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        String message = "Hot work permit HW-1-1 approved";

        PushStandIn.sendMessage(context(), message);
        // Delivery is not immediate, so the dashboard's views are polled for the text.
        waitFor("the snackbar", () -> shows(main.getWindow().getDecorView(), message));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // One message gives exactly one notification.
        assertEquals(1, notifications.size());
        assertEquals(message, shadowOf(notifications.get(0)).getContentText().toString());
    }
}
