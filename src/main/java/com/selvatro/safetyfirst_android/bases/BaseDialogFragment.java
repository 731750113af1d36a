/*
 * Gives dialog screens a shared lifecycle, a way to get a new access token, session handling and
 * attachment downloads. Subclasses fill in the abstract hooks: onCreate picks the style and calls
 * initMain, and onViewCreated then runs initData, initViews and, if wanted, setUpToolbar. onStart
 * waits 100 ms, then plays the enter animation on the view set with setViewToAnimate and calls
 * viewDidLoad. Server answers come back through onSuccess and onFailed, which keep
 * isRetrievingToken and currentRequest in step across a token refresh. Downloads write their files
 * under the app's attachment folder, using the name that savedAs puts in imageFileName just before
 * each answer is handled.
 */
package com.selvatro.safetyfirst_android.bases;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.controllers.login.ActivityLogin;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener, ResponseHandler {
    /**
     * Stays 0 unless initMain calls setLayoutId, because onCreate runs initMain before
     * onCreateView inflates this id.
     */
    private int layoutId = 0;
    /**
     * The view that showParent and hideParent animate; it must be set before onStart, or the
     * delayed animation has no view to run on.
     */
    private View view;
    private int animationEnter = R.anim.anim_slide_in_right;
    private int animationExit = R.anim.anim_slide_out_right;
    private boolean isRetrievingToken = false;
    private int currentRequest;
    public ApplicationClass applicationClass;
    private TextView tvTitle;
    private ImageView ivBack;
    /**
     * Name of the file that the current download answer is saved under; it is set by savedAs, not
     * by downloadImage or downloadDocFile.
     */
    private String imageFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before initMain and before the dialog is built; the custom style
        // keeps a normal frame, and the other branch removes the title.
        if (isCustomDialog()) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }
        initMain();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initViews, so views can be filled from data that initData has
        // already stored.
        initData(getArguments());
        initViews(view, savedInstanceState);
        // Handle toolbar
        if (hasToolbar()) {
            setUpToolbar(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart posts showParent again, so viewDidLoad runs again each time the dialog
        // comes back into view.
        showParent();
    }

    @Override
    public void onClick(View view) {}

    //region Abstract and public methods
    public void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    private void showParent () {
        // The 100 ms delay lets the dialog's window appear before the enter animation starts on
        // the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), animationEnter));
                view.setVisibility(View.VISIBLE);
                viewDidLoad();
            }
        }, 100);
    }

    public void hideParent() {
        // The exit runs in two 100 ms steps: the exit animation starts and the view is hidden
        // after 100 ms, and dismiss follows 100 ms later, about 200 ms after the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), animationExit));
                view.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }
        }, 100);
    }

    public void viewDidLoad() {}

    public abstract void initMain();

    protected abstract boolean isCustomDialog();

    /**
     * @param bundle Intent bundle data
     */
    public abstract void initData(Bundle bundle);

    /**
     * @param rootView parent view of this fragment/dialog fragment
     * @param savedInstanceState instance state for support rotation view easier
     */
    public abstract void initViews(View rootView, Bundle savedInstanceState);

    protected abstract boolean hasToolbar();
    protected abstract void handleCommonAPI(int id);

    protected abstract void handleRefreshToken();

    /**
     * Setup toolbar
     */
    public void setUpToolbar(View view) {}

    /**
     * Must be called from initMain, since onCreateView inflates layoutId right after onCreate.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setViewToAnimate(View view) {
        this.view = view;
    }

    public void setAnimationEnter(int animationEnter) {
        this.animationEnter = animationEnter;
    }

    public void setAnimationExit(int animationExit) {
        this.animationExit = animationExit;
    }

    @Override
    public void onSuccess(int id, Object response) {
        // Only the refresh and download codes are handled here; answers with any other id are
        // dropped unless a subclass overrides this.
        switch (id) {
            // Refresh token
            case APIRequestCode.CODE_REFRESH_TOKEN:
                handleSuccessfulRefreshToken(response);
                break;

            // Download image
            case APIRequestCode.CODE_DOWNLOAD_IMAGE:
                handleDownloadImage(response);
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
        // The messages are compared ignoring case, so "expired token" starts a refresh too; any
        // message not matched here goes to handleCommonAPI.
        if (errorMessage.equalsIgnoreCase("Expired token")) {
            if (!isRetrievingToken) {
                // Store current request
                this.currentRequest = id;
                isRetrievingToken = true;
                // This dialog is passed as the handler, so a refresh answer that reaches onSuccess
                // with CODE_REFRESH_TOKEN is saved by handleSuccessfulRefreshToken.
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
            // Example: the refresh fails with "Expired token". The flag is still true, so nothing
            // is sent and handleCommonAPI is not called, and this line then clears the flag. If it
            // fails with some other message, handleCommonAPI(CODE_REFRESH_TOKEN) runs first and
            // the flag is cleared after it.
            isRetrievingToken = false;
        }
    }

    /**
     * Handle save token
     */
    private void handleSuccessfulRefreshToken(Object response) {
        // The refresh answer must be a Login; both tokens are saved before handleRefreshToken, so
        // a request that the subclass sends again uses the new access token.
        Login token = (Login) response;
        ApplicationClass.getInstance().saveToken(token.getAccessToken(), token.getRefreshToken());
        // The refresh has ended, so a later expiry is refreshed again.
        isRetrievingToken = false;
        handleRefreshToken();
    }

    public int getCurrentRequest() {
        // Id of the first request that failed with an expired token. It starts as 0 and keeps its
        // last value after the refresh.
        return currentRequest;
    }

    /**
     * Show session expired dialog
     */
    private void showLogoutDialog() {
        // It cannot be cancelled, so the only way out is the logout button, which wipes the tables
        // before going back to login.
        new AlertDialog.Builder(getActivity())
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
     * Show error dialog
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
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
        Intent intent = new Intent(getActivity(), ActivityLogin.class);
        // The login screen is started from the host activity's context before this dialog
        // dismisses itself; the host activity itself is not finished here.
        startActivity(intent);
        // Close dialog
        dismiss();
    }

    /**
     * Delete all data inside DB
     */
    private void deleteDB() {
        // Init
        SyncDBTransaction mSyncDBTransaction = new SyncDBTransaction<>(getActivity());
        // Delete Project
        mSyncDBTransaction.deleteAll(Project.class);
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
        // The other tables go too, as in BaseActivity, so the next user sees none of them.
        mSyncDBTransaction.deleteAll(AccidentItem.class);
        // Each deleteAll call removes every row of one model's table.
        mSyncDBTransaction.deleteAll(FWWorker.class);
        mSyncDBTransaction.deleteAll(FWTimeLog.class);
        mSyncDBTransaction.deleteAll(HotWork.class);
    }

    /**
     * Download doc from server
     *
     * @param fileName name of the document file to download and store
     */
    public Request downloadDocFile(String fileName) {
        // Each download keeps its own name, so overlapping downloads are saved under theirs.
        Request request = CommonAPI.downloadFileFromServer(APIRequestCode.CODE_DOWNLOAD_DOC_FILE, fileName, savedAs(fileName));
        // The request is only built and tagged, not sent: the caller must add it to a request
        // queue. The tag lets all image or document downloads be cancelled together.
        request.setTag("download-doc-file");
        return request;
    }

    /**
     * Download image from server
     *
     * @param imageFileName name of the image file to download and store
     */
    public Request downloadImage(String imageFileName) {
        // The parameter hides the field of the same name; the field is only filled when the answer
        // comes back through savedAs.
        Request request = CommonAPI.downloadImageFromServer(APIRequestCode.CODE_DOWNLOAD_IMAGE, imageFileName, savedAs(imageFileName));
        request.setTag("download-image");
        return request;
    }

    /**
     * Hands a download's answer on to this dialog with the name of that download's file.
     */
    private ResponseHandler savedAs(final String fileName) {
        return new ResponseHandler() {
            @Override
            public void onSuccess(int id, Object response) {
                // The name is written just before onSuccess reads it in the same call, so each
                // answer is saved under its own name even when downloads overlap. Failures leave
                // the field unchanged.
                imageFileName = fileName;
                BaseDialogFragment.this.onSuccess(id, response);
            }

            @Override
            public void onFailed(int id, String message) {
                BaseDialogFragment.this.onFailed(id, message);
            }
        };
    }

    /**
     * Handle downloaded image
     */
    private void handleDownloadImage(Object response) {
        // The image answer must be a Bitmap. The folder is built as "%s/%s/", with the files
        // directory first and then the attachment_path string.
        Bitmap image = ((Bitmap) response);
        // Process image
        String destinationDir = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), getString(R.string.attachment_path));
        File file = new File(destinationDir, imageFileName);
        FileOutputStream out = null;

        try {
            File dir = new File(destinationDir);
            // mkdirs creates any missing parent folders; the folder is only created when it is not
            // already a directory.
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            // PNG is a lossless format, the compression factor (100) is ignored
            if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                // If compress returns false, the output is incomplete, so the file is removed.
                file.delete();
            }
        } catch (Exception e) {
            // A file not written whole is removed, as a failed download leaves none; onSuccess
            // still calls handleCommonAPI(201) afterwards.
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (out != null) {
                    // Runs whether or not writing worked; a failure while closing is only logged.
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handle downloaded documents
     */
    private void handleDownloadDocuments(Object response) {
        String destinationDir = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), getString(R.string.attachment_path));
        // The document answer must be a byte array, and it is written to a file with the same
        // folder rule as images.
        byte[] bytes = (byte[]) response;
        File file = new File(destinationDir, imageFileName);
        File dir = new File(destinationDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        try (InputStream in = new ByteArrayInputStream(bytes);
             BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte blocks: 2500 bytes take reads of 1024, 1024 and 452, then read
            // returns -1. The try-with-resources closes both streams even when writing fails.
            while ((length = in.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            // A file not written whole is removed, as a failed download leaves none; onSuccess
            // still calls handleCommonAPI(202) afterwards.
            e.printStackTrace();
            file.delete();
        }
    }
    //endregion
}
