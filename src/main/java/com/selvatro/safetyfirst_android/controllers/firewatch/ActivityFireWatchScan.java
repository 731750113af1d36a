/*
 * Runs a camera barcode scanner that records fire-watch check-ins and check-outs for workers of a
 * chosen project. On resume it restores the stored project and downloads its time logs and then
 * the workers, saving each list in the local database. Each scanned code is looked up as a worker
 * of the project. The chosen mode and any time log stored under that worker's key then decide
 * whether a save request is sent or an error is shown. A failed save is written locally instead,
 * and in both cases the result card is filled from the database; isSearching blocks new scans
 * until the result is handled and one second has passed.
 */
package com.selvatro.safetyfirst_android.controllers.firewatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.FireWatchAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentOptionSelection;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.DateHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FWWorker;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.models.Project;

import java.util.ArrayList;
import java.util.List;

public class ActivityFireWatchScan extends BaseActivity implements RecyclerViewClickListener<Object> {

    private DecoratedBarcodeView barcodeScanner;
    private BeepManager beepManager;
    private ImageView ivTorch;
    private TextView tvName, tvPosition, tvId, tvDate, tvError,
            tvCheckInButton, tvCheckOutButton, tvProjectLabel,
            tvCheckInLabel, tvCheckOutLabel,tvLoader;
    private ImageView ivStatus, ivCheck;

    private RequestQueue requestQueue;
    private ApplicationClass applicationClass;
    private SyncDBTransaction dbTransaction;
    private Project selectedProject;
    private FWTimeLog selectedTimeLog;
    private FWTimeLog timeLog;
    private FWWorker selectedWorker;
    private RelativeLayout rlLoader;

