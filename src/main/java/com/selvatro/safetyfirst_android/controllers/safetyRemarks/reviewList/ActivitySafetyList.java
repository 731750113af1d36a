/*
 * Shows safety items for the current project in a scrolling list that can be filtered, searched
 * and paged. Items come from the local database through dbTransaction, and a paged server request
 * refreshes them. Choosing a project, area, deck, discipline or status, or pulling to refresh,
 * resets the page offset and sends a new request. A successful response is stored locally and the
 * list is then rebuilt from the database with the same filter, so the screen always shows stored
 * rows and not the raw response. If the request fails, the locally stored rows are shown instead.
 * selectedFilterParams is built by getRemarkRequestParameters and is shared by the network
 * request, the local query, the adapter and the report dialog.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.SafetyAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.ActivitySafetyItem;
import com.selvatro.safetyfirst_android.customviews.CustomImageLoader;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.interfaces.PaginationScrollListener;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.interfaces.VolleyImageListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.FilterData;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.services.DashboardAPIRequestService;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for list rows and for items picked in the option dialogs, as the
 * handler for buttons and the swipe-to-refresh gesture, and as the receiver of downloaded images.
 */
public class ActivitySafetyList extends BaseActivity implements RecyclerViewClickListener<Object>, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, VolleyImageListener {

    private RecyclerView rvActions;

    private RelativeLayout rlLoader;

    private RelativeLayout rlEmptyList;

    private Button btnAddNewAction;

    private Button btnFilterOption;

    private Button btnGenerateReport;

    private SwipeRefreshLayout swipeWalkThruList;

    private FloatingActionButton fabAdd;

    private FloatingActionButton fabUp;

    private TextView tvSelectArea;

    private TextView tvSelectProject;

    private TextView tvSelectDeck;

    private TextView tvSelectDiscipline;

    private TextView tvSelectStatus;

    private TextView tvLoader;

    private Toolbar toolbar;

    private PopupWindow pwProject, pwArea, pwInspectionType;
    private ApplicationClass applicationClass;
    private RequestQueue requestQueue;
    private MenuItem menuItemClear;
    private Menu menu;
    private CustomImageLoader imageLoader;

    private ErrorResponseHandler errorResponseHandler;

    /**
     * Status sent to the server and used in the local query; an empty string means no status
     * filter, which is what picking "All" produces.
     */
    private String selectedStatus = "";
    /**
     * Start offset of the next page request, in steps of 100. Every filter change, project change
     * and refresh sets it back to 0.
     */
    private int actionLogsItemCount = 0;
    /**
     * True once the app bar has reached its fully expanded offset and false once it is fully
     * collapsed; fabUp uses it to decide which way to move the bar.
     */
    private boolean isUp = true;
    private SyncDBTransaction dbTransaction;
    /**
     * Backing list shared with adapterSafetyItem, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<SafetyItem> safetyItemList;
    private AdapterSafetyItem adapterSafetyItem;
    private File reportGeneratedFile;

    private Project selectedProject;
    private List<Project> projectList;

    private Area selectedArea;
    private List<Area> areaList;

    private Discipline selectedDiscipline;
    private List<Discipline> disciplineList;

    private Deck selectedDeck;
    private List<Deck> deckList;

    private List<Attachment> attachmentList;

    /**
     * Pagination
     */
    LinearLayoutManager layoutManager;

    private String toBeDeletedId;
    /**
     * Whether the adapter is in multiple-selection mode; it is toggled from the menu and passed to
     * the report dialog.
     */
    private boolean isClearSelected =false;

    private List<FilterData> selectedFilterAreaList;
    private List<FilterData> selectedFilterDeckList;
    private List<FilterData> selectedFilterMeetingTypeList;
    private List<FilterData> selectedFilterUserList;
    private List<FilterDataList> selectedFilterParamList;

    /**
     * Parameters last built by getRemarkRequestParameters. The local query, the adapter copy and
     * the report dialog all read this same object, so it must be rebuilt before the list is
     * loaded.
     */
    private SafetyItemData selectedFilterParams;
    /**
     * Last text typed in the search view; the adapter filtering itself is done in the query
     * listener.
     */
    private String searchText = "";

