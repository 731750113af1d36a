package com.selvatro.safetyfirst_android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selvatro.safetyfirst_android.utilities.NotificationUtils;

/**
 * Receives a push message (the text in the "message" extra), shows it as a notification, passes
 * it to the open screens as the local broadcast "pushNotification" (BaseActivity shows it) and
 * to the single listener set through ApplicationClass.setFirebaseReceiverListener.
 */
public class FirebaseReceiver extends BroadcastReceiver {

    public static FirebaseNotificationListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");

        NotificationUtils.showNotificationMessage(context, message);

        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);

        if (listener != null) {
            listener.onFirebaseNotificationReceived(message);
        }
    }

    public interface FirebaseNotificationListener {
        void onFirebaseNotificationReceived(String message);
    }
}
