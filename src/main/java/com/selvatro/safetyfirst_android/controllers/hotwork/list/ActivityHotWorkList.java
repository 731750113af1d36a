/*
 * Shows the hot work permits of the selected project as a list that is loaded 100 items at a time
 * from the server, cached in the local database, and filtered by a toolbar search. Each request is
 * built by requestGetHotWorks from getRemarkRequestParameters, whose offset actionLogsItemCount
 * decides where results go. An offset of zero makes onSuccess wipe synced local rows and the shown
 * list before appending, while a failure refills the list from the database. The adapter holds
 * this activity's hotworkList object itself, so clearing or adding here changes what it shows. The
 * selected project, filter parameters and search text are shared with the project picker and the
 * PDF export dialog.
 */
package com.selvatro.safetyfirst_android.controllers.hotwork.list;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.HotWorkAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.hotwork.details.ActivityHotWorkDetails;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentExportPDF;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentOptionSelection;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.PaginationScrollListener;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.HotWork;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItemData;

import java.util.ArrayList;
import java.util.List;

public class ActivityHotWorkList extends BaseActivity implements
        RecyclerViewClickListener<Object>, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Button btnAddNewAction, btnFilterOption, btnGenerateReport;
    private RecyclerView rvActions;
    private RelativeLayout rlLoader, rlEmptyList;
    private TextView tvSelectProject, tvLoader;
    private FloatingActionButton fabUp, fabAdd;
    private SwipeRefreshLayout swipeWalkThruList;
    private Toolbar toolbar;

    private AdapterHotWork adapterHotWork;
    private ApplicationClass applicationClass;
    private RequestQueue requestQueue;
    private SyncDBTransaction dbTransaction;
    private ErrorResponseHandler errorResponseHandler;
    /**
     * Kept as a field because the pagination listener is built with it, so initRecyclerView must
     * run before initRecyclerViewPaginationListener.
     */
    LinearLayoutManager layoutManager;

    private String selectedStatus = "";
    /**
     * Start offset sent with each list request; 0 means the next response is a fresh first page
     * rather than an appended one.
     */
    private int actionLogsItemCount = 0;

    private Project selectedProject;
    private SafetyItemData selectedFilterParams;
    private List<FilterDataList> selectedFilterParamList;
    private List<HotWork> hotworkList;
    private List<Project> projectList;
    /**
     * Tracks whether the app bar is expanded, so fabUp knows whether to collapse or expand it.
     */
    private boolean isUp = true;
    /**
     * Last query typed in the search view, passed to the PDF export so the report can match the
     * filtered list.
     */
    private String searchText = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_hw_permit_list;
    }

    @Override
    protected void initData(Intent receivedIntent) {
        hotworkList = new ArrayList<>();
        projectList = new ArrayList<>();
        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        dbTransaction = new SyncDBTransaction(getApplicationContext());
        errorResponseHandler = new ErrorResponseHandler(this);
        // Restores the project saved in ApplicationClass; it may be null when nothing matches, and
        // later code guards against that.
        selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class,
                "projectId", applicationClass.getProjectId());

        loadLocalProject();
    }

    @Override
    protected void initViews() {
        rvActions =  findViewById(R.id.rvActions);
        btnAddNewAction =  findViewById(R.id.btnAddNewAction);
        btnFilterOption = findViewById(R.id.btnOptions);
        btnGenerateReport = findViewById(R.id.btnGenerateReport);
        rlLoader = findViewById(R.id.rlLoader);
        tvSelectProject = findViewById(R.id.tvSelectProject);
        tvLoader = findViewById(R.id.tvLoader);
        swipeWalkThruList =  findViewById(R.id.swipeWalkThruList);
        fabAdd =  findViewById(R.id.fabAdd);
        fabUp =  findViewById(R.id.fabUp);
        rlEmptyList =  findViewById(R.id.rlEmptyList);
        toolbar =  findViewById(R.id.fragment_toolbar);

        // The search menu is inflated into the toolbar before it becomes the action bar, and
        // setActionBar needs setSupportActionBar to have run because it reads getSupportActionBar.
        initSearch();
        setSupportActionBar(toolbar);
        initListeners();
        initRecyclerView();
        initRecyclerViewPaginationListener();
        initAppBar();
        setActionBar();
        setViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Get the SearchView and make its query text white
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item is looked up through the toolbar's menu rather than the menu parameter.
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        initSearchListener(searchView);
        return super.onCreateOptionsMenu(menu);
    }

    private void initSearch() {
        toolbar.inflateMenu(R.menu.menu_search);
    }

    private void initSearchListener(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering rewrites the shared list in place; the text is also kept for the
                // report.
                adapterHotWork.filter(newText);
                searchText =newText;
                return true;
            }
        });
    }

    private void initListeners() {
        fabUp.setOnClickListener(this);
        fabAdd.setOnClickListener(this);
        btnFilterOption.setOnClickListener(this);
        btnAddNewAction.setOnClickListener(this);
        btnGenerateReport.setOnClickListener(this);
        tvSelectProject.setOnClickListener(this);
        swipeWalkThruList.setOnRefreshListener(this);
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.hw_label_permits));
    }

    private void initAppBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //  Vertical offset == 0 indicates appBar is fully expanded.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                {
                    fabUp.setImageResource(R.drawable.ic_arrow_downward_white);
                    isUp = false;
                }
                else if (verticalOffset == 0)
                {
                    fabUp.setImageResource(R.drawable.ic_arrow_up_white);
                    isUp = true;
                }
            }
        });
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        adapterHotWork = new AdapterHotWork(getApplicationContext(), hotworkList, this);
        rvActions.setLayoutManager(layoutManager);
        rvActions.setAdapter(adapterHotWork);
        rvActions.setHasFixedSize(true);
    }

    private void setViews() {

        if (selectedProject != null)
            tvSelectProject.setText(selectedProject.getProjectName());

        btnGenerateReport.setVisibility(View.VISIBLE);
        btnAddNewAction.setText(getString(R.string.dashboard_add_new_action));
        btnFilterOption.setText(R.string.disposition_list_filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including returns from the details screen, using whatever
        // offset is current.
        requestGetHotWorks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending list requests by the same tag that requestGetHotWorks sets, so no
        // response arrives after the views are gone.
        requestQueue.cancelAll("REQUEST-LIST");
    }

    private void editAction(String actionId) {
        Intent intent = new Intent(getApplicationContext(), ActivityHotWorkDetails.class);
        // The details screen receives the permit id under the "remark-id" key.
        intent.putExtra("remark-id", actionId);
        startActivity(intent);
    }

    private void addAction(@Nullable String actionId) {
        Intent intent = new Intent(getApplicationContext(), ActivityHotWorkDetails.class);
        // Opens the same details screen in add mode, marked by the "is-add-remark" flag instead of
        // an id.
        intent.putExtra("is-add-remark", true);
        startActivity(intent);
    }

    private void showLoader(boolean isShown, String loaderText) {
        rlLoader.setVisibility(isShown ? View.VISIBLE : View.GONE);
        tvLoader.setText(loaderText);
    }

    private void showOption(Bundle bundle) {
        DialogFragmentOptionSelection.createInstance(bundle)
                .show(getSupportFragmentManager(), "create dialog");

    }

    private void goToGenerateReportDialog(Bundle bundle) {
        DialogFragmentExportPDF.createInstance(bundle)
                .show(getSupportFragmentManager(),"create dialog");
    }

    private void initRecyclerViewPaginationListener() {

        rvActions.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public int getTotalPageCount() {
                return 0;
            }

            @Override
            public boolean isLastPage() {
                return false;
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            protected void loadMoreItems() {
                // A new page is requested only when the loaded item count equals the current
                // offset; on a match the offset grows by the page length of 100 first, so the
                // request sends that new value as start.
                if (hotworkList.size() == actionLogsItemCount) {
                    actionLogsItemCount += 100;
                    requestGetHotWorks();
                }
            }
        });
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
    public void onRecyclerItemClick(int position, Object item) {

        // HotWork items come from list rows; Project items switch the project and reload the list.
        if (item instanceof HotWork) {
            if (position == -1) {

            } else {
                editAction(((HotWork) item).getId());
            }
        } else if (item instanceof Project) {
           handleSelectedProject((Project) item);
            requestGetHotWorks();
        }
    }

    private void handleSelectedProject(Project selectedProject) {
        this.selectedProject = selectedProject;
        // Saving the ship and project ids makes the choice persist, and getRemarkRequestParameters
        // reads selectedProject for the next request.
        applicationClass.saveShipId(this.selectedProject.getShipId(), this.selectedProject.getProjectName());
        applicationClass.saveProjectId(this.selectedProject.getProjectId());
        tvSelectProject.setText(this.selectedProject.getProjectName());
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.fabAdd:
                addAction(null);
                break;

            case R.id.btnAddNewAction:

                addAction(null);
                break;

            case R.id.fabUp:

                AppBarLayout appBarLayout = findViewById(R.id.app_bar);
                // The arrow toggles the app bar, collapsing it when expanded and expanding it
                // otherwise, with animation.
                if(isUp)
                {
                    appBarLayout.setExpanded(false,true);
                }else {
                    appBarLayout.setExpanded(true,true);
                }
                break;

            case R.id.tvSelectProject:

                bundle = new Bundle();
                // The option dialog is told to list projects for the hot works screen; its pick
                // comes back through onRecyclerItemClick.
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORKS);
                showOption(bundle);
                break;

            case R.id.btnGenerateReport:

                // The export dialog opens only when the list has items; otherwise a short toast is
                // shown.
                if(hotworkList != null && !hotworkList.isEmpty())
                {
                    bundle = new Bundle();
                    // The filter parameters here are those of the last request, so the report uses
                    // the same project and paging values.
                    bundle.putParcelableArrayList("filter-data-list", (ArrayList<? extends Parcelable>) selectedFilterParamList);
                    bundle.putParcelable("key-filter-param", selectedFilterParams);
                    bundle.putString("search-text", searchText);

                    goToGenerateReportDialog(bundle);

                }else {
                    Toast.makeText(getApplicationContext(),"No items to generate.",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the offset makes onSuccess treat the response as a first page and clear the
        // old rows.
        actionLogsItemCount = 0;
        requestGetHotWorks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleRefreshToken() {
        // After a token refresh only a pending hot works list request is retried.
        if (getCurrentRequest() == APIRequestCode.CODE_GET_HOT_WORKS) {
            requestGetHotWorks();
        }
    }

    @Override
    protected void handleNotification(String message) {
        // Anchored to the loader layout because that view is always in the hierarchy.
        Snackbar snackbar = Snackbar.make(rlLoader, message, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
        TextView tv = snackView.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }

    @Override
    public void handleCommonAPI(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);

        if (requestCode == APIRequestCode.CODE_GET_HOT_WORKS) {

            // Offset 0 marks a fresh first page, so synced local copies and the shown list are
            // cleared before the new items are added.
            if (actionLogsItemCount == 0)
                deleteDeletedActionList();

            handleGetHotWorkItems(response);
            showLoader(false, "");

        }
    }

    @Override
    public void onFailed(int requestCode, String message) {

        // For the connection message the base failure handling and the loader hide are skipped,
        // but a hot works failure still hides the loader below.
        if (!message.equalsIgnoreCase("Problem Connecting to Server")) {
            super.onFailed(requestCode, message);
            showLoader(false, "");
        }
        if (requestCode == APIRequestCode.CODE_GET_HOT_WORKS) {
            showErrorMessage(message);
            // On a failed list request the screen falls back to the locally cached permits that
            // match the current filter.
            loadLocalActionLogList();
            showLoader(false, "");
        }
    }

    private void showErrorMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void requestGetHotWorks() {
        Log.i("REVIEW_LIST_TAG", "get remarks");
        showLoader(true, "Downloading Hot Works...");
        // The error handler carries this request code so onFailed can tell which request failed.
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_HOT_WORKS);
        Request hotWorkListRequest = HotWorkAPI.getHotWorkList(APIRequestCode.CODE_GET_HOT_WORKS,
                getRemarkRequestParameters(), this, errorResponseHandler);
        hotWorkListRequest.setTag("REQUEST-LIST");
        requestQueue.add(hotWorkListRequest);
    }

    private SafetyItemData getRemarkRequestParameters() {
        // A new parameter object is made for each request and kept in selectedFilterParams, which
        // the local queries and the report reuse. For example, an offset of 200 gives start "200"
        // and length "100".
        selectedFilterParams = new SafetyItemData();
        selectedFilterParams.setLength("100");
        selectedFilterParams.setStart(String.valueOf(actionLogsItemCount));
        // Without a selected project an empty project id is sent.
        selectedFilterParams.setProjectId(selectedProject != null ? selectedProject.getProjectId() : "");

        return selectedFilterParams;
    }

    private void handleGetHotWorkItems(Object response) {

        // This local list shadows the field; it holds only the page just received.
        List<HotWork> hotworkList = (List<HotWork>) response;

        // Received items are cached first, so the adapter's search copy, read from the database
        // next, already includes them.
        dbTransaction.add(hotworkList);
        adapterHotWork.setActionCopy(selectedFilterParams, selectedFilterParamList);
        // Each item is appended and announced one at a time, keeping earlier rows in place; an
        // empty page appends nothing.
        if(hotworkList.size()!= 0){
                for (HotWork hotWork : hotworkList) {
                    this.hotworkList.add(hotWork);
                    adapterHotWork.notifyItemInserted(this.hotworkList.size() - 1);
                }
        }

        // The empty view depends on the whole shown list, not on this page, so an empty later page
        // keeps earlier rows visible.
        showEmptyIcons(this.hotworkList.isEmpty());
        swipeWalkThruList.setRefreshing(false);
    }

    private void loadLocalActionLogList() {
       // Replaces the shown list with all matching database rows rather than one page, so the
       // whole data set is redrawn.
       hotworkList.clear();

        hotworkList.addAll( (List<HotWork>) dbTransaction.getActionsWithFilter(
                HotWork.class, selectedFilterParams, selectedFilterParamList));

        showEmptyIcons(hotworkList.isEmpty());
        adapterHotWork.setActionCopy(selectedFilterParams, selectedFilterParamList);
        adapterHotWork.notifyDataSetChanged();
        swipeWalkThruList.setRefreshing(false);
    }

    private void showEmptyIcons(boolean isShown) {
        rlEmptyList.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    private void deleteDeletedActionList() {
        List<HotWork> actionList = new ArrayList<>();
        actionList.addAll((List<HotWork>) dbTransaction.getActionsWithFilter(
                HotWork.class, selectedFilterParams, selectedFilterParamList));

        for (HotWork permit : actionList) {
            // Only rows marked as synced are removed; unsynced local permits stay and will appear
            // again in local queries.
            if (permit.isSync())
                dbTransaction.delete(HotWork.class, permit);
        }

        hotworkList.clear();
        adapterHotWork.notifyDataSetChanged();

    }

    private void loadLocalProject() {
        // Caches every locally stored project in projectList.
        projectList.addAll((List<Project>) dbTransaction.getAll(Project.class));
    }
}
