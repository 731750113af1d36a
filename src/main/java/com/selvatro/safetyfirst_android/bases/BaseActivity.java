package com.selvatro.safetyfirst_android.bases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.Request;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.api.FirebaseAPI;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.FileHelper;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FWWorker;
import com.selvatro.safetyfirst_android.models.HotWork;
import com.selvatro.safetyfirst_android.models.Login;
import com.selvatro.safetyfirst_android.models.People;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.Status;
import com.selvatro.safetyfirst_android.models.User;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;
import com.selvatro.safetyfirst_android.utilities.NotificationUtils;

/**
 * Base for every screen. Subclasses supply intent data, the layout and the views, and success and
 * failure callbacks are routed by request id: 101 is token refresh, 201 is an image download and
 * 202 is a document download.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ResponseHandler {
    private String imageFileName;
    private BroadcastReceiver registrationBroadcastReceiver;
    private boolean isRetrievingToken = false;
    private int currentRequest;
    private int animationEnter = R.anim.anim_slide_in_left;
    private int animationExit = R.anim.anim_slide_out_right;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView, so subclasses must not touch views there. Views
        // belong in initViews, which runs after the layout is inflated.
        getData();
        setContentView(getLayoutId());
        initViews();
        // Entry slide runs right to left. finish() plays the reverse pair so closing slides back
        // the other way.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        //initBroadCast
        initBroadCast();
        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // One receiver is registered for both actions, and onReceive tells them apart by the
        // intent action.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Remove All Notifications
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate goes with the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationBroadcastReceiver);
        super.onDestroy();
    }

    private void initBroadCast() {
        registrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // Nothing to do once registration completes
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    // The message is null when the broadcast carries no "message" extra, and it is
                    // passed on unchanged.
                    handleNotification(message);
                }
            }
        };
    }

    /**
     * Initialize data from the receiving intent
     */
    private void getData() {
        initData(getIntent());
    }

    protected abstract void initData(Intent intent);

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Called for 201/202 successes and for every failure not matched by text below. The id says
     * which request finished.
     */
    protected abstract void handleCommonAPI(int id);

    protected abstract void handleRefreshToken();

    protected abstract void handleNotification(String message);

    /**
     * Id of the request whose expired-token failure started the refresh, for replay in
     * handleRefreshToken.
     */
    public int getCurrentRequest() {
        return currentRequest;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Handle save token
     */
    private void handleSuccessfulRefreshToken(Object response) {
        // The response for id 101 must be a Login; any other type throws ClassCastException here.
        Login token = (Login) response;
        ApplicationClass.getInstance().saveToken(token.getAccessToken(), token.getRefreshToken());
        // The refresh has ended, so a later expiry is refreshed again.
        isRetrievingToken = false;
        // Tokens are saved first so that a request replayed in handleRefreshToken uses the new
        // access token.
        handleRefreshToken();
    }

    /**
     * Override finish to add transition animation
     */
    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() so the exit pair replaces the default transition.
        overridePendingTransition(animationEnter, animationExit);
    }

    @Override
    public void onSuccess(int id, Object response) {
        // Only ids 101, 201 and 202 are handled here. Successes for any other id are silently
        // dropped, so subclasses that issue other requests must override onSuccess.
        switch (id) {
            // Refresh token
            case APIRequestCode.CODE_REFRESH_TOKEN:
                handleSuccessfulRefreshToken(response);
                break;

            // Download image
            case APIRequestCode.CODE_DOWNLOAD_IMAGE:
                handleDownloadImage(response);
                // The subclass hook runs after the response has been handed to ImageHelper under
                // the name of the download it answers.
                handleCommonAPI(id);
                break;

            // Download document file
            case APIRequestCode.CODE_DOWNLOAD_DOC_FILE:
                handleDownloadDocuments(response);
                handleCommonAPI(id);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailed(int id, String errorMessage) {
        // Server error texts are matched exactly, ignoring case. Any other wording, including a
        // small change to these, falls through to handleCommonAPI. A null message throws
        // NullPointerException.
        if (errorMessage.equalsIgnoreCase("Expired token")) {
            // While a refresh is under way, further expired-token failures are ignored and their
            // ids are not kept. Only the first id is available through getCurrentRequest.
            if (!isRetrievingToken) {
                // Store current request
                this.currentRequest = id;
                isRetrievingToken = true;
                ApplicationClass.refreshToken(this);
            }
        } else if (errorMessage.equalsIgnoreCase("Session Expired. Please logout your account.")) {
            showLogoutDialog();
        } else if (errorMessage.equalsIgnoreCase("Not authorized for the action.")) {
            showErrorDialog();
        } else {
            handleCommonAPI(id);
        }
        // A failed refresh ends it too.
        if (id == APIRequestCode.CODE_REFRESH_TOKEN) {
            isRetrievingToken = false;
        }
    }

    /**
     * Show session expired dialog
     */
    private void showLogoutDialog() {
        // Not cancelable, so the only way out is logout, which wipes local data.
        new AlertDialog.Builder(this)
                .setTitle("Session Expired. Please logout your account.")
                .setMessage("Problem Connecting to Server")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDB();
                        logout();
                    }
                })
                .show();
    }

    /**
     * Show logout dialog
     */
    public void showLogoutAccountDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.logout))
                .setMessage("Are you sure you want to logout? All of your data will be deleted.")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The server forgets the phone's push token while the access token is
                        // still valid; nothing waits for the answer.
                        ApplicationClass.getInstance().getRequestQueue().add(FirebaseAPI.deleteFirebaseToken(APIRequestCode.CODE_FIREBASE_DELETE_TOKEN, BaseActivity.this));
                        // An explicit logout also stops the dashboard service before wiping data.
                        // The session-expired dialog does neither.
                        stopService();
                        deleteDB();
                        logout();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Show error dialog
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Not authorized for the action.")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Handle logout
     */
    private void logout() {
        // Reset token
        ApplicationClass.getInstance().deleteTokens();
        // Change to login page
        Intent intent = new Intent(this, ActivityLogin.class);
        // Login is started before finish() so the task still has a screen once this one closes.
        startActivity(intent);
        // Destroy activity
        finish();
    }

    /**
     * Delete all data inside DB
     */
    private void deleteDB() {
        // Init
        SyncDBTransaction mSyncDBTransaction = new SyncDBTransaction<>(getApplicationContext());
        // Delete Project
        mSyncDBTransaction.deleteAll(Project.class);
        // Delete Safety Item
        mSyncDBTransaction.deleteAll(SafetyItem.class);
        // Delete Accident Item
        mSyncDBTransaction.deleteAll(AccidentItem.class);
        // Delete FW Worker
        mSyncDBTransaction.deleteAll(FWWorker.class);
        // Delete Safety Item
        mSyncDBTransaction.deleteAll(SafetyItem.class);
        // Delete Deck
        mSyncDBTransaction.deleteAll(Deck.class);
        // Delete Area
        mSyncDBTransaction.deleteAll(Area.class);
        // Delete Discipline
        mSyncDBTransaction.deleteAll(Discipline.class);
        // Delete User
        mSyncDBTransaction.deleteAll(User.class);
        // Delete Status
        mSyncDBTransaction.deleteAll(Status.class);
        // Delete People
        mSyncDBTransaction.deleteAll(People.class);
        // Delete FW Worker
        mSyncDBTransaction.deleteAll(FWWorker.class);
        // Delete FW Time Log
        mSyncDBTransaction.deleteAll(FWTimeLog.class);
        // Delete Hot Work
        mSyncDBTransaction.deleteAll(HotWork.class);
    }

    /**
     * Stop running service
     */
    private void stopService() {
        stopService(new Intent(this, DashboardAPIRequestService.class));
    }

    /**
     * Download image from server
     *
     * @param imageFileName name of the image file to download and store
     */
    public Request downloadImage(String imageFileName) {
        // Each download keeps its own name, so overlapping downloads are saved under theirs.
        Request request = CommonAPI.downloadImageFromServer(APIRequestCode.CODE_DOWNLOAD_IMAGE, imageFileName, savedAs(imageFileName));
        // The request is returned so the caller can queue it. The tag groups all image downloads
        // for cancelling by tag.
        request.setTag("download-image");
        return request;
    }

    /**
     * Download doc from server
     *
     * @param fileName name of the document file to download and store
     */
    public Request downloadDocFile(String fileName) {
        Request request = CommonAPI.downloadFileFromServer(APIRequestCode.CODE_DOWNLOAD_DOC_FILE, fileName, savedAs(fileName));
        request.setTag("download-doc-file");
        return request;
    }

    /**
     * Hands a download's answer on to this screen with the name of that download's file.
     */
    private ResponseHandler savedAs(final String fileName) {
        return new ResponseHandler() {
            @Override
            public void onSuccess(int id, Object response) {
                imageFileName = fileName;
                BaseActivity.this.onSuccess(id, response);
            }

            @Override
            public void onFailed(int id, String message) {
                BaseActivity.this.onFailed(id, message);
            }
        };
    }

    /**
     * Handle downloaded documents
     */
    private void handleDownloadDocuments(Object response) {
        FileHelper.handleDownloadDocuments(getApplicationContext(), response, imageFileName, false);
    }

    /**
     * Handle downloaded image
     */
    private void handleDownloadImage(Object response) {
        ImageHelper.handleDownloadImageByServer(getApplicationContext(), response, imageFileName, false);
    }
}
