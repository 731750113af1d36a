/*
 * Stand-in for the push service (Firebase Cloud Messaging on a phone), which can't be had here.
 * It does the host's two parts: the token event that starts the app's instance-id service, found
 * through the manifest's intent filter, and a push message broadcast to the app.
 */
package com.selvatro.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.Service;

import org.robolectric.Robolectric;

public class PushStandIn {

    public static final String TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Sends the token event to the service that the app's manifest declares for it. */
    @SuppressWarnings("unchecked")
    public static void sendTokenEvent(Context context) throws ClassNotFoundException {
        Intent event = new Intent(TOKEN_EVENT).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentServices(event, 0).get(0);
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        Robolectric.buildService(service, event).create().startCommand(0, 1);
    }

    /** Delivers a push message with its text under "message". */
    public static void sendMessage(Context context, String message) {
        context.sendBroadcast(new Intent(RECEIVE).putExtra("message", message));
    }
}