    /**
     * isSearching is the scan gate: it is set when a code is taken and cleared only by
     * enableScanner or onResume. isCheckIn is the mode chosen with the two buttons and starts as
     * check-in.
     */
    private boolean isTorchOn =false,
            isSearching = false,
            isCheckIn =true;
    private LinearLayout llError;
    private List<FWTimeLog> timeLogList;
          private List<FWWorker> workerList;
    /**
     * Payload of the latest save request, built in getTimeLogData. saveTimeLogToLocal reuses it
     * when that request fails.
     */
    private FireWatchItemData fireWatchItemData;
    /**
     * Key of the scanned worker's time log: the due date and the JDE number joined by a hyphen. It
     * is set in checkScanData and used for the lookup, the save and the display.
     */
    private String mobileId;
    private ErrorResponseHandler errorResponseHandler;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Codes without text are ignored. Without a project no worker lookup is possible, so a
            // message is shown and isSearching stays false, which lets the next scan be tried.
            if (result.getText() == null) {
                return;
            } else if (selectedProject == null) {
                showErrorMessage("Please select project!");
                return;
            }
            // Continuous decoding keeps reporting the same code while it stays in view. This gate
            // lets only the first report through until enableScanner clears it.
            if (!isSearching) {
                isSearching = true;
                beepManager.playBeepSoundAndVibrate();
                checkScanData(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_firewatch_scan;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivTorch:
                // The torch state is tracked here because the toggle must know which call to make.
                // The torch listener in initBarCodeScanner also updates the icon.
                if (isTorchOn) {
                    barcodeScanner.setTorchOff();
                    ivTorch.setImageResource(R.drawable.ic_flash_white);
                    isTorchOn = false;
                } else {
                    barcodeScanner.setTorchOn();
                    ivTorch.setImageResource(R.drawable.ic_flash_off_white);
                    isTorchOn = true;
                }
                break;
            case R.id.rlSelection:
                // Opens the project chooser. The chosen Project comes back through
                // onRecyclerItemClick.
                Bundle bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_FIREWATCH);
                showOption(bundle);
                break;

            case R.id.tvCheckInButton:
                // The active mode's button is drawn amber. The other button keeps its own colour:
                // green for check-in, red for check-out.
                tvCheckInButton.setBackgroundResource(R.drawable.bg_round_rect_amber_20);
                tvCheckOutButton.setBackgroundResource(R.drawable.bg_round_rect_red_20);
                isCheckIn=true;
                break;
            case R.id.tvCheckOutButton:
                tvCheckInButton.setBackgroundResource(R.drawable.bg_round_rect_green_20);
                tvCheckOutButton.setBackgroundResource(R.drawable.bg_round_rect_amber_20);
                isCheckIn=false;
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(int position, Object object) {
        // Only Project selections are handled. The choice is stored app-wide so onResume can
        // restore it, and its time logs are then downloaded.
        if (object instanceof Project) {
            saveSelectedProject(object);
            tvProjectLabel.setText(selectedProject.getProjectName());
            requestGetTimeLogs();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews writes into tvDate, so it relies on initViews having already bound the views.
        setActionBar();
        setViews();
    }

    @Override
    protected void initData(Intent args) {
        dbTransaction=new SyncDBTransaction<>(getApplicationContext());
        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler=new ErrorResponseHandler(this);
        timeLogList=new ArrayList<>();
        workerList=new ArrayList<>();
    }

    @Override
    protected void initViews() {
        // The selection row is looked up inside its container, and tapping it opens the project
        // chooser.
        findViewById(R.id.clProjectSelection).findViewById(R.id.rlSelection)
                .setOnClickListener(this);
        tvProjectLabel=findViewById(R.id.tvSelectionLabel);
        llError=findViewById(R.id.llError);
        rlLoader=findViewById(R.id.rlLoader);
        tvLoader=findViewById(R.id.tvLoader);
        barcodeScanner = findViewById(R.id.barcodeScanner);
        ivTorch = findViewById(R.id.ivTorch);
        tvCheckInButton=findViewById(R.id.tvCheckInButton);
        tvCheckOutButton=findViewById(R.id.tvCheckOutButton);
        tvCheckInLabel=findViewById(R.id.tvCheckInLabel);
        tvCheckOutLabel=findViewById(R.id.tvCheckOutLabel);
        tvName = findViewById(R.id.tvName);
        tvId = findViewById(R.id.tvId);
        tvDate = findViewById(R.id.tvDate);
        tvPosition = findViewById(R.id.tvPosition);
        tvError = findViewById(R.id.tvError);
        ivStatus = findViewById(R.id.ivStatus);
        ivCheck = findViewById(R.id.ivCheck);
        initBarCodeScanner();
        initListeners();
    }

    private void initBarCodeScanner() {
        beepManager = new BeepManager(this);
        // Starts continuous decoding; every decoded frame calls callback.barcodeResult.
        barcodeScanner.decodeContinuous(callback);
        barcodeScanner.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                ivTorch.setImageResource(R.drawable.ic_flash_off_white);
            }

            @Override
            public void onTorchOff() {
                ivTorch.setImageResource(R.drawable.ic_flash_white);
            }
        });
    }
    private void initListeners(){
        tvCheckInButton.setOnClickListener(this);
        tvCheckOutButton.setOnClickListener(this);
        ivTorch.setOnClickListener(this);
    }

    private void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.fw_label_scanner));
    }

    private void setViews() {
        tvDate.setText(DateHelper.getCurrentFormattedDateWithDay());
    }

    /**
     * If no worker matches, the scan fails. If there is no log yet, check-in saves and check-out
     * is refused. If a log exists, a null or empty time for the chosen mode means that step is not
     * done, so the scan saves; any other value means it is done, and an error is shown. For
     * example, a worker with a check-in time and check-out "" scanned in check-out mode is saved.
     * Each error path calls enableScanner so scanning resumes.
     */
    private void checkScanData(String data){
        isSearching=true;
        selectedWorker = (FWWorker)dbTransaction.getWorker(FWWorker.class, data, selectedProject.getProjectId());
        if (selectedWorker == null) {
            showScanError(getString(R.string.error_worker_not_related));
            enableScanner();
        } else {
            // For example, due date string D and JDE number 1234 give the key "D-1234", so
            // repeated scans of the same worker on the same due date find the same log.
            mobileId=String.format("%s-%s",DateHelper.getCurrentDueDate(false),selectedWorker.getJdeNumber());
            selectedTimeLog = (FWTimeLog)dbTransaction.getTimeLog(FWTimeLog.class, mobileId, selectedProject.getProjectId());
            if (selectedTimeLog==null) {
                if (!isCheckIn) {
                    showScanError(getString(R.string.error_need_to_check_in));
                    enableScanner();
                } else {
                    requestSaveTimeLog();
                }
            } else {
                if (!isCheckIn) {
                    if (selectedTimeLog.getCheckOutTime() != null) {
                        if (selectedTimeLog.getCheckOutTime().equals("")) {
                            requestSaveTimeLog();
                        } else {
                            showScanError(getString(R.string.error_checked_out));
                            enableScanner();
                        }
                    } else {
                        requestSaveTimeLog();
                    }
                } else {
                    if (selectedTimeLog.getCheckInTime() != null) {
                        if (selectedTimeLog.getCheckInTime().equals("")) {
                            requestSaveTimeLog();
                        } else {
                            showScanError(getString(R.string.error_checked_in));
                            enableScanner();
                        }
                    } else {
                        requestSaveTimeLog();
                    }
                }
            }
        }
    }

    private void enableScanner(){
        // Clears the gate after 1000 ms on the thread that created the Handler. This keeps a code
        // still in front of the camera from being handled again at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isSearching = false;
            }
        }, 1000);
    }

    /**
     * Loads the record for the stored project id from the database and shows its name. Without a
     * stored id nothing happens.
     */
    private void setSelectedProject(){
        if(applicationClass.getProjectId()!=null){
            selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());
            tvProjectLabel.setText(selectedProject.getProjectName());
        }
    }

    private void showOption(Bundle bundle) {
        DialogFragmentOptionSelection dialogFragmentOptionSelection = DialogFragmentOptionSelection.createInstance(bundle);
        dialogFragmentOptionSelection.show(getSupportFragmentManager(), "create dialog");
    }
    private void saveSelectedProject(Object object) {
        selectedProject = (Project) object;
        // Stores the ship and project so onResume and setSelectedProject can restore the choice
        // later.
        applicationClass.saveShipId(selectedProject.getShipId(), selectedProject.getProjectName());
        applicationClass.saveProjectId(selectedProject.getProjectId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeScanner.resume();
        // Reopens the gate. onPause cancels queued requests, and Volley delivers no callback for a
        // cancelled request, so a scan in flight would otherwise leave the gate closed.
        isSearching = false;
        // With a stored project, time logs are fetched first and their success or failure handler
        // then fetches the workers. Without a stored project, only the workers are fetched.
        if(applicationClass.getProjectId()!=null){
            setSelectedProject();
            requestGetTimeLogs();
        }else{
            requestGetWorkers();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScanner.pause();
        // Every request on this screen carries this tag, so leaving the screen drops all of them.
        requestQueue.cancelAll("REQUEST-TAG-FIRE_WATCH");
    }

    @Override
    protected void handleNotification(String message) {

    }

    @Override
    protected void handleRefreshToken() {
        // Sends again whichever of the three requests getCurrentRequest reports, so a call cut off
        // by a token refresh is repeated.
        switch (getCurrentRequest()){
            case APIRequestCode.CODE_GET_TIME_LOGS:
                requestGetTimeLogs();
                break;
            case APIRequestCode.CODE_GET_WORKERS:
                requestGetWorkers();
                break;
            case APIRequestCode.CODE_SAVE_TIME_LOG:
                requestSaveTimeLog();
                break;
        }
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }
    private void showScanError(String errorMsg){
        llError.setVisibility(View.VISIBLE);
        tvError.setText(errorMsg);
    }
        /**
         * Shows a long snackbar with black background and amber text, anchored on the loader
         * layout. It is used for prompts that don't belong in the scan result card.
         */
        private void showErrorMessage(String message){
        Snackbar mSnackbar = Snackbar
                .make(rlLoader, message,
                        Snackbar.LENGTH_LONG);
        View mView = mSnackbar.getView();
        mView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        TextView mTextView = mView.findViewById(android.support.design.R.id.snackbar_text);
        mTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        mSnackbar.show();
    }
    @Override
    public void onSuccess(int from, Object data) {
        super.onSuccess(from, data);
        // Each response list is stored before the local reads that follow, so getTimeLogs,
        // getWorkers and showScanDetails see the new rows. The time-log download then chains into
        // the worker download.
        switch (from) {
            case APIRequestCode.CODE_GET_TIME_LOGS:
                handleListResponse(data);
                getTimeLogs();
                showLoader(false,"");
                requestGetWorkers();
                break;
            case APIRequestCode.CODE_GET_WORKERS:
                handleListResponse(data);
                getWorkers();
                showLoader(false,"");
                break;
            case APIRequestCode.CODE_SAVE_TIME_LOG:
                handleListResponse(data);
                showScanDetails();
                showLoader(false,"");
                enableScanner();
                break;
        }
    }

    @Override
    public void onFailed(int from, String errorMessage) {
        // For the connection-problem message the base failure handling and its loader reset are
        // skipped. The per-request fallback below still runs.
        if(!errorMessage.equalsIgnoreCase("Problem Connecting to Server")) {
            super.onFailed(from, errorMessage);
            showLoader(false, "");
        }
        switch (from){
            // Fallbacks use what is already stored. Local time logs and workers are read, and a
            // failed save is written locally and reported as saved offline.
            case APIRequestCode.CODE_GET_TIME_LOGS:
                showLoader(false,"");
                getTimeLogs();
                requestGetWorkers();
                break;
            case APIRequestCode.CODE_GET_WORKERS:
                getWorkers();
                showLoader(false, "");
                break;
            case APIRequestCode.CODE_SAVE_TIME_LOG:
                saveTimeLogToLocal();
                showScanDetails();
                showErrorMessage("Saved Offline");
                showLoader(false, "");
                enableScanner();
                break;

        }
    }
    private void showLoader(boolean isShow, String message){
        rlLoader.setVisibility(isShow?View.VISIBLE:View.GONE);
        tvLoader.setText(message);
    }

    /**
     * Must run after getTimeLogData has filled fireWatchItemData for the failed request. Check-in
     * creates a new log marked unsynced, built from the payload plus the scanned worker's name and
     * position. Check-out hands the update of the existing log to updateTimeLogOffline.
     */
    private void saveTimeLogToLocal(){
        if(isCheckIn) {

            FWTimeLog fwTimeLog = new FWTimeLog();
            fwTimeLog.setMobileId(mobileId);
            fwTimeLog.setCheckInTime(fireWatchItemData.getCheckInTime());
            fwTimeLog.setCheckOutTime(fireWatchItemData.getCheckOutTime());
            fwTimeLog.setJdeNumber(fireWatchItemData.getJdeNumber());
            fwTimeLog.setProjectId(fireWatchItemData.getProjectId());
            fwTimeLog.setName(selectedWorker.getWorkerFullname());
            fwTimeLog.setPosition(selectedWorker.getPosition());
            fwTimeLog.setSync(false);
            dbTransaction.add(fwTimeLog);
        }else {
            dbTransaction.updateTimeLogOffline(FWTimeLog.class,fireWatchItemData);

        }
    }

    /**
     * Check-in stamps the current time and leaves check-out empty. Check-out keeps the stored
     * check-in time and stamps the check-out time. checkScanData only reaches a check-out save
     * when selectedTimeLog exists, so that read always has a record.
     */
    private FireWatchItemData getTimeLogData(){
        fireWatchItemData=new FireWatchItemData();
        fireWatchItemData.setCheckInTime(isCheckIn?DateHelper.getCurrentFormattedDateWithTime():selectedTimeLog.getCheckInTime());
        fireWatchItemData.setCheckOutTime(isCheckIn?"":DateHelper.getCurrentFormattedDateWithTime());
        fireWatchItemData.setJdeNumber(selectedWorker.getJdeNumber());
        fireWatchItemData.setProjectId(selectedProject.getProjectId());
        fireWatchItemData.setMobileId(mobileId);
        return fireWatchItemData;
    }

    private void requestSaveTimeLog(){
        showLoader(true,"Saving Time Log...");
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_SAVE_TIME_LOG);
        // getTimeLogData also keeps the payload in fireWatchItemData for the offline fallback.
        Request request=FireWatchAPI.saveFireWatch(APIRequestCode.CODE_SAVE_TIME_LOG,
                getTimeLogData(),
                this,
                errorResponseHandler);
        request.setTag("REQUEST-TAG-FIRE_WATCH");
        requestQueue.add(request);
    }

    private void showScanDetails(){
        // Reads the log again by mobileId, so the card shows what was stored, whether from the
        // server response or the local save. Null fields are shown as empty text.
        selectedTimeLog = (FWTimeLog) dbTransaction.getTimeLog(FWTimeLog.class,
                mobileId, selectedProject.getProjectId());
        tvName.setText(selectedTimeLog.getName()==null?"":selectedTimeLog.getName());
        tvId.setText(selectedTimeLog.getJdeNumber()==null?"":selectedTimeLog.getJdeNumber());
        tvCheckInLabel.setText(String.format("%s: %s",getString(R.string.fw_check_in),selectedTimeLog.getCheckInTime()==null
        ?"":DateHelper.convertStrDateToDisplayDate(selectedTimeLog.getCheckInTime())));
        tvCheckOutLabel.setText(String.format("%s: %s",getString(R.string.fw_check_out),selectedTimeLog.getCheckOutTime()==null
                ?"":DateHelper.convertStrDateToDisplayDate(selectedTimeLog.getCheckOutTime())));
        tvPosition.setText(selectedTimeLog.getPosition()!=null
                ?selectedTimeLog.getPosition():"");
        llError.setVisibility(View.GONE);
        // A green check means check-in and a red one means check-out, following the mode in effect
        // when the scan was saved.
        if(isCheckIn) {
            ivCheck.setImageResource(R.drawable.ic_check_circle_green);
            ivStatus.setBackgroundResource(R.color.green);
        }else{
            ivCheck.setImageResource(R.drawable.ic_check_circle_red);
            ivStatus.setBackgroundResource(R.color.colorPrimary);
        }
    }

    /**
     * Downloads the time logs of the chosen project. It needs selectedProject to be set, as
     * onResume and onRecyclerItemClick do before they call it.
     */
    private void requestGetTimeLogs(){
        showLoader(true, "Downloading time logs...");
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_TIME_LOGS);
        Request request=FireWatchAPI.getTimeLogs(APIRequestCode.CODE_GET_TIME_LOGS,
                selectedProject.getProjectId(),
                this,
                errorResponseHandler);
        request.setTag("REQUEST-TAG-FIRE_WATCH");
        requestQueue.add(request);
    }

    /**
     * The request carries no project id. checkScanData applies the project when it looks up a
     * worker.
     */
    private void requestGetWorkers(){
        showLoader(true, "Downloading workers...");
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_WORKERS);
        Request request=FireWatchAPI.getWorkers(APIRequestCode.CODE_GET_WORKERS,
                this,
                errorResponseHandler);
        request.setTag("REQUEST-TAG-FIRE_WATCH");
        requestQueue.add(request);
    }
    /**
     * Writes the response list, cast to a raw List, into the local database; callers then read
     * their data from there.
     */
    private void handleListResponse(Object object) {
        dbTransaction.add((List) object);
    }

    /**
     * Appends the project's logs from the database to timeLogList.
     */
    private void getTimeLogs(){
        timeLogList.addAll(dbTransaction.getTimeLogsByProjectId(FWTimeLog.class,selectedProject.getProjectId()));
    }

    /**
     * Appends every stored worker to workerList.
     */
    private void getWorkers(){
            workerList.addAll(dbTransaction.getAll(FWWorker.class));
    }

}
