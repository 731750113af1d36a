package com.selvatro.safetyfirst_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatro.push.PushStandIn;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18: a push message shows on the open dashboard and as a notification. */
public class PushMessageTest extends AppTestBase {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void pushMessageShowsOnTheDashboardAndAsNotification() throws Exception {
        ActivityMainDashboard main = login("admin@example.com", "admin123");
        String message = "Hot work permit HW-1-1 approved";

        PushStandIn.sendMessage(context(), message);
        waitFor("the snackbar", () -> shows(main.getWindow().getDecorView(), message));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(message, shadowOf(notifications.get(0)).getContentText().toString());
    }
}
