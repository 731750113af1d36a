/*
 * Keeps the Firebase messaging token current. When Firebase reports a new token, onTokenRefresh
 * saves it in ApplicationClass and, if ApplicationClass asks for it, queues an update request on
 * the shared request queue. It then announces the token by local broadcast. onCreate sets up the
 * fields before any callback can use them, and the server's replies are only logged.
 */
package com.selvatro.safetyfirst_android.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selvatro.safetyfirst_android.api.FirebaseAPI;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService implements ResponseHandler {
    private static final String TAG = "FirebaseInstanceIDService";

    private SyncDBTransaction dbTransaction;
    private RequestQueue requestQueue;
    private ApplicationClass applicationClass;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationClass = ApplicationClass.getInstance();
        dbTransaction = new SyncDBTransaction(this);
        requestQueue = applicationClass.getRequestQueue();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Saving reg id
        storeRegIdInPref(refreshedToken);

        // sending reg id to server
        sendRegistrationToServer(refreshedToken);

        // Notify that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        // The local broadcast only reaches receivers inside this app registered for the
        // registrationComplete action, and the token travels as the "token" extra.
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        Log.i("FIREBASE_TAG", "sendRegistrationToServer");
        if (applicationClass.isUpdateFirebaseToken())
            requestUpdateFirebaseToken();
    }

    private void storeRegIdInPref(String token){
        // Before the refreshed token is saved, the current new token moves to the old slot, but
        // only when an old token is kept and the user is logged in; the refreshed token always
        // becomes the new one.
        if (applicationClass.isWithOldFirebaseToken() && applicationClass.isLoggedIn()){
            String newFirebaseToken = applicationClass.getNewFirebaseToken();
            applicationClass.saveOldFirebaseToken(newFirebaseToken);
        }
        applicationClass.saveNewFirebaseToken(token);
    }

    /**
     * Replies are logged and nothing more; a failed update is not retried.
     */
    @Override
    public void onSuccess(int requestCode, Object response) {
        switch (requestCode) {
            case APIRequestCode.CODE_FIREBASE_UPDATE_TOKEN:
                Log.i("FIREBASE_TAG", "sendRegistrationToServer: " + response);
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String message) {
        switch (requestCode){
            case APIRequestCode.CODE_FIREBASE_UPDATE_TOKEN:
                Log.i("FIREBASE_TAG", "sendRegistrationToServer: " + message);
                break;
        }
    }

    private void requestUpdateFirebaseToken() {
        Request request = FirebaseAPI.updateFirebaseToken(APIRequestCode.CODE_FIREBASE_UPDATE_TOKEN, FirebaseInstanceIDService.this);
        // Same tag as the dashboard sync's requests, so if getRequestQueue returns the same queue,
        // that service's cancelAll in onDestroy drops this request as well.
        request.setTag("REQUEST_TAG_SERVICE");
        requestQueue.add(request);
    }

}
