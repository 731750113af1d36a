/*
 * Runs one sync pass as a started service: it pushes locally unsynced records to the server, pulls
 * fresh data into the local database, then stops itself. Only one request is in flight at a time,
 * and each success or failure callback queues the next step. The order is safety items, accidents,
 * time logs, attachment uploads one by one, attachment deletes, safety-item download, attachments,
 * projects, areas, decks, disciplines, users, accident types, suppliers. An expired token starts a
 * refresh instead, and once the new token is saved a request chosen from the saved code is issued.
 */
package com.selvatro.safetyfirst_android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.BulkAPI;
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.api.SafetyAPI;
import com.selvatro.safetyfirst_android.api.UserAPI;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.BulkHelper;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.BulkAction;
import com.selvatro.safetyfirst_android.models.BulkModel;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.models.Login;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.models.UploadedAttachment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DashboardAPIRequestService extends Service implements ResponseHandler {

	private RequestQueue requestQueue;
	private ApplicationClass applicationClass;
	private SyncDBTransaction dbTransaction;
	private List<Project> projectList;
	private List<Attachment> attachments;
	private List<Attachment> deletedAttachments;
	private List<AccidentItem> accidentItemList;
	private List<SafetyItem> safetyItemList;
	private List<FWTimeLog> timeLogList;
	/**
	 * One handler instance serves every request, and each request method sets its code just before
	 * queueing, so the code it holds is that of the latest request queued here.
	 */
	private ErrorResponseHandler errorResponseHandler;
	private int projectPosition = 0;
	/**
	 * Set when a token refresh starts and cleared on refresh success or on any failure with the
	 * refresh code, so a second expired-token failure during a refresh doesn't start another one.
	 */
	private boolean isRetrievingToken = false;
	/**
	 * Code of the request that failed with an expired token; handleRefreshToken reads it to decide
	 * what to issue after the new token is saved.
	 */
	private int currentRequest;
	/**
	 * Payload of the latest bulk step, overwritten by each step that builds one.
	 */
	private String bulkJSON = "";
	/**
	 * Copy of the stored project whose id ApplicationClass holds, or null when none is stored; its
	 * id scopes the safety-item query.
	 */
	private Project selectedProject;

	/**
	 * Binding isn't supported; the service only does work when started.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The whole pass starts from here rather than from onStartCommand, so it runs once per service
	 * instance; starting the service again while an instance is alive begins no new pass.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		applicationClass = ApplicationClass.getInstance();
		requestQueue = applicationClass.getRequestQueue();
		dbTransaction = new SyncDBTransaction(this);
		errorResponseHandler = new ErrorResponseHandler(this);
		projectList = new ArrayList<>();
		safetyItemList = new ArrayList<>();
		attachments = new ArrayList<>();
		deletedAttachments = new ArrayList<>();
		accidentItemList = new ArrayList<>();
		timeLogList = new ArrayList<>();

		// When no project with that id is stored, selectedProject stays null and the safety-item
		// query sends an empty project id.
		selectedProject = (Project) dbTransaction
				.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());
		if(selectedProject!=null)
			selectedProject = (Project) dbTransaction.copyFromRealm(selectedProject);

		// First step of the chain; every later step is started from onSuccess or onFailed.
		bulkSyncActions();
	}

	@Override
	public void onDestroy() {
		// Drops every pending request tagged by this class so that no response arrives to queue a
		// further step once the service is gone.
		requestQueue.cancelAll("REQUEST_TAG_SERVICE");
		Log.i("SERVICE TAG", "ONDESTROY");
		super.onDestroy();
		Log.i("SERVICE TAG", "ONDESTROY");
	}

	/**
	 * Each case saves or applies the response, then starts the next step; the step order here must
	 * match the one in onFailed.
	 */
	@Override
	public void onSuccess(int requestCode, Object response) {
		switch (requestCode){
			case APIRequestCode.CODE_REFRESH_TOKEN:
				handleSuccessfulRefreshToken(response);
				break;
			case APIRequestCode.CODE_GET_PROJECT_LIST:
				handleListResponse(response);
				projectList.addAll(dbTransaction.getAll(Project.class));
				Log.i("SERVICE TAG", "get-project-list");
				requestGetVenues();
				break;
			case APIRequestCode.CODE_GET_USERS:
				handleListResponse(response);
				Log.i("SERVICE TAG", "get-users");
				requestGetAccidentTypes();
				break;
			case APIRequestCode.CODE_GET_AREAS:
				handleListResponse(response);
				requestGetDecks();
				break;
			case APIRequestCode.CODE_GET_DECKS:
				handleListResponse(response);
				Log.i("SERVICE TAG", "get-disciplines");
				requestGetDisciplines();
				break;
			case APIRequestCode.CODE_GET_ALL_DISCIPLINES:
				handleListResponse(response);
				Log.i("SERVICE TAG", "get-meeting-types");
				requestGetUsers();
				break;
			case APIRequestCode.CODE_GET_ALL_SUPPLIERS:
				handleListResponse(response);
				Log.i("SERVICE TAG", "get-suppliers");
				stopSelf();
				break;
			case APIRequestCode.CODE_GET_ACCIDENT_TYPES:
				handleListResponse(response);
				Log.i("SERVICE TAG", "get-accident_types");
				requestGetSuppliers();
				break;
			case APIRequestCode.CODE_GET_SAFETY_ITEMS:
				// Synced local items for the project are removed before the server list is stored,
				// so the stored set follows the server; unsynced local items are kept for a later
				// push.
				deleteDeletedActionList();
				handleListResponse(response);
				Log.i("SERVICE TAG", "get-safety-logs");
				// Without a project id there are no attachments to get, and the lists come next.
				if(applicationClass.getProjectId()!=null) {
					requestGetAttachments();
				} else {
					requestGetProjects();
				}
				break;
			case APIRequestCode.CODE_GET_ATTACHMENTS:
				handleListResponse(response);
				requestGetProjects();
				break;
			case APIRequestCode.CODE_UPLOAD_ATTACHMENT: //Sync Attachments
				// attachmentPosition still points at the attachment just uploaded, so it is
				// advanced only after the result has been applied to that entry.
				handleSyncAttachment(response, attachmentPosition);
				attachmentPosition++;
				requestSyncAttachment(attachmentPosition);
				break;
			case APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS: //Deleted Attachments
				handleSyncDeleteAttachments(response);
				requestGetSafetyItems();
				break;
			case APIRequestCode.CODE_BULK_SAFETY_ITEMS: //Action
				handleSyncRemarks(response);
				showToast(getString(R.string.done_sync_safety_items));
				bulkSyncAccidents();
				break;
			case APIRequestCode.CODE_BULK_ACCIDENT_ITEMS: //Accidents
				handleSyncAccidents(response);
				showToast(getString(R.string.done_sync_accidents_items));
				bulkSyncTimeLog();
				break;
			case APIRequestCode.CODE_SAVE_TIME_LOG: //Time Log
				handleListResponse(response);
				showToast(getString(R.string.done_sync_firewatch_items));
				bulkAttachment();
				break;



			// Codes with no case end the service.
			default:
				stopSelf();
				break;
		}
	}

	/**
	 * Apart from a token refresh, a failure skips the failed step and starts the one that would
	 * follow its success, without storing anything.
	 */
	@Override
	public void onFailed(int requestCode, String message) {
		// While a refresh is under way, further expired-token failures fall through to the switch
		// below.
		if (message.equalsIgnoreCase("Expired token") && !isRetrievingToken) {
			currentRequest = requestCode;
			isRetrievingToken = true;
			ApplicationClass.refreshToken(this);
		} else {
			switch (requestCode){
				case APIRequestCode.CODE_GET_PROJECT_LIST:
					requestGetVenues();
					break;
				case APIRequestCode.CODE_GET_USERS:
					requestGetAccidentTypes();
					break;
				case APIRequestCode.CODE_GET_AREAS:
					requestGetDecks();
					break;
				case APIRequestCode.CODE_GET_DECKS:
					requestGetDisciplines();
					break;
				case APIRequestCode.CODE_GET_ALL_DISCIPLINES:
					requestGetUsers();
					break;
				case APIRequestCode.CODE_GET_ALL_SUPPLIERS:
					stopSelf();
					break;
				case APIRequestCode.CODE_GET_ACCIDENT_TYPES:
					requestGetSuppliers();
					break;
				case APIRequestCode.CODE_GET_SAFETY_ITEMS:
					// Synced local items are cleared only when the message equals the
					// retrieve-failure string; any other failure leaves them as they are.
					if(message.equalsIgnoreCase(getString(R.string.error_failed_to_retrieve)))
						deleteDeletedActionList();
					if(applicationClass.getProjectId()!=null) {
						requestGetAttachments();
					} else {
						requestGetProjects();
					}
					break;
				case APIRequestCode.CODE_GET_ATTACHMENTS:
					requestGetProjects();
					break;
				case APIRequestCode.CODE_UPLOAD_ATTACHMENT:
					// The failed attachment stays unsynced and is simply passed over in this pass.
					attachmentPosition ++;
					requestSyncAttachment(attachmentPosition);
					break;
				case APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS://Deleted Attachments
					requestGetSafetyItems();
					break;
				case APIRequestCode.CODE_BULK_SAFETY_ITEMS:
					bulkSyncAccidents();
					break;
				case APIRequestCode.CODE_BULK_ACCIDENT_ITEMS:
					bulkSyncTimeLog();
					break;
				case APIRequestCode.CODE_SAVE_TIME_LOG:
					bulkAttachment();
					break;

			}
		}
		// A failed refresh ends it too.
		if (requestCode == APIRequestCode.CODE_REFRESH_TOKEN) {
			isRetrievingToken = false;
		}
	}

	private void handleSuccessfulRefreshToken(Object response) {
		// The refresh reply is a Login whose access and refresh tokens replace the saved pair
		// before the interrupted step resumes.
		Login login = (Login) response;
		ApplicationClass.getInstance().saveToken(login.getAccessToken(), login.getRefreshToken());
		// The refresh has ended, so a later expiry is refreshed again.
		isRetrievingToken = false;
		handleRefreshToken();
	}

	/**
	 * Most list codes re-send their own request. The supplier code sends the safety-item request
	 * instead. The safety-item code, every bulk and upload code and anything unlisted stop the
	 * service.
	 */
	private void handleRefreshToken() {
		switch (currentRequest){
			case APIRequestCode.CODE_GET_PROJECT_LIST:
				requestGetProjects();
				break;
			case APIRequestCode.CODE_GET_USERS:
				requestGetUsers();
				break;
			case APIRequestCode.CODE_GET_AREAS:
				requestGetVenues();
				break;
			case APIRequestCode.CODE_GET_DECKS:
				requestGetDecks();
				break;
			case APIRequestCode.CODE_GET_ALL_DISCIPLINES:
				requestGetDisciplines();
				break;
			case APIRequestCode.CODE_GET_ALL_SUPPLIERS:
				requestGetSafetyItems();
				break;
			case APIRequestCode.CODE_GET_ACCIDENT_TYPES:
				requestGetAccidentTypes();
				break;
			case APIRequestCode.CODE_GET_SAFETY_ITEMS:
				stopSelf();
				break;

			default:
				stopSelf();
				break;
		}
	}

	/**
	 * Every request method follows one pattern: set the handler's code, build the request with
	 * that code and this class as callback, tag it for onDestroy's cancelAll, and queue it.
	 */
	private void requestGetProjects() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_PROJECT_LIST);
		Request request = CommonAPI.getProjectList(APIRequestCode.CODE_GET_PROJECT_LIST, DashboardAPIRequestService.this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	private void requestGetVenues() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_AREAS);
		Request request = CommonAPI.getAreaVenues(APIRequestCode.CODE_GET_AREAS, "", this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	/**
	 * Saves a list response through dbTransaction.add; the cast expects a List for every code that
	 * uses it, the time-log reply included.
	 */
	private void handleListResponse(Object response) {
		dbTransaction.add((List) response);
	}

	private void requestGetDecks() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_DECKS);
		Request request = CommonAPI.getDecks(APIRequestCode.CODE_GET_DECKS, "", this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	private void requestGetDisciplines() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ALL_DISCIPLINES);
		Request request = CommonAPI.getAllDisciplines(APIRequestCode.CODE_GET_ALL_DISCIPLINES, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	private void requestGetUsers() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_USERS);
		Request request = UserAPI.getUsers(APIRequestCode.CODE_GET_USERS, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	private void requestGetAccidentTypes() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ACCIDENT_TYPES);
		Request request = CommonAPI.getAccidentTypes(APIRequestCode.CODE_GET_ACCIDENT_TYPES, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	private void requestGetSuppliers() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ALL_SUPPLIERS);
		Request request = CommonAPI.getAllSuppliers(APIRequestCode.CODE_GET_ALL_SUPPLIERS, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	/**
	 * The same query serves the server fetch and the local lookup: start 0, length 500, every
	 * filter blank, and the selected project's id, or an empty id when selectedProject is null.
	 */
	private SafetyItemData getRemarkRequestParameters() {
		SafetyItemData safetyItemData = new SafetyItemData();
		safetyItemData.setLength("500");
		safetyItemData.setStart("0");
		safetyItemData.setProjectId(selectedProject!=null? selectedProject.getProjectId() : "");
		safetyItemData.setAreaId("");
		safetyItemData.setDeckId("");
		safetyItemData.setShipId("");
		safetyItemData.setDisciplineId("");
		safetyItemData.setFilter("");
		safetyItemData.setSafetyOwner("");
		safetyItemData.setStatus("");
		safetyItemData.setSort("");

		return safetyItemData;
	}

	private void requestGetSafetyItems() {
		Log.i("REVIEW_LIST_TAG", "get remarks");
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_SAFETY_ITEMS);
		Request request = SafetyAPI.getSafetyItems(APIRequestCode.CODE_GET_SAFETY_ITEMS, getRemarkRequestParameters(), this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	/**
	 * Deletes each local item matched by the project query whose sync flag is set. When nothing
	 * matches it returns early, and safetyItemList is not cleared. The local query runs twice,
	 * once for the empty check and once to fill the copy.
	 */
	private void deleteDeletedActionList() {
		List<SafetyItem> newSafetyItems = new ArrayList<>();
		if(getListFromLocal().isEmpty())
			return;

		newSafetyItems.addAll(getListFromLocal());

		for(SafetyItem safetyItem: newSafetyItems){
			if(safetyItem.isSync())
				dbTransaction.delete(SafetyItem.class, safetyItem);
		}
		safetyItemList.clear();
	}

	private List<SafetyItem> getListFromLocal() {
		List<SafetyItem> safetyItems = new ArrayList<>();
		// The matches are copied into a new ArrayList, and an empty list is passed as the extra
		// filter argument.
		safetyItems.addAll(dbTransaction.getActionsWithFilter(SafetyItem.class, getRemarkRequestParameters(), new ArrayList<>()));
		return safetyItems;
	}

	/**
	 * The unsynced list only decides whether to send; BulkHelper builds the JSON body from the
	 * context. With no unsynced safety items the chain goes straight to accidents.
	 */
	private void bulkSyncActions() {
		safetyItemList.clear();
		safetyItemList.addAll(dbTransaction.getUnsyncObjects(SafetyItem.class));
		if (safetyItemList != null) {
			if (safetyItemList.size() != 0) {
				bulkJSON = BulkHelper.formatBulkActions(getApplicationContext());
				requestSyncRemarks(bulkJSON);
			}else {
				bulkSyncAccidents();
			}
		}else {
			bulkSyncAccidents();
		}
	}

	private void requestSyncRemarks(String bulkJson) {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_BULK_SAFETY_ITEMS);
		Request request = BulkAPI.bulkSyncActions(APIRequestCode.CODE_BULK_SAFETY_ITEMS, bulkJson, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	/**
	 * Entries under add are passed to BulkHelper with true and entries under update with false, so
	 * both kinds are written back locally.
	 */
	private void handleSyncRemarks(Object response) {
		BulkAction bulkAction = (BulkAction) response;

		List<BulkModel> addBulkList = bulkAction.getAdd();
		List<BulkModel> updateBulkList = bulkAction.getUpdate();

		for (BulkModel bulkModel : addBulkList) {
			BulkHelper.addOrUpdateSafetyItems(getApplicationContext(), bulkModel, true);
		}
		for (BulkModel bulkModel : updateBulkList) {
			BulkHelper.addOrUpdateSafetyItems(getApplicationContext(), bulkModel, false);
		}
	}

	/**
	 * Same shape as the safety-item step: send when any accident is unsynced, otherwise go on to
	 * time logs.
	 */
	private void bulkSyncAccidents() {
		accidentItemList.clear();
		accidentItemList.addAll(dbTransaction.getUnsyncObjects(AccidentItem.class));
		if (accidentItemList != null) {
			if (accidentItemList.size() != 0) {
				bulkJSON = BulkHelper.formatBulkAccidents(getApplicationContext());
				requestSyncAccidents(bulkJSON);
			}else {
				bulkSyncTimeLog();
			}
		}else {
			bulkSyncTimeLog();
		}
	}

	private void requestSyncAccidents(String bulkJson) {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_BULK_ACCIDENT_ITEMS);
		Request request = BulkAPI.bulkSyncAccidents(APIRequestCode.CODE_BULK_ACCIDENT_ITEMS, bulkJson, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	private void handleSyncAccidents(Object response) {
		BulkAction bulkAction = (BulkAction) response;

		List<BulkModel> addBulkList = bulkAction.getAdd();
		List<BulkModel> updateBulkList = bulkAction.getUpdate();

		for (BulkModel bulkModel : addBulkList) {
			BulkHelper.addOrUpdateAccidentItem(getApplicationContext(), bulkModel, true);
		}
		for (BulkModel bulkModel : updateBulkList) {
			BulkHelper.addOrUpdateAccidentItem(getApplicationContext(), bulkModel, false);
		}
	}


	/**
	 * Time logs are sent as a list of FireWatchItemData rather than a JSON string. With none
	 * unsynced, the chain goes to attachment uploads.
	 */
	private void bulkSyncTimeLog() {
		timeLogList.clear();
		timeLogList.addAll(dbTransaction.getUnsyncObjects(FWTimeLog.class));
		if (timeLogList != null) {
			if (timeLogList.size() != 0) {
				requestSyncTimeLogs(BulkHelper.formatBulkTimeLogs(getApplicationContext()));
			}else {
				bulkAttachment();
			}
		}else {
			bulkAttachment();
		}
	}

	private void requestSyncTimeLogs(List<FireWatchItemData> fireWatchItemDataList) {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_SAVE_TIME_LOG);
		Request request = BulkAPI.bulkTimeLogs(APIRequestCode.CODE_SAVE_TIME_LOG, fireWatchItemDataList, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	/**
	 * Index into attachments of the upload in progress. bulkAttachment resets it to 0, and it is
	 * advanced after each upload result, success or failure.
	 */
	private int attachmentPosition = 0;

	private void requestSyncAttachment(int currentPosition) {
		// The check holds while the index is inside the list. With 3 attachments, positions 0 to 2
		// upload and position 3 moves on to the delete step.
		if((currentPosition+1) <= attachments.size()){
			Attachment attachment = attachments.get(currentPosition);
			// The file is found in the attachment folder under the name currently stored on the
			// record.
			String filePath = String.format("%s/%s", ImageHelper.getAttachmentPath(getApplicationContext()), attachment.getUploadedName());

			errorResponseHandler.setRequestCode(APIRequestCode.CODE_UPLOAD_ATTACHMENT);
			Request request = CommonAPI.uploadAttachments(APIRequestCode.CODE_UPLOAD_ATTACHMENT, attachment.getRowId(), filePath, this, errorResponseHandler);
			request.setTag("REQUEST_TAG_SERVICE");
			requestQueue.add(request);
		}else {
			bulkDeleteAttachments();
		}
	}

	/**
	 * Uploads go one per round trip through the callbacks, starting at index 0. With nothing to
	 * upload the chain goes to the delete step.
	 */
	private void bulkAttachment() {
		attachments.clear();
		attachments.addAll(dbTransaction.getUnsyncAttachments(Attachment.class));
		if (attachments != null) {
			if (attachments.size() != 0) {
				attachmentPosition = 0;
				requestSyncAttachment(attachmentPosition);
			}else {
				bulkDeleteAttachments();
			}
		}else {
			bulkDeleteAttachments();
		}
	}

	/**
	 * Renames the local file to the name the server returned, then stores a copy of the record
	 * that carries the server id and name with its sync flag set. Finally it removes the record
	 * found by the uploadedId read from the list entry.
	 */
	private void handleSyncAttachment(Object response, int currentPosition) {
		UploadedAttachment uploadedAttachment = (UploadedAttachment) response;
		ImageHelper.renameFile(getApplicationContext(), attachments.get(currentPosition).getUploadedName(), uploadedAttachment.getFileName());

		Attachment attachment = (Attachment) dbTransaction.copyFromRealm(attachments.get(currentPosition));
		// If the id comes back as a floating value such as 42.0, String.valueOf gives "42.0" and
		// the replace trims it to "42".
		attachment.setUploadedId(String.valueOf(uploadedAttachment.getUploadedId()).replace(".0",""));
		attachment.setUploadedName(uploadedAttachment.getFileName());
		attachment.setRowId(attachment.getRowId());
		attachment.setSync(true);

		dbTransaction.add(attachment);
		dbTransaction.deleteRealmObject(Attachment.class,  attachments.get(currentPosition).getUploadedId(), "uploadedId");

	}

	private void requestSyncDeletedAttachment(String bulkJson) {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS);
		Request request = BulkAPI.bulkDeleteAttachment(APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS, bulkJson, this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

	/**
	 * Reads unsynced attachments through getUnsyncObjects, a different query from the upload
	 * step's getUnsyncAttachments. If any exist, BulkHelper builds the delete payload; otherwise
	 * the chain moves on to downloading safety items.
	 */
	private void bulkDeleteAttachments() {
		deletedAttachments.clear();
		deletedAttachments.addAll(dbTransaction.getUnsyncObjects(Attachment.class));
		if (deletedAttachments != null) {
			if (deletedAttachments.size() != 0) {
				bulkJSON = BulkHelper.formatDeleteBulkAttachment(getApplicationContext());
				requestSyncDeletedAttachment(bulkJSON);
			}else {
				requestGetSafetyItems();
			}
		}else {
			requestGetSafetyItems();
		}
	}

	private void handleSyncDeleteAttachments(Object response) {
		// Each returned BulkModel id is matched against uploadedId to remove that local
		// attachment; an empty list removes nothing.
		List<BulkModel> bulkModelList = (List<BulkModel>) response;
		if (bulkModelList.size() != 0) {
			for (BulkModel bulkModel : bulkModelList) {
				dbTransaction.deleteRealmObject(Attachment.class, bulkModel.getId(), "uploadedId");
			}
		}
	}

	private void showToast(String message){
		// The toast is posted to the main looper with a 300 ms delay, so it runs on the main
		// thread whichever thread calls this.
		Runnable runnable = new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		};

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(runnable, 300);
	}

	/**
	 * Builds a JSON array of the ids of all local safety items with the current project id, for
	 * example ["a","b"], or "[]" when there are none.
	 */
	private String getRemarkIds() {
		ArrayList<Object> safetyItemIds = new ArrayList<>();
		ArrayList<SafetyItem> safetyItems = new ArrayList<>();
		safetyItems.addAll(dbTransaction.getDynamicRealmListObject(SafetyItem.class, "projectId", applicationClass.getProjectId()));
		if(!safetyItems.isEmpty())
			for (SafetyItem safetyItem : safetyItems)
				safetyItemIds.add(safetyItem.getId());

		return new JSONArray(safetyItemIds).toString();
	}

	private void requestGetAttachments() {
		errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ATTACHMENTS);
		// Only reached when a project id is set, so the body lists that project's local
		// safety-item ids.
		Request request = SafetyAPI.getAttachments(APIRequestCode.CODE_GET_ATTACHMENTS, getRemarkIds(), this, errorResponseHandler);
		request.setTag("REQUEST_TAG_SERVICE");
		requestQueue.add(request);
	}

}
