/*
 * Process-wide application object that sets up the Realm database, registers the push receiver,
 * and holds shared services and stored session data. onCreate stores the instance in a static
 * field, so getInstance returns null until it has run; other code reaches request queues, the
 * image loader and preferences through that instance. Volley queues and the image loader are
 * created lazily on first request and then reused. Session values such as tokens, ids, the chosen
 * ship and flags live in the default SharedPreferences under fixed keys, each written with a
 * synchronous commit, and refreshToken combines stored tokens into a token-refresh request.
 */
package com.selvatro.safetyfirst_android.business;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.selvatro.safetyfirst_android.api.UserAPI;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.DatabaseConstants;
import com.selvatro.safetyfirst_android.customviews.CustomImageLoader;
import com.selvatro.safetyfirst_android.customviews.CustomLRUBitmapCache;
import com.selvatro.safetyfirst_android.dao.DatabaseMigration;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.OAuthentication;
import com.selvatro.safetyfirst_android.receivers.ConnectivityReceiver;
import com.selvatro.safetyfirst_android.receivers.FirebaseReceiver;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ApplicationClass extends Application {

    /**
     * Keys in the default SharedPreferences; renaming one leaves values saved under the old key
     * unread.
     */
    private static final String PROJECT_ID = "project_id";
    private static final String DEVICE_ID = "device_id";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String NEW_FIREBASE_TOKEN = "newFirebaseToken";
    private static final String OLD_FIREBASE_TOKEN = "oldFirebaseToken";
    private static final String USER_ID = "userId";
    private static final String USER_EMAIL = "user-email";
    private static final String SHIP_ID = "selectedShipId";
    private static final String SHIP_NAME = "selectedShipName";
    private static final String IS_TOKEN_SAVED = "isTokenSaved";
    private static final String IS_ACCIDENT = "isAccidentSelected";
    private static final String IS_VENDOR = "isVendor";
    public static final  int REQUEST_CODE_REFRESH_TOKEN = 404;
    /**
     * Set in onCreate and never cleared, so it lives for the whole process.
     */
    private static ApplicationClass instance;



    private RequestQueue requestQueue;
    /**
     * A second queue, separate from requestQueue, whose network layer is a HurlStack.
     */
    private RequestQueue requestQueueStack;
    private CustomImageLoader imageLoader;
    private FirebaseReceiver firebaseReceiver;

    private static final String REALM_NAME = "myrealm.realm";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run from the following steps can already call getInstance.
        instance=this;
        // Realm must be initialised before a configuration can be built and set as default.
        Realm.init(getApplicationContext());
        setRealmConfiguration();
        // Push messages reach the open screens through this receiver for the process's life.
        registerReceiver(getFirebaseReceiver(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
    }

    public static ApplicationClass getInstance() {
        return instance;
    }

    private void setRealmConfiguration() {
        // Every later Realm.getDefaultInstance() opens the file named by REALM_NAME at
        // DatabaseConstants.SCHEMA_VERSION; when the stored schema is older, DatabaseMigration
        // upgrades it, so bumping the version needs a matching migration step.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(REALM_NAME)
                .schemaVersion(DatabaseConstants.SCHEMA_VERSION)
                .migration(new DatabaseMigration())
                .build());
    }

    public FirebaseReceiver getFirebaseReceiver() {
        // Created on first call and reused, so the receiver registered in onCreate is the one
        // later calls return.
        if (firebaseReceiver == null) {
            firebaseReceiver = new FirebaseReceiver();
        }
        return firebaseReceiver;
    }

    public CustomImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Image requests share the default queue from getRequestQueue, with a
            // CustomLRUBitmapCache passed as the loader's cache.
            imageLoader = new CustomImageLoader(getRequestQueue(), new CustomLRUBitmapCache());
        }
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context on first use and reused for every later request.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public RequestQueue getRequestQueueStack() {
        if (requestQueueStack == null) {
            requestQueueStack = Volley.newRequestQueue(getApplicationContext(),
                    new HurlStack());
        }
        return requestQueueStack;
    }

    public static String getDomain() {
        // Reads the JVM system property safetyfirst.domain, falling back to a built-in base
        // address when it is unset; getImageDomain does the same with safetyfirst.imageDomain.
        return System.getProperty("safetyfirst.domain", "https://api.example/api/mobile/v2");
    }

    public static String getWeatherDomain() {
        return "http://api.openweathermap.org/data/2.5";
    }

    public static String getImageDomain() {
        return System.getProperty("safetyfirst.imageDomain", "https://images.example");
    }

    public static String getRefreshSecretKey() {
        return "YOUR_REFRESH_SECRET_KEY";
    }

    public static String getSignInSecretKey() {
        return "YOUR_SIGN_IN_SECRET_KEY";
    }

    public void saveToken(String accessToken, String refreshToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(REFRESH_TOKEN, refreshToken);
        // Both tokens are written in one commit, so they are stored together; commit blocks until
        // the write finishes and its boolean result is ignored here.
        editor.commit();
    }

    public String getAccessToken() {
        // Default preferences are one file per package, so reading through getInstance() reaches
        // the same values that saveToken wrote through the application context; returns null when
        // no token is stored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(ACCESS_TOKEN, null);
    }

    public void saveNewFirebaseToken(String newFirebaseToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NEW_FIREBASE_TOKEN, newFirebaseToken);
        editor.commit();
    }

    public String getNewFirebaseToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(NEW_FIREBASE_TOKEN, null);
    }

    public void saveOldFirebaseToken(String oldFirebaseToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OLD_FIREBASE_TOKEN, oldFirebaseToken);
        editor.commit();
    }

    public String getOldFirebaseToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(OLD_FIREBASE_TOKEN, null);
    }

    public void saveProjectId(String projectId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PROJECT_ID, projectId);
        editor.commit();
    }

    public String getProjectId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(PROJECT_ID, null);
    }

    public void saveDeviceId(String deviceId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.commit();
    }

    public String getSavedDeviceId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(DEVICE_ID, null);
    }

    public void saveUserId(String userId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    public String getSavedUserId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(USER_ID, null);
    }

    public void saveUserEmail(String userEmail) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_EMAIL, userEmail);
        editor.commit();
    }

    public String getUserEmail() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(USER_EMAIL, null);
    }

    public void saveShipId(String shipId, String shipName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHIP_ID, shipId);
        editor.putString(SHIP_NAME, shipName);
        // Id and name are written in one commit, so a reader sees both or neither change.
        editor.commit();
    }

    public String getShipId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(SHIP_ID, null);
    }

    public String getShipName() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return sharedPreferences.getString(SHIP_NAME, null);
    }

    public String getRefreshToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getString(REFRESH_TOKEN, null);
    }

    public void setFirebaseTokenSaved(String isTokenSaved) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        // Stores a string flag; isFirebaseTokenSavedToServer only checks that the key exists, so
        // any value written here, including "false", counts as saved.
        editor.putString(IS_TOKEN_SAVED, isTokenSaved);
        editor.commit();
    }

    /**
     * Removes only the access token, project id, user id and accident flag, each with its own
     * commit when present; the refresh token, e-mail, ship, vendor and Firebase keys stay. With
     * the access token gone, isLoggedIn returns false.
     */
    public void deleteTokens() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor;

        if (sharedPreferences.contains(ACCESS_TOKEN)) {
            editor = sharedPreferences.edit();
            editor.remove(ACCESS_TOKEN);
            editor.commit();
        }
        if (sharedPreferences.contains(PROJECT_ID)) {
            editor = sharedPreferences.edit();
            editor.remove(PROJECT_ID);
            editor.commit();
        }
        if (sharedPreferences.contains(USER_ID)) {
            editor = sharedPreferences.edit();
            editor.remove(USER_ID);
            editor.commit();
        }
        if (sharedPreferences.contains(IS_ACCIDENT)) {
            editor = sharedPreferences.edit();
            editor.remove(IS_ACCIDENT);
            editor.commit();
        }
    }

    //for Firebase
    public boolean isUpdateFirebaseToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Tests only whether the old-token key exists; saveOldFirebaseToken(null) removes the key,
        // since putString with a null value acts as remove, and this then returns false.
        return sharedPreferences.contains(OLD_FIREBASE_TOKEN);
    }

    public boolean isWithOldFirebaseToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // True when the new-token key exists, whatever its value.
        return sharedPreferences.contains(NEW_FIREBASE_TOKEN);
    }

    public boolean isFirebaseTokenSavedToServer() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.contains(IS_TOKEN_SAVED);
    }

    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Logged-in state is just the presence of the access-token key, set by saveToken and
        // removed by deleteTokens; saveToken with a null access token therefore leaves the user
        // logged out.
        return sharedPreferences.contains(ACCESS_TOKEN);
    }

    public boolean isAccident() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false when the flag was never saved or was removed by deleteTokens or
        // deleteIsAccident.
        return sharedPreferences.getBoolean(IS_ACCIDENT, false);
    }

    public void saveAccident(boolean isAccident) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_ACCIDENT, isAccident);
        editor.commit();
    }

    public boolean isVendor() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false until saveVendor runs, and again after deleteIsVendor.
        return sharedPreferences.getBoolean(IS_VENDOR, false);
    }

    public void saveVendor(boolean isVendor) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_VENDOR, isVendor);
        editor.commit();
    }

    public void deleteIsVendor() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor;
        if (sharedPreferences.contains(IS_VENDOR)) {
            editor = sharedPreferences.edit();
            editor.remove(IS_VENDOR);
            editor.commit();
        }
    }

    public void deleteIsAccident() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor;
        if (sharedPreferences.contains(IS_ACCIDENT)) {
            editor = sharedPreferences.edit();
            editor.remove(IS_ACCIDENT);
            editor.commit();
        }
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Writes a static field on ConnectivityReceiver, so only one listener is held app-wide and
        // each call replaces the previous one; passing null clears it.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public void setFirebaseReceiverListener(FirebaseReceiver.FirebaseNotificationListener listener) {
        // Same single static slot on FirebaseReceiver: the newest listener replaces any earlier
        // one.
        FirebaseReceiver.listener = listener;
    }



    public static void refreshToken(ResponseHandler responseHandler)  {
        // Needs onCreate to have run, since getInstance returns null before then.
        ApplicationClass context = ApplicationClass.getInstance();
        OAuthentication oAuthentication = new OAuthentication();
        oAuthentication.setClientSecret(ApplicationClass.getRefreshSecretKey());
        oAuthentication.setRefreshToken(context.getRefreshToken());
        oAuthentication.setAccessToken(context.getAccessToken());
        // Builds the refresh body from the refresh key and both stored tokens; the caller's
        // handler is passed directly and again inside an ErrorResponseHandler built with
        // CODE_REFRESH_TOKEN.
        Request request = UserAPI.refreshToken(APIRequestCode.CODE_REFRESH_TOKEN, oAuthentication, responseHandler, new ErrorResponseHandler(APIRequestCode.CODE_REFRESH_TOKEN, responseHandler));
        // Uses the shared default queue, the same one behind the image loader, and returns at
        // once; the outcome arrives later through the handler.
        context.getRequestQueue().add(request);
    }
}
