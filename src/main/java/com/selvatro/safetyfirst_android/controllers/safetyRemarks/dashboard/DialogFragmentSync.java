/*
 * Runs a chain of sync stages inside a dialog. Each stage sends unsynced local records to the
 * server, and the next stage starts from the previous one's success or failure callback. The order
 * is remarks, accidents, fire-watch time logs, attachment uploads one file at a time, then deleted
 * attachments. Each stage reads its pending records through SyncDBTransaction, shows its loader
 * while its request is out, then swaps the loader for a done or failed icon. Since stages start
 * only from callbacks, one request is in flight at a time, and all requests share the tag
 * "REQUEST-BULK" for cancellation.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.BulkAPI;
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.bases.BaseDialogFragment;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.BulkHelper;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.BulkAction;
import com.selvatro.safetyfirst_android.models.BulkModel;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.UploadedAttachment;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * Name				: DialogFragmentSync
 * Description		: manages Bulk API implementation
 ******************************************************************************/

public class DialogFragmentSync extends BaseDialogFragment {

    /**
     * Each stage owns one icon and one loader; the icon is hidden while its loader shows, and the
     * two are swapped back when the stage ends.
     */
    private ImageView ivRemarks, ivDiagrams, ivUploadFiles, ivDeletedAttachments, ivSyncAccidents, ivTimeLogs;
    private ProgressBar loaderRemarks, loaderDiagrams, loaderUploadFiles, loaderDeletedAttachments, loaderSyncAccidents,
            loaderTimeLogs;
    private Button btnClose;
    /**
     * The application-wide queue from ApplicationClass, shared with other screens, which is why
     * onDestroy cancels by tag and does not stop the queue.
     */
    private RequestQueue requestQueue;
    /**
     * One handler serves every request. Its request code is reset just before each request is
     * queued, so onFailed gets the code of the stage that failed; this works because only one
     * request is outstanding at a time.
     */
    private ErrorResponseHandler errorResponseHandler;
    private SyncDBTransaction dbTransaction;
    /**
     * Filled from the database only to decide whether remarks need sending; the payload itself is
     * built separately by BulkHelper.
     */
    private List<SafetyItem> safetyItemList;
    /**
     * Overwritten by each stage that sends a JSON payload; it holds no state between stages.
     */
    private String bulkJSON = "";
    private ApplicationClass applicationClass;
    private List<AccidentItem> accidentItemList;
    /**
     * attachments holds the pending uploads walked by attachmentPosition; deletedAttachments is
     * queried by the delete stage only to see whether anything is pending.
     */
    private List<Attachment> attachments, deletedAttachments;
    private List<FWTimeLog> timeLogList;
    /**
     * Index into attachments of the file being uploaded. It is reset to 0 when the upload stage
     * begins and advanced after each upload, whether that upload succeeded or failed.
     */
    private int attachmentPosition = 0;