    @Override
    protected void initData(Intent intent) {
        // Every list is created before any load method or view setup touches it, because the load
        // methods call addAll on these lists.
        safetyItemList = new ArrayList<>();
        disciplineList = new ArrayList<>();
        projectList = new ArrayList<>();
        areaList = new ArrayList<>();
        deckList = new ArrayList<>();
        attachmentList = new ArrayList<>();

        selectedFilterAreaList = new ArrayList<>();
        selectedFilterDeckList = new ArrayList<>();
        selectedFilterMeetingTypeList = new ArrayList<>();
        selectedFilterUserList = new ArrayList<>();

        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        dbTransaction = new SyncDBTransaction(getApplicationContext());
        errorResponseHandler = new ErrorResponseHandler(this);

        // Looks up the stored project whose projectId equals the one saved in ApplicationClass;
        // setViews shows its name if the lookup finds one.
        selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());

        // Copies projects, areas, decks and disciplines from the local database into the in-memory
        // lists.
        loadLocalProject();
        loadLocalAreaList();
        loadLocalDeck();
        loadLocalDisciplineList();
    }

    @Override
    protected void initViews() {
        rvActions = (RecyclerView) findViewById(R.id.rvActions);
        btnAddNewAction = (Button) findViewById(R.id.btnAddNewAction);
        btnFilterOption = (Button) findViewById(R.id.btnOptions);
        btnGenerateReport = (Button) findViewById(R.id.btnGenerateReport);
        rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);
        tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        tvSelectProject = (TextView) findViewById(R.id.tvSelectProject);
        tvSelectDeck = (TextView) findViewById(R.id.tvSelectDeck);
        tvSelectDiscipline = (TextView) findViewById(R.id.tvSelectDiscipline);
        tvSelectStatus = (TextView) findViewById(R.id.tvSelectStatus);
        tvLoader = (TextView) findViewById(R.id.tvLoader);
        swipeWalkThruList = (SwipeRefreshLayout) findViewById(R.id.swipeWalkThruList);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabUp = (FloatingActionButton) findViewById(R.id.fabUp);
        rlEmptyList = (RelativeLayout) findViewById(R.id.rlEmptyList);
        toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);

        // Inflates the menu into the toolbar before the toolbar becomes the support action bar.
        initSearch();
        setSupportActionBar(toolbar);
        initListeners();
        initRecyclerView();
        // The pagination listener needs layoutManager, so it is attached after initRecyclerView
        // creates it.
        initRecyclerViewPaginationListener();
        initAppBar();
        setActionBar();
        setViews();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review_list2;
    }

    @Override
    public void handleCommonAPI(int requestCode) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_review_list2, menu);
        this.menu = menu;
        menuItemClear = menu.findItem(R.id.actionSelect);
        // Keeps the select/clear item so its title can be switched later, and hooks the query
        // listener to the search action view.
        initSearchListener((SearchView) menu.findItem(R.id.search).getActionView());
        return super.onCreateOptionsMenu(menu);
    }


    private void initSearch() {
        toolbar.inflateMenu(R.menu.menu_activity_review_list2);
    }

    /**
     * Each change of the query text filters the adapter at once and remembers the text. Submitting
     * returns false, so the search view applies its default submit handling.
     */
    private void initSearchListener(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapterSafetyItem.filter(newText);
                searchText = newText;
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
        tvSelectArea.setOnClickListener(this);
        tvSelectProject.setOnClickListener(this);
        tvSelectDeck.setOnClickListener(this);
        tvSelectDiscipline.setOnClickListener(this);
        tvSelectStatus.setOnClickListener(this);
        swipeWalkThruList.setOnRefreshListener(this);
    }

    /**
     * Enables the up arrow, whose home press onOptionsItemSelected turns into onBackPressed.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.dashboard_review_list));
    }

    private void initAppBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The vertical offset is 0 when fully expanded and minus the total scroll range
                // when fully collapsed. Offsets in between leave isUp and the icon as they were.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    fabUp.setImageResource(R.drawable.ic_arrow_downward_white);
                    isUp = false;
                } else if (verticalOffset == 0) {
                    fabUp.setImageResource(R.drawable.ic_arrow_up_white);
                    isUp = true;
                }
            }
        });
        // The bar starts collapsed; the offset listener updates isUp and the fabUp icon when a
        // collapse or expand reaches either end.
        appBarLayout.setExpanded(false);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter receives the activity as its click listener and as a second listener, and it
        // holds the same safetyItemList reference that loadLocalList refills.
        adapterSafetyItem = new AdapterSafetyItem(getApplicationContext(), safetyItemList, this, this);
        rvActions.setLayoutManager(layoutManager);
        rvActions.setAdapter(adapterSafetyItem);
        rvActions.setHasFixedSize(true);
    }

    /**
     * Shows the project loaded in initData when there is one and sets the fixed button labels.
     */
    private void setViews() {
        if (selectedProject != null) {
            tvSelectProject.setText(selectedProject.getProjectName());
        }
        btnGenerateReport.setVisibility(View.VISIBLE);
        btnAddNewAction.setText(getString(R.string.dashboard_add_new_action));
        btnFilterOption.setText(R.string.disposition_list_filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds selectedFilterParams first, because loadLocalList queries the database with it.
        // The load itself is posted 50 ms later on the main thread, so it runs after onResume has
        // returned.
        getRemarkRequestParameters();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocalList();
            }
        }, 50);
    }


    /**
     * Returns true if the local database holds any unsynced safety item, any unsynced attachment,
     * or any attachment marked as deleted; a null or empty result from a query counts as none.
     */
    private boolean hasToBeSynced() {
        boolean withToBeSynced = false;

        List<SafetyItem> safetyItemList = dbTransaction.getUnsyncObjects(SafetyItem.class);
        if (safetyItemList != null && safetyItemList.size() > 0) {
            withToBeSynced = true;
        }

        List<Attachment> attachmentList = dbTransaction.getUnsyncObjects(Attachment.class);
        if (attachmentList != null && attachmentList.size() > 0) {
            withToBeSynced = true;
        }

        List<Attachment> deletedAttachmentList = dbTransaction.getDeletedObjects(Attachment.class);
        if (deletedAttachmentList != null && deletedAttachmentList.size() > 0) {
            withToBeSynced = true;
        }

        return withToBeSynced;
    }

    /**
     * Starts DashboardAPIRequestService with a plain intent that carries no extras.
     */
    private void requestViaService() {
        Intent dashboardRequest = new Intent(this, DashboardAPIRequestService.class);
        startService(dashboardRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued or running request tagged "REQUEST-LIST", which is the tag
        // requestGetSafetyItems gives each list request, so Volley delivers no response to this
        // destroyed activity.
        requestQueue.cancelAll("REQUEST-LIST");

    }


    /**
     * Opens the item editor for an existing item, passing its id under "remark-id".
     */
    private void editAction(String id) {
        Intent goToRemarkDetails = new Intent(getApplicationContext(), ActivitySafetyItem.class);
        goToRemarkDetails.putExtra("remark-id", id);
        startActivity(goToRemarkDetails);
    }

    /**
     * Opens the item editor in add mode with "is-add-remark" set to true; the id argument is not
     * put in the intent.
     */
    private void addAction(@Nullable String id) {
        Intent goToRemarkDetails = new Intent(getApplicationContext(), ActivitySafetyItem.class);
        goToRemarkDetails.putExtra("is-add-remark", true);
        startActivity(goToRemarkDetails);
    }

    /**
     * The message text is set in both cases, so hiding also replaces the text, usually with an
     * empty string.
     */
    private void showLoader(boolean loader, String message) {
        if (loader) {
            rlLoader.setVisibility(View.VISIBLE);
        } else {
            rlLoader.setVisibility(View.GONE);
        }
        tvLoader.setText(message);
    }

    private void showOption(Bundle bundle) {
        DialogFragmentOptionSelection dialogFragment = DialogFragmentOptionSelection.createInstance(bundle);
        dialogFragment.show(getSupportFragmentManager(), "create dialog");
    }

    private void goToGenerateReportDialog(Bundle bundle) {
        DialogFragmentExportPDF dialogFragment = DialogFragmentExportPDF.createInstance(bundle);
        dialogFragment.show(getSupportFragmentManager(), "create dialog");
    }

    /**
     * Requests the next page only when the number of rows shown equals the current offset. For
     * example, with 100 rows and an offset of 100, the offset becomes 200 and the request asks for
     * 100 rows starting at 200; when the two numbers differ, nothing is requested. The other
     * overrides return fixed values, so the listener never treats the list as loading or as ended.
     */
    private void initRecyclerViewPaginationListener() {
        rvActions.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                if (safetyItemList.size() == actionLogsItemCount) {
                    actionLogsItemCount += 100;
                    requestGetSafetyItems();
                }
            }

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
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.actionSelect:
                // The title is set before the flag flips, so it names the next action. Starting
                // from false, the title becomes the clear string and the flag becomes true, which
                // turns on multiple selection in the adapter; pressing again switches back to
                // select.
                menuItemClear.setTitle(getString(isClearSelected ? R.string.select : R.string.clear));
                isClearSelected = isClearSelected ? false : true;
                adapterSafetyItem.setMultipleSelection(isClearSelected);
                adapterSafetyItem.notifyDataSetChanged();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageReceive(Bitmap bitmap, String imageContext) {
        // Passes each downloaded bitmap and its context string to ImageHelper with the flag set to
        // false.
        ImageHelper.handleDownloadImageByServer(getApplicationContext(), bitmap, imageContext, false);
    }

    @Override
    public void onRecyclerItemClick(int position, Object data) {
        if (data instanceof SafetyItem) {
            if (position != -1) {
                String id = ((SafetyItem) data).getId();
                editAction(id);
            }
        } else if (data instanceof Area) {
            handleSelectedArea((Area) data);
            actionLogsItemCount = 0;
            requestGetSafetyItems();
        } else if (data instanceof Discipline) {
            handleSelectedDiscipline((Discipline) data);
            actionLogsItemCount = 0;
            requestGetSafetyItems();
        } else if (data instanceof Deck) {
            handleSelectedDeck((Deck) data);
            actionLogsItemCount = 0;
            requestGetSafetyItems();
        } else if (data instanceof Project) {
            actionLogsItemCount = 0;
            handleSelectedProject((Project) data);
            requestGetSafetyItems();
        } else if (data instanceof String) {
            handleSelectedStatus((String) data);
            actionLogsItemCount = 0;
            requestGetSafetyItems();
        }
    }

    /**
     * A case-insensitive "All" clears the status filter to an empty string; any other text is used
     * as given, and the label always shows the chosen text.
     */
    private void handleSelectedStatus(String status){
        tvSelectStatus.setText(status);
        selectedStatus = status.equalsIgnoreCase("All")? "": status;
    }

    /**
     * An area with id "-1000" is the "All" entry built like createAllVenueSelection and clears the
     * filter; any other area becomes the filter. The label falls back to the "all" string when
     * nothing is selected.
     */
    private void handleSelectedArea(Area area) {
        if (area.getId().equals("-1000")) {
            selectedArea = null;
        } else {
            selectedArea = area;
        }
        tvSelectArea.setText(selectedArea != null ? selectedArea.getAreaName() : getString(R.string.filter_all));
    }

    /**
     * Same rule as for areas: the id "-1000" clears the discipline filter, and any other id sets
     * it.
     */
    private void handleSelectedDiscipline(Discipline discipline) {
        if (discipline.getId().equals("-1000")) {
            selectedDiscipline = null;
        } else {
            selectedDiscipline = discipline;
        }
        tvSelectDiscipline.setText(selectedDiscipline != null ? selectedDiscipline.getDiscipline() : getString(R.string.filter_all));
    }

    /**
     * Same rule as for areas: the id "-1000" clears the deck filter, and any other id sets it.
     */
    private void handleSelectedDeck(Deck deck) {
        if (deck.getId().equals("-1000")) {
            selectedDeck = null;
        } else {
            selectedDeck = deck;
        }
        tvSelectDeck.setText(selectedDeck != null ? selectedDeck.getDeckName() : getString(R.string.filter_all));
    }

    private void handleSelectedProject(Project project) {
        selectedProject = project;
        // Saves the new project's ship id, name and project id in ApplicationClass, which is where
        // initData reads the project id when the screen is created again.
        applicationClass.saveShipId(selectedProject.getShipId(), selectedProject.getProjectName());
        applicationClass.saveProjectId(selectedProject.getProjectId());
        tvSelectProject.setText(selectedProject.getProjectName());
        // The area, deck and discipline chosen belong to the old project, so they are cleared.
        selectedArea = null;
        selectedDeck = null;
        selectedDiscipline = null;
        tvSelectArea.setText(getString(R.string.filter_all));
        tvSelectDeck.setText(getString(R.string.filter_all));
        tvSelectDiscipline.setText(getString(R.string.filter_all));
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btnAddNewAction:
                addAction(null);
                break;
            case R.id.btnGenerateReport:
                // Writes the rows currently shown back to the local database before the report
                // dialog opens.
                dbTransaction.add(safetyItemList);

                if (safetyItemList != null && !safetyItemList.isEmpty()) {
                    bundle = new Bundle();
                    // The dialog receives the same filter parameters that produced the list, along
                    // with the multiple-selection flag.
                    bundle.putParcelable("key-filter-param", selectedFilterParams);
                    bundle.putBoolean("multiple-selection", isClearSelected);
                    goToGenerateReportDialog(bundle);
                } else {
                    Toast.makeText(getApplicationContext(), "No items to generate.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fabAdd:
                addAction(null);
                break;
            case R.id.fabUp:
                // Collapses the bar with animation when it is expanded and expands it otherwise;
                // the offset listener then updates isUp and the icon.
                if (isUp) {
                    ((AppBarLayout) findViewById(R.id.app_bar)).setExpanded(false, true);
                } else {
                    ((AppBarLayout) findViewById(R.id.app_bar)).setExpanded(true, true);
                }
                break;
            case R.id.tvSelectArea:
                // Area, deck and discipline choices are listed under the selected project, whose
                // id is passed as "parent-id", so these three choices need a project first.
                if (selectedProject != null) {
                    bundle = new Bundle();
                    bundle.putInt("option_type", CommonConstants.OPTION_TYPE_AREA);
                    bundle.putInt("activity-type", CommonConstants.ACTIVITY_REVIEW_LIST);
                    bundle.putString("parent-id", selectedProject.getProjectId());
                    showOption(bundle);
                } else {
                    Toast.makeText(getApplicationContext(), "Please select Project", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvSelectDeck:
                if (selectedProject != null) {
                    bundle = new Bundle();
                    bundle.putInt("option_type", CommonConstants.OPTION_TYPE_DECK);
                    bundle.putInt("activity-type", CommonConstants.ACTIVITY_REVIEW_LIST);
                    bundle.putString("parent-id", selectedProject.getProjectId());
                    showOption(bundle);
                } else {
                    Toast.makeText(getApplicationContext(), "Please select Project", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvSelectDiscipline:
                if (selectedProject != null) {
                    bundle = new Bundle();
                    bundle.putInt("option_type", CommonConstants.OPTION_TYPE_DISCIPLINE);
                    bundle.putInt("activity-type", CommonConstants.ACTIVITY_REVIEW_LIST);
                    bundle.putString("parent-id", selectedProject.getProjectId());
                    showOption(bundle);
                } else {
                    Toast.makeText(getApplicationContext(), "Please select Project", Toast.LENGTH_SHORT).show();
                }
                break;
            // Project and status choices need no parent id, so their dialogs open without a
            // selected project.
            case R.id.tvSelectProject:
                bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_REVIEW_LIST);
                showOption(bundle);
                break;
            case R.id.tvSelectStatus:
                bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_STATUS);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_REVIEW_LIST);
                showOption(bundle);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Starts again from offset 0. The overlay that requestGetSafetyItems shows is hidden at
        // once because the swipe indicator shows progress; loadLocalList stops that indicator when
        // data arrives or the request fails.
        actionLogsItemCount = 0;
        requestGetSafetyItems();
        showLoader(false, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Allows left and right swipes and no drag moves. A swipe leaves the data unchanged because
     * onSwiped does nothing.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT){

        @Override
        public boolean onMove( RecyclerView
                                       recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    /**
     * Built from the swipe callback when the activity object is created.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);


    @Override
    protected void handleRefreshToken() {
        // After a token refresh, the safety item request is sent again only when it was the
        // request in progress, using the current offset and filters.
        if (getCurrentRequest() == APIRequestCode.CODE_GET_SAFETY_ITEMS) {
            requestGetSafetyItems();
        }
    }

    @Override
    protected void handleNotification(String message) {
        // Shows the message in a long snackbar anchored on the loader view, with a grey background
        // and amber text.
        Snackbar snackbar = Snackbar.make(rlLoader, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_300));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        if (requestCode == APIRequestCode.CODE_GET_SAFETY_ITEMS) {
            // An offset of 0 means the first page. Stored rows that match the filter and are
            // already synced are removed before the response is saved, so rows the server no
            // longer returns drop out while unsynced local rows stay.
            if (actionLogsItemCount == 0) {
                deleteDeletedActionList();
            }
            handleGetSafetyItems(response);
            showLoader(false, "");
        }
    }

    @Override
    public void onFailed(int requestCode, String error) {
        // A connection-problem error skips the base class handling. Any other error goes to the
        // base class and hides the loader.
        if (!error.equalsIgnoreCase("Problem Connecting to Server")) {
            super.onFailed(requestCode, error);
            showLoader(false, "");
        }

        // For the list request, any failure shows the error text and falls back to the rows
        // already stored locally.
        if (requestCode == APIRequestCode.CODE_GET_SAFETY_ITEMS) {
            showErrorMessage(error);
            loadLocalList();
            showLoader(false, "");
        }
    }

    private void showErrorMessage(String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every list request carries the "REQUEST-LIST" tag that onDestroy cancels, and uses the same
     * request code that onSuccess, onFailed and handleRefreshToken check.
     */
    private void requestGetSafetyItems() {
        Log.i("REVIEW_LIST_TAG", "get remarks");
        showLoader(true, "Downloading SafetyItem List ...");
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_SAFETY_ITEMS);
        // getRemarkRequestParameters also replaces selectedFilterParams here, so the later local
        // reload uses the filter that was sent.
        Request request = SafetyAPI.getSafetyItems(APIRequestCode.CODE_GET_SAFETY_ITEMS, getRemarkRequestParameters(), this, errorResponseHandler);
        request.setTag("REQUEST-LIST");
        requestQueue.add(request);
    }

    /**
     * Builds a new parameter object on each call: pages of "100" rows starting at the current
     * offset. Any area, deck, discipline or project that is not selected is sent as an empty
     * string, and owner and sort are always empty. The result is kept in selectedFilterParams as
     * well as returned.
     */
    private SafetyItemData getRemarkRequestParameters() {
        selectedFilterParams = new SafetyItemData();
        selectedFilterParams.setLength("100");
        selectedFilterParams.setStart(String.valueOf(actionLogsItemCount));
        selectedFilterParams.setProjectId(selectedProject != null ? selectedProject.getProjectId() : "");
        selectedFilterParams.setAreaId(selectedArea != null ? selectedArea.getId() : "");
        selectedFilterParams.setDeckId(selectedDeck != null ? selectedDeck.getId() : "");
        selectedFilterParams.setShipId(selectedProject != null ? selectedProject.getShipId() : "");
        selectedFilterParams.setDisciplineId(selectedDiscipline != null ? selectedDiscipline.getId() : "");
        // getSelectedFilter is called twice and returns a new empty list each time, so the size
        // check sees zero and the filter is sent as an empty string.
        selectedFilterParams.setFilter(getSelectedFilter().size() != 0 ? GSONUtility.convertToJSON(getSelectedFilter()) : "");
        selectedFilterParams.setSafetyOwner("");
        selectedFilterParams.setStatus(selectedStatus);
        selectedFilterParams.setSort("");
        return selectedFilterParams;
    }

    private List<FilterDataList> getSelectedFilter() {
        // Also resets selectedFilterParamList, which the local query and the adapter read with
        // selectedFilterParams.
        selectedFilterParamList = new ArrayList<>();
        return selectedFilterParamList;
    }

    private void handleGetSafetyItems(Object remarkList) {
        // The response is cast to a list of safety items without a check; the request is expected
        // to deliver that type for this request code.
        List<SafetyItem> safetyItemResults = (List<SafetyItem>) remarkList;
        dbTransaction.add(safetyItemResults);
        // The stored rows matching the filter, the new ones and unsynced ones included, replace
        // the shown list.
        loadLocalList();
    }

    /**
     * Refills the shared list in place from the filtered local query, runs the rows through
     * copyFromRealmList, shows the empty view when no rows match, gives the adapter the current
     * filter objects, stops the refresh indicator and replays the layout animation. The query runs
     * twice, once for the emptiness check and once for the rows.
     */
    private void loadLocalList() {
        safetyItemList.clear();
        if (!getListFromLocal().isEmpty()) {
            safetyItemList.addAll(dbTransaction.copyFromRealmList(getListFromLocal()));
        }
        showEmptyIcons(safetyItemList.isEmpty());
        adapterSafetyItem.setActionCopy(selectedFilterParams, selectedFilterParamList);
        adapterSafetyItem.notifyDataSetChanged();
        swipeWalkThruList.setRefreshing(false);
        rvActions.scheduleLayoutAnimation();
    }

    private void showEmptyIcons(boolean isEmpty) {
        // The empty view shows only when the filtered list has no rows; a search typed in the
        // adapter does not affect it.
        rlEmptyList.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes only the rows whose isSync is true, so local edits that are not yet uploaded survive
     * a first-page reload. When any rows matched, the shown list is also emptied until the
     * response has been saved and the list reloaded.
     */
    private void deleteDeletedActionList() {
        List<SafetyItem> deletedObjectList = new ArrayList<>();
        if (!getListFromLocal().isEmpty()) {
            deletedObjectList.addAll(getListFromLocal());
            for (SafetyItem deletedObject : deletedObjectList) {
                if (deletedObject.isSync()) {
                    dbTransaction.delete(SafetyItem.class, deletedObject);

                }
            }
            safetyItemList.clear();
            adapterSafetyItem.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list holding the local rows that match selectedFilterParams and
     * selectedFilterParamList, so callers can change it without touching the query result.
     */
    private List<SafetyItem> getListFromLocal() {
        List<SafetyItem> safetyItemList = new ArrayList<>();
        safetyItemList.addAll(dbTransaction.getActionsWithFilter(SafetyItem.class, selectedFilterParams, selectedFilterParamList));
        return safetyItemList;
    }


    private void loadLocalProject() {
        projectList.addAll(dbTransaction.getAll(Project.class));
    }

    /**
     * Builds an unsaved "All" project with id "-1000" and the "all" label.
     */
    private Project createAllProjectSelection() {
        Project project = new Project();
        project.setProjectId("-1000");
        project.setProjectName(getString(R.string.filter_all));
        return project;
    }

    private void loadLocalAreaList() {
        areaList.clear();
        areaList.addAll(dbTransaction.getAll(Area.class));
    }

    /**
     * Builds an "All" area with id "-1000", the id that handleSelectedArea treats as clearing the
     * area filter.
     */
    private Area createAllVenueSelection() {
        Area area = new Area();
        area.setId("-1000");
        area.setAreaName(getString(R.string.filter_all));
        return area;
    }

    private void loadLocalDeck() {
        deckList.clear();
        deckList.addAll(dbTransaction.getAll(Deck.class));
    }

    /**
     * Builds an "All" deck with deck id "-1000" and, unlike the other "All" builders, also stores
     * it through dbTransaction.add.
     */
    private Deck createAllDeckSelection() {
        Deck deck = new Deck();
        deck.setDeckId("-1000");
        deck.setDeckName(getString(R.string.filter_all));
        dbTransaction.add(deck);
        return deck;
    }

    private void loadLocalDisciplineList() {
        disciplineList.clear();
        disciplineList.addAll(dbTransaction.getAll(Discipline.class));
    }

    /**
     * Builds an unsaved "All" discipline with discipline id "-1000" and the "all" label.
     */
    private Discipline createAllDisciplineSelection() {
        Discipline discipline = new Discipline();
        discipline.setDisciplineId("-1000");
        discipline.setDiscipline(getString(R.string.filter_all));
        return discipline;
    }

}
