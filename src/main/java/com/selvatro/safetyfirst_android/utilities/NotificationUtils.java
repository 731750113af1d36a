/*
 * showNotificationMessage makes sure the channel exists, builds a notification whose tap reopens
 * ActivityLogin, and posts it under one fixed id. clearNotifications removes the app's
 * notifications again.
 */
package com.selvatro.safetyfirst_android.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;

/**
 * Shows push messages in the status bar and removes them again.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "safety_first";
    /**
     * One fixed id, so notify replaces the notification already shown instead of adding another.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Each message replaces the previous one. A tap opens the app at its start screen.
     */
    public static void showNotificationMessage(Context context, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that channel, so this runs safely
            // on every message.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, ActivityLogin.class);
        // NEW_TASK is needed because the context may be a receiver's rather than an activity's.
        // CLEAR_TOP drops any activities above an ActivityLogin already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every message.
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, not only the one under
        // NOTIFICATION_ID.
        notificationManager.cancelAll();
    }
}