    /**
     * Builds the dialog and passes args through setArguments unchanged; null is allowed.
     */
    public static DialogFragmentSync createInstance(@Nullable Bundle args) {
        DialogFragmentSync dialogFragment = new DialogFragmentSync();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isCustomDialog() {
        return false;
    }

    @Override
    public void initMain() {
        setLayoutId(R.layout.dialog_fragment_sync);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The lists start empty here and are cleared and refilled from the database at the start
        // of each stage.
        dbTransaction = new SyncDBTransaction(getActivity());
        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler = new ErrorResponseHandler(this);
        safetyItemList = new ArrayList<>();
        attachments = new ArrayList<>();
        deletedAttachments = new ArrayList<>();
        accidentItemList = new ArrayList<>();
        timeLogList = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle(getString(R.string.sync));

        // Starts the first stage; every later stage is started from onSuccess or onFailed.
        bulkSyncActions();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taps outside the dialog do not dismiss it, so the sync chain is not cut off by a stray
        // touch.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View v, Bundle savedInstanceState) {
        setViewToAnimate(v.findViewById(R.id.rlParent));
        setAnimationEnter(R.anim.anim_slide_up_enter);
        setAnimationExit(R.anim.anim_slide_down_exit);

        ivRemarks = v.findViewById(R.id.ivSyncRemarks);
        ivDiagrams = v.findViewById(R.id.ivDiagrams);
        ivUploadFiles = v.findViewById(R.id.ivUploadFiles);
        ivDeletedAttachments = v.findViewById(R.id.ivDeletedAttachments);
        ivSyncAccidents = v.findViewById(R.id.ivSyncAccidents);
        ivTimeLogs = v.findViewById(R.id.ivSyncFireWatch);

        loaderRemarks = v.findViewById(R.id.loaderSyncRemarks);
        loaderDiagrams = v.findViewById(R.id.loaderDiagrams);
        loaderUploadFiles = v.findViewById(R.id.loaderUploadFiles);
        loaderDeletedAttachments = v.findViewById(R.id.loaderDeletedAttachments);
        loaderSyncAccidents = v.findViewById(R.id.loaderSyncAccidents);
        loaderTimeLogs = v.findViewById(R.id.loaderSyncFireWatch);

        btnClose = v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }

    /**
     * Always sets the done icon; failure paths call this first and then override the icon.
     */
    private void hideLoader(View loader, ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_sync_done);
        loader.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps visibility and leaves the icon as it was.
     */
    private void showLoader(View loader, ImageView imageView) {
        imageView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued or running request with the shared tag so no callback reaches this
        // fragment after it is destroyed.
        requestQueue.cancelAll("REQUEST-BULK");
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    @Override
    protected void handleRefreshToken() {

    }

    @Override
    public void onClick(View view) {
        // Only btnClose registers this listener in this class, so a click here dismisses the
        // dialog through hideParent.
        super.onClick(view);
        view.getId();
        hideParent();
    }

    // Request codes: 601 remarks, 602 deleted attachments, 603 accidents, 803 time logs, 503 attachment upload
    @Override
    public void onSuccess(int requestCode, Object response) {
        // For each bulk stage, the reply is stored locally, the stage is marked done and the next
        // stage starts. The delete-attachment case starts nothing, since it is the last stage.
        super.onSuccess(requestCode, response);
        switch (requestCode) {
            case APIRequestCode.CODE_BULK_SAFETY_ITEMS:
                handleSyncRemarks(response);
                hideLoader(loaderRemarks, ivRemarks);
                bulkSyncAccidents();
                break;
            case APIRequestCode.CODE_BULK_ACCIDENT_ITEMS:
                handleSyncAccidents(response);
                hideLoader(loaderSyncAccidents, ivSyncAccidents);
                bulkSyncTimeLog();
                break;
            case APIRequestCode.CODE_SAVE_TIME_LOG:
                handleListResponse(response);
                hideLoader(loaderTimeLogs, ivTimeLogs);
                bulkAttachment();
                break;
            case APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS:
                handleSyncDeleteAttachments(response);
                hideLoader(loaderDeletedAttachments, ivDeletedAttachments);
                break;
            case APIRequestCode.CODE_UPLOAD_ATTACHMENT:
                // The reply is applied to the attachment at the current index before the index
                // moves on. Example with 2 attachments: success at 0 moves to 1, which is
                // uploaded; success at 1 moves to 2, which ends the stage.
                handleSyncAttachment(response, attachmentPosition);
                attachmentPosition++;
                requestSyncAttachment(attachmentPosition);
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String message) {
        // Mirrors onSuccess but writes nothing to the database, so the records keep whatever
        // unsynced state made them pending.
        super.onFailed(requestCode, message);
        switch (requestCode) {
            case APIRequestCode.CODE_BULK_SAFETY_ITEMS:
                hideLoader(loaderRemarks, ivRemarks);
                // This must follow hideLoader, which sets the done icon and would otherwise
                // overwrite the failed icon. A failed stage is skipped and the next one starts.
                ivRemarks.setImageResource(R.drawable.ic_sync_failed);
                bulkSyncAccidents();
                break;
            case APIRequestCode.CODE_BULK_ACCIDENT_ITEMS:
                hideLoader(loaderSyncAccidents, ivSyncAccidents);
                ivSyncAccidents.setImageResource(R.drawable.ic_sync_failed);
                bulkSyncTimeLog();
                break;
            case APIRequestCode.CODE_SAVE_TIME_LOG:
                hideLoader(loaderTimeLogs, ivTimeLogs);
                ivTimeLogs.setImageResource(R.drawable.ic_sync_failed);
                bulkAttachment();
                break;
            case APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS:
                hideLoader(loaderDeletedAttachments, ivDeletedAttachments);
                ivDeletedAttachments.setImageResource(R.drawable.ic_sync_failed);
                break;
            case APIRequestCode.CODE_UPLOAD_ATTACHMENT:
                // A failed upload sets no failed icon; the index moves on, and the stage still
                // ends with the done icon once the list is exhausted.
                attachmentPosition++;
                requestSyncAttachment(attachmentPosition);
                break;
        }
    }


    //SYNC REMARKS START
    private void bulkSyncActions() {
        safetyItemList.clear();
        // Refilled from the database so only currently unsynced remarks decide whether a request
        // is sent.
        safetyItemList.addAll(dbTransaction.getUnsyncObjects(SafetyItem.class));

        // Both the empty and the null branch end the stage without a request and go straight to
        // accidents.
        if (safetyItemList != null) {
            if (safetyItemList.size() != 0) {
                // BulkHelper is given only the activity, not this list, to build the payload.
                bulkJSON = BulkHelper.formatBulkActions(getActivity());
                requestSyncRemarks(bulkJSON);
            } else {
                hideLoader(loaderRemarks, ivRemarks);
                bulkSyncAccidents();
            }
        } else {
            hideLoader(loaderRemarks, ivRemarks);
            bulkSyncAccidents();
        }
    }

    private void requestSyncRemarks(String json) {
        showLoader(loaderRemarks, ivRemarks);
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_BULK_SAFETY_ITEMS);
        Request request = BulkAPI.bulkSyncActions(APIRequestCode.CODE_BULK_SAFETY_ITEMS, json,
                this, errorResponseHandler);
        // The shared tag lets onDestroy cancel this request together with every other stage's.
        request.setTag("REQUEST-BULK");
        requestQueue.add(request);
    }

    /**
     * The server reply is split into created and updated records. BulkHelper receives true for
     * each created record and false for each updated one.
     */
    private void handleSyncRemarks(Object response) {
        BulkAction action = (BulkAction) response;
        List<BulkModel> added = action.getAdd();
        List<BulkModel> updated = action.getUpdate();

        for (BulkModel item : added) {
            BulkHelper.addOrUpdateSafetyItems(getActivity(), item, true);
        }

        for (BulkModel item : updated) {
            BulkHelper.addOrUpdateSafetyItems(getActivity(), item, false);
        }
    }
    //SYNC REMARKS END

    //SYNC ACCIDENTS START
    private void bulkSyncAccidents() {
        accidentItemList.clear();
        accidentItemList.addAll(dbTransaction.getUnsyncObjects(AccidentItem.class));
        if (accidentItemList != null) {
            if (accidentItemList.size() != 0) {
                bulkJSON = BulkHelper.formatBulkAccidents(getActivity());
                requestSyncAccidents(bulkJSON);
            } else {
                hideLoader(loaderSyncAccidents, ivSyncAccidents);
                bulkSyncTimeLog();
            }
        } else {
            hideLoader(loaderSyncAccidents, ivSyncAccidents);
            bulkSyncTimeLog();
        }
    }

    private void requestSyncAccidents(String json) {
        showLoader(loaderSyncAccidents, ivSyncAccidents);
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_BULK_ACCIDENT_ITEMS);
        Request request = BulkAPI.bulkSyncAccidents(APIRequestCode.CODE_BULK_ACCIDENT_ITEMS, json,
                this, errorResponseHandler);
        request.setTag("REQUEST-BULK");
        requestQueue.add(request);
    }

    /**
     * Same handling as for remarks, applied to accident records.
     */
    private void handleSyncAccidents(Object response) {
        BulkAction action = (BulkAction) response;
        List<BulkModel> added = action.getAdd();
        List<BulkModel> updated = action.getUpdate();

        for (BulkModel item : added) {
            BulkHelper.addOrUpdateAccidentItem(getActivity(), item, true);
        }

        for (BulkModel item : updated) {
            BulkHelper.addOrUpdateAccidentItem(getActivity(), item, false);
        }
    }
    //SYNC ACCIDENTS END

    //SYNC TIMELOGS START
    private void bulkSyncTimeLog() {
        timeLogList.clear();
        // When no time logs are pending, the stage is marked done and the attachment upload stage
        // starts immediately.
        timeLogList.addAll(dbTransaction.getUnsyncObjects(FWTimeLog.class));
        if (timeLogList != null) {
            if (timeLogList.size() != 0) {
                // Unlike remarks and accidents, time logs go out as a list of FireWatchItemData
                // built by BulkHelper, not as a JSON string.
                requestSyncTimeLogs(BulkHelper.formatBulkTimeLogs(getActivity()));
            } else {
                hideLoader(loaderTimeLogs, ivTimeLogs);
                bulkAttachment();
            }
        } else {
            hideLoader(loaderTimeLogs, ivTimeLogs);
            bulkAttachment();
        }
    }

    private void requestSyncTimeLogs(List<FireWatchItemData> timeLogs) {
        showLoader(loaderTimeLogs, ivTimeLogs);
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_SAVE_TIME_LOG);
        Request request = BulkAPI.bulkTimeLogs(
                APIRequestCode.CODE_SAVE_TIME_LOG, timeLogs, this, errorResponseHandler);
        request.setTag("REQUEST-BULK");
        requestQueue.add(request);

    }

