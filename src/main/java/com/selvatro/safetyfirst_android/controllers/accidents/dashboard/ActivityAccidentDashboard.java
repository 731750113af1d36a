/*
 * Shows the accident-status pie chart for the currently selected project, lets the user switch
 * project, and opens the add-accident or accident-list screen, checking storage and camera
 * permissions first on Android 6 and later. initData and initViews set up the store, the request
 * queue and the views that setViews and onResume later read. onResume resolves the saved project
 * id to a stored Project, sends the chart request tagged REQUEST-DASHBOARD, starts
 * DashboardAPIRequestService and may open a sync dialog. The chart response returns through
 * onSuccess or onFailed, and both end in generatePieChart. onClick records the clicked view in
 * selectedButtonId, and the permission callbacks use that value to decide which screen to open
 * after access is granted.
 */
package com.selvatro.safetyfirst_android.controllers.accidents.dashboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.AccidentAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.accidents.details.ActivityAccidentItem;
import com.selvatro.safetyfirst_android.controllers.accidents.list.ActivityAccidentList;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard.DialogFragmentSync;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentOptionSelection;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.PermissionHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.Status;
import com.selvatro.safetyfirst_android.models.User;
import com.selvatro.safetyfirst_android.receivers.ConnectivityReceiver;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;

import java.util.ArrayList;
import java.util.List;

/**
 * Project picks arrive through onRecyclerItemClick, and only Project objects are acted on; clicks
 * on views go through onClick, which also runs the base class handling.
 */
public class ActivityAccidentDashboard extends BaseActivity implements RecyclerViewClickListener<Object> {

    private PieChart pieChartStatus;
    private Button btnAddAction;
    private Button btnReviewList;
    private RelativeLayout relativeParent;
    /**
     * Holds the id of the last clicked view, set in onClick before any permission check, so
     * checkPermission, the Snackbar retry and onRequestPermissionsResult all open the screen the
     * user asked for. A click on the project selector also overwrites it, and then neither
     * permission switch matches anything.
     */
    private int selectedButtonId;
    /**
     * onRequestPermissionsResult matches only this code, so results for any other request code are
     * ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2001;
    /**
     * All three must be granted before either button opens its screen; one denial is enough to
     * show the Snackbar.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private int projectPosition = 0;
    private User user;

    private PieData pieData;

    private SyncDBTransaction dbTransaction;
    private ApplicationClass applicationClass;
    private ErrorResponseHandler errorResponseHandler;
    private Project selectedProject;
    private TextView tvLoader, tvProjectLabel;
    private List<Project> projectList;
    private RelativeLayout rlLoader;
    /**
     * Replaced by the response list in handleGetStatusList and cleared on a failed chart request,
     * so generatePieChart always draws from the latest outcome.
     */
    private List<Status> chartDataList;
    private RequestQueue requestQueue;
    private PieDataSet pieDataSet;
    /**
     * Reused for every chart build and cleared at the start of generatePieChart, so slices from an
     * earlier project never carry over.
     */
    private List<PieEntry> statusEntryList;
    private List<String> pieStatusLabelList;

    @Override
    protected void initData(Intent data) {
        projectList = new ArrayList<>();
        statusEntryList = new ArrayList<>();
        pieStatusLabelList = new ArrayList<>();
        chartDataList = new ArrayList<>();
        dbTransaction = new SyncDBTransaction(getApplicationContext());
        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler = new ErrorResponseHandler(this);
        user = (User) dbTransaction.getFirstObject(User.class);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        setViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void initViews() {

        // The selector row sits inside the clProjectSelection layout, and its own id rlSelection
        // is the case onClick switches on.
        RelativeLayout clProjectSelection = (RelativeLayout) findViewById(R.id.clProjectSelection).findViewById(R.id.rlSelection);
        clProjectSelection.setOnClickListener(this);

        rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);
        relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);
        btnAddAction = (Button) findViewById(R.id.btnAddNewAction);
        btnReviewList = (Button) findViewById(R.id.btnReviewList);
        tvProjectLabel = (TextView) findViewById(R.id.tvSelectionLabel);
        tvLoader = (TextView) findViewById(R.id.tvLoader);

