/*
 * Signs a user in from an email and password form, then sends them to the hot work list or the
 * main dashboard. onCreate skips the form when the application singleton already holds a session;
 * otherwise a button click checks the fields and queues a login request on the shared Volley
 * queue. onSuccess drives two requests in order: the login reply's tokens, user, email, device id
 * and vendor flag are stored, then a push token request is queued, and only its success hides the
 * loader and navigates. A failure of either request shows the error text and hides the loader.
 */
package com.selvatro.safetyfirst_android.controllers.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.FirebaseAPI;
import com.selvatro.safetyfirst_android.api.UserAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.controllers.mainDashboard.ActivityMainDashboard;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.Login;
import com.selvatro.safetyfirst_android.models.ModuleAccess;
import com.selvatro.safetyfirst_android.models.OAuthentication;
import com.selvatro.safetyfirst_android.models.User;

public class ActivityLogin extends BaseActivity {

    private Button btnLogin;
    private EditText etEmail, etPassword;
    private ApplicationClass applicationClass;
    private RequestQueue requestQueue;
    /**
     * Stores the signed-in User record locally on each successful login.
     */
    private SyncDBTransaction dbTransaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        dbTransaction = new SyncDBTransaction<>(this);

        // Each branch starts the next screen and finishes this one, so a stored session never
        // leaves the form on the back stack.
        if (applicationClass.isLoggedIn())
            if (applicationClass.isVendor())
                goToHotWorkList();
            else
                goToDashboard();
        // Prefills the email saved by an earlier login through saveUserEmail, so only the password
        // has to be typed.
        if (applicationClass.getUserEmail() != null)
            etEmail.setText(applicationClass.getUserEmail());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        setListeners();
        initBroadcastReceiver();
    }

    private void setListeners() {
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void initData(Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished login request by its tag when the screen is destroyed, so Volley
        // does not deliver its reply to this activity afterwards.
        requestQueue.cancelAll("login-tag");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnLogin:
                // A request is queued only when both fields are filled; otherwise isValid has
                // already shown its toast.
                if (isValid())
                    requestLogin();
                break;
        }
    }

    private void goToDashboard() {
        startActivity(new Intent(this, ActivityMainDashboard.class));
        // finish removes the login screen, so Back from the dashboard does not return to it.
        finish();
    }

    private void goToHotWorkList() {
        startActivity(new Intent(this, ActivityHotWorkList.class));
        finish();
    }

    private boolean isValid() {
        // Compares the raw text, so a field holding only spaces counts as filled.
        if (etEmail.getText().toString().equals("") || etPassword.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Fields cannot be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showLoader(boolean show) {
        // The overlay and the button label together mark a request in flight; callers pass true
        // before queuing and false on each reply path.
        findViewById(R.id.viewBackground).setVisibility(show ? View.VISIBLE : View.GONE);
        btnLogin.setText(getString(show ? R.string.login_logging_in : R.string.login));
    }

    private void requestLogin() {
        OAuthentication oAuthentication = new OAuthentication();
        oAuthentication.setEmail(etEmail.getText().toString());
        oAuthentication.setPassword(etPassword.getText().toString());
        oAuthentication.setClientSecret(APIConstants.API_SIGN_IN_SECRET_KEY);

        showLoader(true);
        // The activity is passed as the callback, so the reply returns through onSuccess or
        // onFailed with CODE_LOGIN.
        Request request = UserAPI.login(APIRequestCode.CODE_LOGIN, oAuthentication, this);
        // This tag is what onDestroy cancels by.
        request.setTag("login-tag");
        requestQueue.add(request);
    }

    private void handleSuccessfulLogin(Object object) {
        // Relies on the login request delivering a Login object for CODE_LOGIN; any other type
        // throws ClassCastException here.
        Login login = (Login) object;

        saveToken(login);

        User user = login.getUser();
        dbTransaction.add(user);

        saveUserId(user.getId());
        // The email is taken from the field rather than from the returned user, so it is stored
        // exactly as typed.
        saveUserEmail(etEmail.getText().toString());
        saveDeviceId();

        // The flag is decided anew for every login: cleared here, and set below only for a vendor.
        applicationClass.deleteIsVendor();
        // The checks stop at the first module without access, and saveVendor is only ever called
        // with true; a user with all three modules keeps the flag as deleteIsVendor left it.
        ModuleAccess moduleAccess = login.getModuleAccess();

        // A user lacking access to any of these modules is treated as a vendor
        if (!moduleAccess.getAccidents().isAccess())
            saveModuleAccess(true);
        else if (!moduleAccess.getSafetyRemarks().isAccess())
            saveModuleAccess(true);
        else if (!moduleAccess.getFirewatch().isAccess())
            saveModuleAccess(true);
    }

    private void saveToken(Login login) {
        applicationClass.saveToken(login.getAccessToken(), login.getRefreshToken());
    }

    private void saveUserId(String id) {
        applicationClass.saveUserId(id);
    }

    private void saveUserEmail(String email) {
        applicationClass.saveUserEmail(email);
    }

    private void saveDeviceId() {
        // Uses the hardware serial unless the platform reports it as Build.UNKNOWN, and falls back
        // to the secure Android ID in that case.
        String deviceID = !Build.UNKNOWN.equals(Build.SERIAL) ? Build.SERIAL : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        applicationClass.saveDeviceId(deviceID);
    }

    private void saveModuleAccess(boolean vendor) {
        applicationClass.saveVendor(vendor);
    }

    private void handleError(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(int requestCode, Object object) {
        super.onSuccess(requestCode, object);

        switch (requestCode) {
            case APIRequestCode.CODE_LOGIN:
                handleSuccessfulLogin(object);
                // The phone's push token is sent with the new access token; 701 then routes.
                requestSaveFirebaseToken();
                break;
            case APIRequestCode.CODE_FIREBASE_SAVE_TOKEN:
                // The loader stays visible from the login request through the push token request
                // and is hidden only here or in onFailed.
                showLoader(false);
                Log.i("FIREBASE_TAG", "sendRegistrationToServer: " + object);
                // The saved flag is the string "true", not a boolean.
                applicationClass.setFirebaseTokenSaved("true");
                // Read after handleSuccessfulLogin so it sees the flag just saved: vendors go to
                // the hot work list, as a stored vendor session does in onCreate.
                if (applicationClass.isVendor())
                    goToHotWorkList();
                else
                    goToDashboard();
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String error) {
        super.onFailed(requestCode, error);

        switch (requestCode) {
            // A failed login stores nothing and leaves the user on the form.
            case APIRequestCode.CODE_LOGIN:
                handleError(error);
                showLoader(false);
                break;
            // By this point handleSuccessfulLogin has already stored the tokens and user, but no
            // navigation happens, so the user stays on this screen.
            case APIRequestCode.CODE_FIREBASE_SAVE_TOKEN:
                handleError(error);
                Log.i("FIREBASE_TAG", "sendRegistrationToServer: " + error);
                showLoader(false);
                break;
        }
    }

    private void initBroadcastReceiver() {
    }

    private void requestSaveFirebaseToken() {
        Request request = FirebaseAPI.saveFirebaseToken(APIRequestCode.CODE_FIREBASE_SAVE_TOKEN, this);
        // This request carries a different tag from "login-tag", so the cancelAll in onDestroy
        // does not cancel it.
        request.setTag("UNIVERSAL-REQUEST-TAG");
        showLoader(true);
        requestQueue.add(request);
    }

    @Override
    protected void handleCommonAPI(int requestCode) {
    }

    @Override
    protected void handleNotification(String message) {

    }

    @Override
    protected void handleRefreshToken() {
        // A token refresh is handled by sending the login again with whatever the fields hold now.
        requestLogin();
    }
}