    private void handleListResponse(Object response) {
        // The reply is cast to a raw List and handed to the database as is, so its element type is
        // not checked here.
        dbTransaction.add((List) response);
    }

    //SYNC TIMELOGS END

    //UPLOAD SAFETY ATTACHMENTS
    private void requestSyncAttachment(int position) {

        // Equivalent to position < size. With 3 attachments, positions 0, 1 and 2 upload; position
        // 3 closes the stage and starts the deleted-attachment stage.
        if (position + 1 <= attachments.size()) {
            Attachment attachment = attachments.get(position);
            String attachmentName = attachment.getUploadedName();
            // Points at the local file under its current uploadedName; handleSyncAttachment
            // renames it after a successful upload.
            String path = String.format("%s/%s", ImageHelper.getAttachmentPath(getActivity()), attachmentName);

            errorResponseHandler.setRequestCode(APIRequestCode.CODE_UPLOAD_ATTACHMENT);
            Request request = CommonAPI.uploadAttachments(APIRequestCode.CODE_UPLOAD_ATTACHMENT, attachment.getRowId(),
                    path, this, errorResponseHandler);
            request.setTag("REQUEST-BULK");
            // Called for every file, keeping the loader visible across the whole upload sequence.
            showLoader(loaderUploadFiles, ivUploadFiles);
            requestQueue.add(request);
        } else {
            hideLoader(loaderUploadFiles, ivUploadFiles);
            bulkDeleteAttachments();
        }
    }

