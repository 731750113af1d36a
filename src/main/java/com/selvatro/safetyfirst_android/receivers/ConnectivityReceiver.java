/*
 * The system calls onReceive on each broadcast, and onReceive reads the network state fresh
 * through isConnected rather than from the intent's extras, then hands it to the listener held in
 * the shared static field. isConnected reads the connectivity service through the application
 * instance, so any code can call it without a context of its own.
 */
package com.selvatro.safetyfirst_android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvatro.safetyfirst_android.business.ApplicationClass;

/**
 * Reports network changes (android.net.conn.CONNECTIVITY_CHANGE) to the single listener set
 * through ApplicationClass.setConnectivityListener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance sees the same listener; setting it again replaces the
     * previous one.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives before any listener is set is dropped.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationClass.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