        pieChartStatus = (PieChart) findViewById(R.id.pieChartStatus);

        // Runs only after both buttons have been found above, because registering listeners on
        // views that have not been looked up yet would fail.
        initListeners();
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Together with the next line, this shows an up arrow whose click arrives as
        // android.R.id.home in onOptionsItemSelected and is handled as Back.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.main_label_accidents));
    }

    private void initListeners(){
        btnAddAction.setOnClickListener(this);
        btnReviewList.setOnClickListener(this);
    }

    private void setViews() {
        // Reads tvProjectLabel and dbTransaction, so initViews and initData must already have run.
        // If no stored Project has the saved projectId, both the label and selectedProject keep
        // their previous values.
        Project project = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());
        if (project != null) {
            selectedProject = project;
            tvProjectLabel.setText(project.getProjectName());
        }
    }

    private void showSnackbar() {
        Snackbar snackbar = Snackbar
                .make(relativeParent, "Permission Denied!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkPermission();
                    }
                });
        snackbar.setActionTextColor(Color.GREEN);
        View snackbarView = snackbar.getView();
        // snackbar_text is the support library's id for the Snackbar message view, which is
        // recoloured here.
        TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    private void checkPermission() {
        Log.i("ICHECK_TAG", String.valueOf(!PermissionHelper.hasPermissions(getApplicationContext(), PERMISSIONS)));
        if (!PermissionHelper.hasPermissions(getApplicationContext(), PERMISSIONS)) {
            // Nothing opens here; the screen is opened later from onRequestPermissionsResult once
            // the user answers the system prompt.
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        } else {
            // Permissions are already held, so the requested screen opens at once without
            // prompting the user.
            switch (selectedButtonId) {
                case R.id.btnAddNewAction:
                    addNewAction(ActivityAccidentItem.class);
                    break;
                case R.id.btnReviewList:
                    goToAccidentListView();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.i("ICHECK_TAG", String.valueOf(grantResults.length));
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty, which counts as a denial.
                boolean permissionNotGranted = grantResults.length == 0;
                // A single PERMISSION_DENIED result fails the whole request. For example, granting
                // both storage permissions but denying the camera still shows the Snackbar.
                if (grantResults.length > 0){
                    for (int grantResult : grantResults){
                        if (grantResult == PackageManager.PERMISSION_DENIED){
                            permissionNotGranted = true;
                        }
                    }
                }

                if (!permissionNotGranted) {
                    switch (selectedButtonId) {
                        case R.id.btnAddNewAction:
                            addNewAction(ActivityAccidentItem.class);
                            break;
                        case R.id.btnReviewList:
                            goToAccidentListView();
                            break;
                    }
                } else {
                    showSnackbar();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing loads until a stored project id matches a stored project. setSelectedProject
        // must run before the chart request, because that request reads selectedProject.
        if(applicationClass.getProjectId() != null) {
            setSelectedProject();
        }
        // If no stored project matched the saved id, no chart request is sent, the service is not
        // started and no sync dialog appears.
        if(selectedProject != null) {
            requestGetAccidentChartData();
            requestViaService();
            // The sync dialog is shown only when local data is waiting to sync and a connection is
            // available.
            if (hasToBeSynced() && ConnectivityReceiver.isConnected()) {
                showSyncDialog(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling every REQUEST-DASHBOARD request keeps chart callbacks from running after the
        // activity is gone.
        requestQueue.cancelAll("REQUEST-DASHBOARD");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same cancel is done on stop, which is safe because onResume sends a fresh chart
        // request whenever the screen returns.
        requestQueue.cancelAll("REQUEST-DASHBOARD");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        selectedButtonId = view.getId();
        switch (view.getId()) {
            case R.id.rlSelection:
                Bundle bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_DASHBOARD);
                showOption(bundle);
                break;
            case R.id.btnAddNewAction:
                // Below Android 6 permissions are granted at install time, so the screen opens
                // directly with no runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    checkPermission();
                else
                    addNewAction(ActivityAccidentItem.class);
                break;
            case R.id.btnReviewList:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    checkPermission();
                else
                    goToAccidentListView();
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(int position, Object object) {
        if (object instanceof Project) {
            // Persists the pick first, because the label update and the chart request below both
            // read selectedProject.
            saveSelectedProject(object);
            tvProjectLabel.setText(selectedProject.getProjectName());
            requestGetAccidentChartData();
        }
    }

    private void showOption(Bundle data) {
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragmentOptionSelection dialog = DialogFragmentOptionSelection.createInstance(data);
        dialog.show(fm, "create dialog");
    }

    private void showSyncDialog(@Nullable Bundle data) {
        Log.i("SHOW_DialogFragmentSync", "DialogFragmentSync");
        final FragmentManager fm = getSupportFragmentManager();
        DialogFragmentSync dialog = DialogFragmentSync.createInstance(data);
        // Not cancelable, so the user cannot dismiss the sync dialog with Back or by tapping
        // outside it.
        dialog.setCancelable(false);
        dialog.show(fm, "create dialog");
    }

    private boolean hasToBeSynced() {
        List<SafetyItem> safetyItemList = dbTransaction.getUnsyncObjects(SafetyItem.class);
        // A null result counts as empty. The method returns true as soon as any one of the four
        // queries (unsynced safety items, accident items, attachments, or deleted attachments) has
        // at least one entry.
        boolean isConditionMet = (safetyItemList != null && safetyItemList.size() > 0);

        List<AccidentItem> accidentItemList = dbTransaction.getUnsyncObjects(AccidentItem.class);
        isConditionMet = (accidentItemList != null && accidentItemList.size() > 0) || isConditionMet;

        List<Attachment> attachmentList = dbTransaction.getUnsyncObjects(Attachment.class);
        isConditionMet = (attachmentList != null && attachmentList.size() > 0) || isConditionMet;

        List<Attachment> deletedAttachment = dbTransaction.getDeletedObjects(Attachment.class);
        isConditionMet = (deletedAttachment != null && deletedAttachment.size() > 0) || isConditionMet;

        return isConditionMet;
    }

    private void requestViaService() {
        Intent intent = new Intent(this, DashboardAPIRequestService.class);
        // Started on every onResume that has a selected project, so the service is started again
        // each time the screen comes back.
        startService(intent);
    }

    private void saveSelectedProject(Object item) {
        selectedProject = (Project) item;
        // Saving the project id lets a later onResume and setViews find this same project again
        // through the stored id.
        applicationClass.saveShipId(selectedProject.getShipId(), selectedProject.getProjectName());
        applicationClass.saveProjectId(selectedProject.getProjectId());
    }

    /**
     * The only caller passes ActivityAccidentItem, and the is-add-remark extra is always sent as
     * true.
     */
    private void addNewAction(Class className) {
        Intent intent = new Intent(getApplicationContext(), className);
        intent.putExtra("is-add-remark", true);
        startActivity(intent);
    }

    private void goToAccidentListView() {
        Intent intent = new Intent(getApplicationContext(), ActivityAccidentList.class);
        startActivity(intent);
    }

    @Override
    protected void handleRefreshToken() {
        // After a token refresh, only a pending chart request is re-sent; any other pending
        // request code is left alone.
        if (getCurrentRequest() == APIRequestCode.CODE_GET_CHART_DATA) {
            requestGetAccidentChartData();
        }
    }

    @Override
    protected void handleNotification(String message) {
        Snackbar snackbar = Snackbar.make(rlLoader, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }

    @Override
    public void onSuccess(int requestCode, Object object) {
        super.onSuccess(requestCode, object);
        switch (requestCode) {
            case APIRequestCode.CODE_GET_CHART_DATA:
                handleGetStatusList(object);
                generatePieChart();
                showLoader(false, "");
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String message) {
        // When the message is exactly "Problem Connecting to Server" (ignoring case), the base
        // failure handling is skipped. A failed chart request is still handled in the switch
        // below.
        if (!message.equalsIgnoreCase("Problem Connecting to Server")) {
            super.onFailed(requestCode, message);
            showLoader(false, "");
        }
        switch (requestCode) {
            case APIRequestCode.CODE_GET_CHART_DATA:
                // Clearing the list makes generatePieChart draw an empty chart instead of leaving
                // the previous project's slices on screen.
                chartDataList.clear();
                generatePieChart();
                showLoader(false, "");
                break;
        }
    }

    private void showLoader(boolean flag, String message) {
        rlLoader.setVisibility(flag ? View.VISIBLE : View.GONE);
        tvLoader.setText(message);
    }

    /**
     * The same lookup as setViews: if no stored project matches the saved id, the label and
     * selectedProject stay unchanged.
     */
    private void setSelectedProject() {
        setViews();
    }

    private void requestGetAccidentChartData() {
        // The loader stays visible until onSuccess or onFailed hides it for CODE_GET_CHART_DATA.
        showLoader(true, "Downloading Pie Data " + "..." );

        // The same request code goes to both the error handler and the request, and onSuccess and
        // onFailed both switch on that code.
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_CHART_DATA);
        // Needs a non-null selectedProject. onResume checks for it and onRecyclerItemClick sets it
        // first, but handleRefreshToken calls this without a check.
        Request request = AccidentAPI.getAccidentChartData(APIRequestCode.CODE_GET_CHART_DATA, selectedProject.getProjectId(), this, errorResponseHandler);
        request.setTag("REQUEST-DASHBOARD");
        requestQueue.add(request);
    }

    private void handleGetStatusList(Object object) {
        // Assumes the chart response is a List of Status objects and keeps that same list, so a
        // later clear() on failure empties it.
        chartDataList = (List<Status>) object;
    }

    /**
     * Folds null and empty statuses into a single "No Status" slice. For example, Open 5, null 2,
     * empty 1 and Closed 3 give slices Open 5 (data 0), Closed 3 (data 3) and No Status 3 (data
     * 20).
     */
    private void generatePieChart(){

        statusEntryList.clear();

        int statusNullCount = 0;

        for(int i = 0; i < chartDataList.size(); i++){
            if (chartDataList.get(i).getStatus() == null){
                statusNullCount += chartDataList.get(i).getCount();
            } else if (!chartDataList.get(i).getStatus().equals("")){
                // The third argument stores the list index as the entry's data object.
                statusEntryList.add(new PieEntry(chartDataList.get(i).getCount(), chartDataList.get(i).getStatus(), i));
            } else {
                statusNullCount += chartDataList.get(i).getCount();
            }

        }

        // A "No Status" slice is added only when such counts sum to a non-zero value.
        if (statusNullCount != 0){
            statusEntryList.add(new PieEntry(statusNullCount, "No Status", 20));
        }

        // When there are no entries, the chart still gets an empty data set, so old slices are
        // replaced; no colours or legend settings are applied in this case.
        if(statusEntryList.isEmpty()){
            pieDataSet = new PieDataSet(statusEntryList, "");
            pieData = new PieData(pieDataSet);
            pieChartStatus.setData(pieData);
            pieChartStatus.animateY(1000);
        }else{
            pieDataSet = new PieDataSet(statusEntryList, "");

            // The three library palettes are joined in order, so the first slices take the
            // COLORFUL colours, then the JOYFUL ones, then the PASTEL ones.
            ArrayList<Integer> colors = new ArrayList<>();

            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.PASTEL_COLORS)
                colors.add(c);

            pieDataSet.setColors(colors);

            pieData = new PieData(pieDataSet);
            pieData.setValueTextColor(Color.parseColor("#000000"));
            pieData.setValueTextSize(11f);
            // Places the status labels outside their slices, while entry label colour and the
            // legend are set below to black.
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

            Legend legend = pieChartStatus.getLegend();
            legend.setEnabled(true);
            legend.setTextColor(Color.parseColor("#000000"));
            legend.setWordWrapEnabled(true);
            pieChartStatus.getDescription().setEnabled(false);
            pieChartStatus.setEntryLabelColor(Color.parseColor("#000000"));
            pieChartStatus.setData(pieData);
            // Draws a full pie instead of a ring, and the chart animates in vertically over 1000
            // ms.
            pieChartStatus.setDrawHoleEnabled(false);
            pieChartStatus.animateY(1000);
        }
    }

}