    /**
     * Entry point of the upload stage: reloads pending attachments and restarts the index at 0
     * before the first upload.
     */
    private void bulkAttachment() {
        attachments.clear();
        attachments.addAll(dbTransaction.getUnsyncAttachments(Attachment.class));
        if (attachments != null) {
            if (attachments.size() != 0) {
                attachmentPosition = 0;
                requestSyncAttachment(attachmentPosition);
            } else {
                hideLoader(loaderUploadFiles, ivUploadFiles);
                bulkDeleteAttachments();
            }
        } else {
            hideLoader(loaderUploadFiles, ivUploadFiles);
            bulkDeleteAttachments();
        }


    }

    private void handleSyncAttachment(Object response, int position) {
        // The local file is renamed first, using the old uploadedName from the list entry, because
        // the record update below replaces that name with the server's file name.
        UploadedAttachment attachment = (UploadedAttachment) response;

        //rename the file
        ImageHelper.renameFile(getActivity(), attachments.get(position).getUploadedName(), attachment.getFileName());

        //transaction table attachments
        Attachment transItemAttachment = (Attachment) dbTransaction.copyFromRealm(attachments.get(position));
        transItemAttachment.setUploadedId(String.valueOf(attachment.getUploadedId()));
        transItemAttachment.setUploadedName(attachment.getFileName());
        transItemAttachment.setRowId(transItemAttachment.getRowId());
        transItemAttachment.setSync(true);

        // A copy is edited and saved with the server's id and name and marked synced, so the list
        // entry keeps its old uploadedId; the delete that follows uses that old id to remove the
        // original record.
        dbTransaction.add(transItemAttachment);

        //delete from attachment
        dbTransaction.deleteRealmObject(Attachment.class, attachments.get(position).getUploadedId(), "uploadedId");
    }



    //PERMANENTLY DELETED ATTACHMENTS SYNC START

    private void requestSyncDeletedAttachment(String json) {
        // This stage's loader shows only when there are deletions to send.
        showLoader(loaderDeletedAttachments, ivDeletedAttachments);
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS);
        Request request = BulkAPI.bulkDeleteAttachment(
                APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS, json, this, errorResponseHandler);
        request.setTag("REQUEST-BULK");
        requestQueue.add(request);
    }

    /**
     * Last stage: neither branch starts anything further, so the dialog stays open showing final
     * icons until closed.
     */
    private void bulkDeleteAttachments() {
        deletedAttachments.clear();
        // Uses getUnsyncObjects, not the getUnsyncAttachments query of the upload stage, to decide
        // whether a delete request is needed.
        deletedAttachments.addAll(dbTransaction.getUnsyncObjects(Attachment.class));

        if (deletedAttachments != null) {
            if (deletedAttachments.size() != 0) {
                bulkJSON = BulkHelper.formatDeleteBulkAttachment(getActivity());
                requestSyncDeletedAttachment(bulkJSON);
            } else {
                hideLoader(loaderDeletedAttachments, ivDeletedAttachments);
            }
        } else {
            hideLoader(loaderDeletedAttachments, ivDeletedAttachments);
        }
    }

    private void handleSyncDeleteAttachments(Object response) {
        // The reply lists records the server deleted. Each id is matched against the local
        // uploadedId field and the matching attachment record is removed; an empty list deletes
        // nothing.
        List<BulkModel> deleted = (List<BulkModel>) response;
        if (deleted.size() != 0) {
            for (BulkModel item : deleted) {
                dbTransaction.deleteRealmObject(Attachment.class, item.getId(), "uploadedId");
            }
        }
    }

}
