/*
 * Runs the safety-remarks dashboard: it shows the chosen project, a pie chart of that project's
 * safety items per status, and two buttons that lead to adding a remark or to the review list.
 * Each resume with a stored project requests chart data over Volley. onSuccess draws the server's
 * counts, while onFailed rebuilds the counts from the local database before drawing. A Project
 * delivered to onRecyclerItemClick is saved in ApplicationClass and the chart reloads. On API 23
 * and later, both buttons first pass a storage and camera permission check, and pending local
 * changes open a sync dialog on resume when online.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.dashboard;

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
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.ActivitySafetyItem;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.ActivitySafetyList;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActivityDashboard extends BaseActivity implements RecyclerViewClickListener<Object> {

    /**
     * Only results that carry this code lead to navigation or the denial snackbar;
     * onRequestPermissionsResult returns early for any other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2001;

    private Button btnAddAction;
    private Button btnReviewList;
    private RelativeLayout rlLoader;
    private RelativeLayout relativeParent;
    private TextView tvProjectLabel;
    private TextView tvLoader;
    /**
     * Holds the id of the last clicked view, so checkPermission and a later permission result
     * continue to the screen for the button that started them.
     */
    private int selectedButtonId;

    private SyncDBTransaction dbTransaction;
    private ErrorResponseHandler errorResponseHandler;
    private ApplicationClass applicationClass;
    private List<Project> projectList;
    private Project selectedProject;
    private User user;
    private RequestQueue requestQueue;

    /**
     * statusEntryList is cleared and refilled on every chart build, and chartDataList is either
     * replaced by the server response or cleared and rebuilt from local data.
     */
    private List<PieEntry> statusEntryList;
    private List<String> pieStatusLabelList;
    private List<Status> chartDataList;

    private PieDataSet pieDataSet;
    private PieData pieData;

    private PieChart pieChartStatus;

    /**
     * All three are requested together, and the permission result counts as granted only when none
     * of them is denied.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    private int projectPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard_2;
    }

    @Override
    protected void initData(Intent intent) {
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
    protected void initViews() {
        View projectSelection = findViewById(R.id.clProjectSelection);
        RelativeLayout relativeLayout = (RelativeLayout) projectSelection.findViewById(R.id.rlSelection);
        // The project selector row shares the activity's onClick, where its id opens the project
        // option dialog.
        relativeLayout.setOnClickListener(this);

        rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);
        relativeParent = (RelativeLayout) findViewById(R.id.relativeParent);
        btnAddAction = (Button) findViewById(R.id.btnAddNewAction);
        btnReviewList = (Button) findViewById(R.id.btnReviewList);
        tvProjectLabel = (TextView) findViewById(R.id.tvSelectionLabel);
        tvLoader = (TextView) findViewById(R.id.tvLoader);
        pieChartStatus = (PieChart) findViewById(R.id.pieChartStatus);
        initListeners();
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which onOptionsItemSelected treats as back.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.sf_label_safety_remarks));
    }

    private void initListeners() {
        btnAddAction.setOnClickListener(this);
        btnReviewList.setOnClickListener(this);
    }

    private void setViews() {
        // Looks up the stored project whose projectId matches the saved id; when none matches,
        // selectedProject and the label keep their earlier values.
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
                        // Retry reruns the whole check, which asks the system again for any
                        // permission still missing.
                        checkPermission();
                    }
                });

        snackbar.setActionTextColor(Color.GREEN);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void checkPermission() {
        Log.i("ICHECK_TAG", String.valueOf(PermissionHelper.hasPermissions(getApplicationContext(), PERMISSIONS) == false));
        // If any permission is missing, all of them are requested and navigation waits for
        // onRequestPermissionsResult; otherwise the chosen screen opens at once.
        if (PermissionHelper.hasPermissions(getApplicationContext(), PERMISSIONS) == false) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        } else {
            switch (selectedButtonId) {
                case R.id.btnAddNewAction:
                    addNewAction(ActivitySafetyItem.class);
                    break;
                case R.id.btnReviewList:
                    goToSafetyListView();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // A cancelled request comes back with no results, which counts as a denial.
        boolean allPermissionsGranted = grantResults.length > 0;
        Log.i("ICHECK_TAG", String.valueOf(grantResults.length));
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            allPermissionsGranted = false;
                        }
                    }
                }
                break;
            default:
                return;
        }

        // Example: results GRANTED, DENIED, GRANTED make the flag false and show the retry
        // snackbar, while three GRANTED results continue to the screen chosen by selectedButtonId.
        if (allPermissionsGranted) {
            switch (selectedButtonId) {
                case R.id.btnAddNewAction:
                    addNewAction(ActivitySafetyItem.class);
                    break;
                case R.id.btnReviewList:
                    goToSafetyListView();
                    break;
            }
        } else {
            showSnackbar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing loads until a stored project id matches a stored project. The sync dialog cannot
        // be cancelled and appears only while online with pending local changes.
        if (applicationClass.getProjectId() != null) {
            setSelectedProject();
        }
        if (selectedProject != null) {
          // The chart is requested on every resume, so returning from another screen refreshes the
          // counts.
          requestGetChartDataByStatus();
            if (hasToBeSynced()) {
                if (ConnectivityReceiver.isConnected()) {
                    showSyncDialog(null);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag drops only this screen's chart requests, so no response is delivered
        // to a destroyed activity.
        requestQueue.cancelAll("REQUEST-DASHBOARD");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same cancellation on stop means a response that arrives after the screen is hidden
        // is not delivered; the next onResume requests the chart again.
        requestQueue.cancelAll("REQUEST-DASHBOARD");
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back, and returning true marks the item as handled.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The id is recorded before the switch so the permission path can resume the same action
        // later.
        selectedButtonId = view.getId();
        switch (view.getId()) {
            case R.id.btnAddNewAction:
                // Below API 23, permissions are granted at install, so navigation happens
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermission();
                } else {
                      addNewAction(ActivitySafetyItem.class);
                }
                break;
            case R.id.btnReviewList:
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermission();
                } else {
                    goToSafetyListView();
                }
                break;
            case R.id.rlSelection:
                Bundle bundle = new Bundle();
                // The bundle asks the option dialog for the project list and names the dashboard
                // as the caller.
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_DASHBOARD);
                showOption(bundle);
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(int position, Object object) {
        // Only Project objects are handled, and any other clicked object is ignored.
        if (object instanceof Project) {
            // The choice is saved before the label and chart refresh, because
            // requestGetChartDataByStatus reads selectedProject.
            saveSelectedProject(object);
            tvProjectLabel.setText(selectedProject.getProjectName());
           requestGetChartDataByStatus();
        }
    }

    private void showOption(Bundle bundle) {
        DialogFragmentOptionSelection
                .createInstance(bundle)
                .show(getSupportFragmentManager(), "create dialog");
    }

    private void showSyncDialog(@Nullable Bundle bundle) {
        Log.i("SHOW_DialogFragmentSync", "DialogFragmentSync");
        DialogFragmentSync dialogFragmentSync = DialogFragmentSync.createInstance(bundle);
        // The dialog cannot be cancelled, so back or an outside tap does not dismiss it.
        dialogFragmentSync.setCancelable(false);
        dialogFragmentSync.show(getSupportFragmentManager(), "create dialog");
    }

    /**
     * Returns true when any of four local lists is non-empty: unsynced safety items, accident
     * items or attachments, or attachments marked deleted. A null list counts as empty, so four
     * null lists give false.
     */
    private boolean hasToBeSynced() {
        boolean hasToSync = false;

        List<SafetyItem> safetyItemList = dbTransaction.getUnsyncObjects(SafetyItem.class);
        if (safetyItemList != null) {
            if (safetyItemList.size() > 0) {
                hasToSync = true;
            }
        }

        List<AccidentItem> accidentItemList = dbTransaction.getUnsyncObjects(AccidentItem.class);
        if (accidentItemList != null) {
            if (accidentItemList.size() > 0) {
                hasToSync = true;
            }
        }

        List<Attachment> attachmentList = dbTransaction.getUnsyncObjects(Attachment.class);
        if (attachmentList != null) {
            if (attachmentList.size() > 0) {
                hasToSync = true;
            }
        }

        List<Attachment> deletedAttachmentList = dbTransaction.getDeletedObjects(Attachment.class);
        if (deletedAttachmentList != null) {
            if (deletedAttachmentList.size() > 0) {
                hasToSync = true;
            }
        }

        return hasToSync;
    }


    private void saveSelectedProject(Object object) {
        selectedProject = (Project) object;
        // The ship id and project name are stored together and the project id separately, and
        // setViews later finds the project again by this saved id.
        applicationClass.saveShipId(selectedProject.getShipId(), selectedProject.getProjectName());
        applicationClass.saveProjectId(selectedProject.getProjectId());
    }

    /**
     * @param clazz go to ActivitySafetyItem
     */
    private void addNewAction(Class<?> clazz) {
        Intent intent = new Intent(getApplicationContext(), clazz);
        // The extra marks the target screen as adding a new remark.
        intent.putExtra("is-add-remark", true);
        startActivity(intent);
    }

    /**
     * go to ActivitySafetyList
     */
    private void goToSafetyListView() {
        Intent intent = new Intent(getApplicationContext(), ActivitySafetyList.class);
        startActivity(intent);
    }

    @Override
    protected void handleRefreshToken() {
        // After a token refresh, only a pending chart request is sent again, and other request
        // codes are ignored.
        switch (getCurrentRequest()) {
            case APIRequestCode.CODE_GET_CHART_DATA:
              requestGetChartDataByStatus();
                break;
        }
    }

    @Override
    protected void handleNotification(String message) {
        Snackbar snackbar = Snackbar
                .make(rlLoader, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // Notifications use the loader layout as the snackbar anchor, with a grey background and
        // amber text.
        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        switch (requestCode) {
            case APIRequestCode.CODE_GET_CHART_DATA:
                // The server list replaces chartDataList before the chart is drawn from it, and
                // the loader is hidden afterwards.
                handleGetStatusList(response);
                generatePieChart();
                showLoader(false, "");
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String error) {
        // A "Problem Connecting to Server" error, compared without case, skips the base failure
        // handling, while any other error runs it; either way the chart request falls back to
        // local data below.
        if (!error.equalsIgnoreCase("Problem Connecting to Server")) {
            super.onFailed(requestCode, error);
            showLoader(false, "");
        }

        switch (requestCode) {
            case APIRequestCode.CODE_GET_CHART_DATA:
                // Local counts are drawn whenever the chart request fails, whatever the error
                // text.
                handleChartDataOffline();
                generatePieChart();
                showLoader(false, "");
                break;
        }
    }

    private void showLoader(boolean toShow, String message) {
        rlLoader.setVisibility(toShow ? View.VISIBLE : View.GONE);
        tvLoader.setText(message);
    }

    /**
     * The same lookup as setViews: if no stored project matches the saved id, the label and
     * selectedProject stay unchanged.
     */
    private void setSelectedProject() {
        setViews();
    }


    /**
     * call api get ChartData
     */
    private void requestGetChartDataByStatus() {
        // The loader stays visible until onSuccess or onFailed hides it.
        showLoader(true, "Downloading Pie Data ...");
        // The handler gets the chart code before the request is queued, and the tag lets onStop
        // and onDestroy cancel it; selectedProject must be non-null here.
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_CHART_DATA);
        Request request = CommonAPI.getChartData(APIRequestCode.CODE_GET_CHART_DATA, selectedProject.getProjectId(),
                this, errorResponseHandler);
        request.setTag("REQUEST-DASHBOARD");
        requestQueue.add(request);
    }

    private void handleGetStatusList(Object response) {
        // The response is taken to be a List of Status, which generatePieChart reads next.
        chartDataList = (List<Status>) response;
    }

    /**
     * Builds the chart data from locally stored safety items when offline
     */
    private void handleChartDataOffline() {
        // Clears the previous counts so that an earlier build or server response is not mixed in.
        chartDataList.clear();

        List<SafetyItem> safetyItemList;
        String[] statusArray = getResources().getStringArray(R.array.status);
        List<String> statusList = Arrays.asList(statusArray);
        int noStatusCount = 0;

        // Each status name from R.array.status is queried for the selected project. Statuses with
        // no items get no entry, and the no-status name adds to a shared counter instead of
        // getting its own entry.
        for (String status : statusList) {
            safetyItemList = dbTransaction.getItemsByStatusAndProjectId(SafetyItem.class, selectedProject.getProjectId(), status);
            if (safetyItemList.size() > 0) {
                if (!status.equals(getString(R.string.status_no_status))) {
                    Status chartData = new Status();
                    chartData.setCount(safetyItemList.size());
                    chartData.setStatus(status);
                    chartDataList.add(chartData);
                } else {
                    noStatusCount += safetyItemList.size();
                }
            }
        }

        // Items whose status is null or empty join the same counter.
        List<SafetyItem> safetyNullList = dbTransaction.getItemsByStatusAndProjectId(SafetyItem.class, selectedProject.getProjectId(), null);
        List<SafetyItem> safetyEmptyList = dbTransaction.getItemsByStatusAndProjectId(SafetyItem.class, selectedProject.getProjectId(), "");
        if (safetyNullList.size() > 0 || safetyEmptyList.size() > 0) {
            noStatusCount += safetyNullList.size();
            noStatusCount += safetyEmptyList.size();
        }

        // Example: Open 3, Closed 0, the no-status name 1, null 2 and empty 1 give the list Open 3
        // then no-status 4, with the combined entry last and Closed absent.
        if (noStatusCount > 0) {
            Status chartData = new Status();
            chartData.setCount(noStatusCount);
            chartData.setStatus(getString(R.string.status_no_status));
            chartDataList.add(chartData);
        }
    }

    /**
     * Each entry carries its index in chartDataList as data, and that index counts every element,
     * including ones folded into No Status. Example: A 2, null 1, B 3 give entries (2, A, 0), (3,
     * B, 2) and a final (1, No Status, 20). A non-empty status such as the local no-status name is
     * drawn as an ordinary slice under its own label.
     */
    private void generatePieChart() {
        int count = 0;
        statusEntryList.clear();

        int noStatusCount = 0;
        for (Status chartData : chartDataList) {
            if (chartData.getStatus() == null) {
                noStatusCount += chartData.getCount();
            } else if (!chartData.getStatus().equals("")) {
                statusEntryList.add(new PieEntry(chartData.getCount(), chartData.getStatus(), count));
            } else {
                noStatusCount += chartData.getCount();
            }
            count++;
        }

        if (noStatusCount != 0) {
            statusEntryList.add(new PieEntry(noStatusCount, "No Status", 20));
        }


        // With no entries, the chart gets an empty data set and none of the color, legend or label
        // styling below.
        if (statusEntryList.isEmpty()) {
            pieDataSet = new PieDataSet(statusEntryList, "");
            pieData = new PieData(pieDataSet);
            pieChartStatus.setData(pieData);
            pieChartStatus.animateY(1000);

        } else {
            pieDataSet = new PieDataSet(statusEntryList, "");
            // The three palettes are joined in order, so slices take COLORFUL colors first, then
            // JOYFUL, then PASTEL.
            ArrayList<Integer> colors = new ArrayList<>();
            for (int color : ColorTemplate.COLORFUL_COLORS) {
                colors.add(color);
            }

            for (int color : ColorTemplate.JOYFUL_COLORS) {
                colors.add(color);
            }

            for (int color : ColorTemplate.PASTEL_COLORS) {
                colors.add(color);
            }

            pieDataSet.setColors(colors);
            pieData = new PieData(pieDataSet);
            pieData.setValueTextColor(Color.parseColor("#000000"));
            pieData.setValueTextSize(11f);
            // Slice labels sit outside the slices in black, and the hole is turned off further
            // down, so the chart draws as a full pie.
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            Legend legend = pieChartStatus.getLegend();
            legend.setEnabled(true);
            legend.setTextColor(Color.parseColor("#000000"));
            legend.setWordWrapEnabled(true);
            pieChartStatus.getDescription().setEnabled(false);
            pieChartStatus.setEntryLabelColor(Color.parseColor("#000000"));
            pieChartStatus.setData(pieData);
            pieChartStatus.setDrawHoleEnabled(false);
            pieChartStatus.animateY(1000);
        }
    }


}
