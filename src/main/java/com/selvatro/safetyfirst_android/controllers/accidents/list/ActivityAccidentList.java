/*
 * Shows a paged, filterable list of accident items, fetched from the server and cached in a local
 * database. initData loads the saved project and reference lists from the database, and initViews
 * wires the views. Each onResume, refresh, pagination step or filter choice calls
 * requestGetAccidentItems. That method builds a SafetyItemData query from actionLogsItemCount and
 * the selected project, contractor and accident type, then queues a Volley request with code 401.
 * A successful 401 response is stored locally and appended to the adapter's list. When the offset
 * is 0, synced local items are cleared first. A failed request falls back to the locally stored
 * items that match the last query.
 */
package com.selvatro.safetyfirst_android.controllers.accidents.list;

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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.AccidentAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.accidents.details.ActivityAccidentItem;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentExportPDF;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentOptionSelection;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.PaginationScrollListener;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.AccidentType;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.FilterData;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.models.Supplier;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityAccidentList extends BaseActivity implements RecyclerViewClickListener<Object>, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener
{
	private SyncDBTransaction dbTransaction;
	private ApplicationClass applicationClass;
	private RequestQueue requestQueue;
	private ErrorResponseHandler errorResponseHandler;

	private RecyclerView rvActions;
	private AdapterAccidentItem adapterAccidentItem;
	private SwipeRefreshLayout swipeWalkThruList;
	private FloatingActionButton fabAdd;
	private FloatingActionButton fabUp;
	private RelativeLayout rlEmptyList;
	private RelativeLayout rlLoader;

	private PopupWindow pwArea;
	private PopupWindow pwInspectionType;
	private PopupWindow pwProject;
	private Button btnAddNewAction;
	private Button btnFilterOption;
	private Toolbar toolbar;
	private TextView tvSelectProject;
	private TextView tvSelectAccidentType;
	private TextView tvSelectContractor;
	private Button btnGenerateReport;
	private TextView tvLoader;

	/**
	 * Sent as the status field of every query; nothing in this class changes it from empty.
	 */
	private String selectedStatus  = "";
	private String toBeDeletedId;
	/**
	 * Start offset of the next page request, in rows; reset to 0 when the list must be rebuilt
	 * from the first page.
	 */
	private int actionLogsItemCount = 0;
	private List<AccidentItem> accidentItemList;
	private List<Discipline> disciplineList;
	private List<Project> projectList;
	private List<Area> areaList;
	private List<Deck> deckList;
	private Project selectedProject;
	private AccidentType selectedAccidentType;
	private Supplier selectedContractor;
	private File reportGeneratedFile;

	LinearLayoutManager layoutManager;
	/**
	 * True while the app bar is expanded, so fabUp collapses it; false once it is fully collapsed,
	 * so fabUp expands it.
	 */
	private boolean isUp  = true;
	/**
	 * Last text typed into the search box, passed along to the PDF export dialog.
	 */
	private String searchText = "";

	private List<FilterData> selectedFilterAreaList;
	private List<FilterData> selectedFilterDeckList;
	private List<FilterData> selectedFilterMeetingTypeList;
	private List<FilterData> selectedFilterUserList;
	private List<FilterDataList> selectedFilterParamList;
	/**
	 * Rebuilt by every getRemarkRequestParameters call; reused by the local fallback query and the
	 * report export so they match the last request.
	 */
	private SafetyItemData selectedFilterParams;

	@Override protected int getLayoutId()
	{
		return R.layout.activity_accident_list;
	}

	@Override protected void initData(Intent intent)
	{
		// The list is created here because initRecyclerView hands this same instance to the
		// adapter, and later code mutates it in place.
		accidentItemList = new ArrayList<>();
		disciplineList = new ArrayList<>();
		projectList = new ArrayList<>();
		areaList = new ArrayList<>();
		deckList = new ArrayList<>();

		selectedFilterAreaList = new ArrayList<>();
		selectedFilterDeckList = new ArrayList<>();
		selectedFilterMeetingTypeList = new ArrayList<>();
		selectedFilterUserList = new ArrayList<>();

		applicationClass = ApplicationClass.getInstance();
		requestQueue = applicationClass.getRequestQueue();
		dbTransaction = new SyncDBTransaction(getApplicationContext());
		errorResponseHandler = new ErrorResponseHandler(this);

		// May be null when no project id is stored or no matching row exists; setViews and
		// getRemarkRequestParameters both check for that.
		selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());

		loadLocalProject();
		loadLocalAreaList();
		loadLocalDeck();
		loadLocalDisciplineList();
	}

	@Override public void handleCommonAPI(int requestCode)
	{

	}

	@Override protected void initViews()
	{
		rvActions = (RecyclerView) findViewById(R.id.rvActions);
		btnAddNewAction = (Button) findViewById(R.id.btnAddNewAction);
		btnFilterOption = (Button) findViewById(R.id.btnOptions);
		btnGenerateReport = (Button) findViewById(R.id.btnGenerateReport);
		rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);
		tvSelectProject = (TextView) findViewById(R.id.tvSelectProject);
		tvSelectAccidentType = (TextView) findViewById(R.id.tvSelectAccidentType);
		tvSelectContractor = (TextView) findViewById(R.id.tvSelectContractor);
		tvLoader = (TextView) findViewById(R.id.tvLoader);
		swipeWalkThruList = (SwipeRefreshLayout) findViewById(R.id.swipeWalkThruList);
		fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
		fabUp = (FloatingActionButton) findViewById(R.id.fabUp);
		rlEmptyList = (RelativeLayout) findViewById(R.id.rlEmptyList);
		toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);

		// The search menu is inflated into the toolbar before it becomes the support action bar;
		// onCreateOptionsMenu later reads the search item from the toolbar's own menu.
		initSearch();
		setSupportActionBar(toolbar);
		initListeners();

		// The recycler view and its layout manager must exist before the pagination listener is
		// attached, since that listener is built around layoutManager.
		initRecyclerView();
		initRecyclerViewPaginationListener();
		initAppBar();
		setActionBar();
		setViews();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);

		// The search item is looked up in the toolbar's menu, not in the menu argument.
		MenuItem searchItem = toolbar.getMenu().findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		SearchView.SearchAutoComplete searchEditText = ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text));
		searchEditText.setTextColor(Color.WHITE);
		initSearchListener(searchView);
		return super.onCreateOptionsMenu(menu);
	}

	private void initSearch() {
		toolbar.inflateMenu(R.menu.menu_search);
	}

	private void initSearchListener(SearchView searchView) {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Returning false leaves submit handling to the SearchView; filtering already happens
			// on each keystroke.
			@Override public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override public boolean onQueryTextChange(String query) {
				// Filters only the items already held by the adapter; no new server request is
				// made.
				adapterAccidentItem.filter(query);
				searchText = query;
				return true;
			}
		});
	}

	private void initListeners()
	{
		fabUp.setOnClickListener(this);
		fabAdd.setOnClickListener(this);
		btnFilterOption.setOnClickListener(this);
		btnAddNewAction.setOnClickListener(this);
		btnGenerateReport.setOnClickListener(this);
		tvSelectProject.setOnClickListener(this);
		tvSelectAccidentType.setOnClickListener(this);
		tvSelectContractor.setOnClickListener(this);
		swipeWalkThruList.setOnRefreshListener(this);
	}

	private void setActionBar()
	{
		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.label_accident_list));
	}

	private void initAppBar()
	{
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
			{
				// Fully collapsed is when the offset's magnitude equals the scroll range, e.g.
				// -300 against a range of 300; offsets in between leave isUp and the icon
				// unchanged.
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

	private void initRecyclerView()
	{
		layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		adapterAccidentItem = new AdapterAccidentItem(getApplicationContext(), accidentItemList, this);

		rvActions.setLayoutManager(layoutManager);
		rvActions.setAdapter(adapterAccidentItem);
		// setHasFixedSize tells the RecyclerView its size does not depend on adapter contents, so
		// inserts can skip a full relayout.
		rvActions.setHasFixedSize(true);
	}

	private void setViews()
	{
		if (selectedProject != null)
		{
			tvSelectProject.setText(selectedProject.getProjectName());
		}

		btnGenerateReport.setVisibility(View.VISIBLE);
		btnAddNewAction.setText(getString(R.string.dashboard_add_new_action));
		btnFilterOption.setText(R.string.disposition_list_filter);
	}

	@Override public void onResume()
	{
		super.onResume();
		// A request is sent each time the screen returns to the foreground, including after the
		// detail screen closes, using the current offset.
		requestGetAccidentItems();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// Cancels every queued or running request tagged "REQUEST-LIST" (the tag set in
		// requestGetAccidentItems), so no list response is delivered to a destroyed activity.
		requestQueue.cancelAll("REQUEST-LIST");
	}

	private void editAction(String id)
	{
		Intent intent = new Intent(getApplicationContext(), ActivityAccidentItem.class);
		// The detail screen receives the item id under "remark-id"; addAction instead sends the
		// "is-add-remark" flag and no id.
		intent.putExtra("remark-id", id);
		startActivity(intent);
	}

	private void addAction(@Nullable String inspectionId)
	{
		Intent intent = new Intent(getApplicationContext(), ActivityAccidentItem.class);
		intent.putExtra("is-add-remark", true);
		startActivity(intent);
	}

	private void showLoader(boolean show, String message)
	{
		rlLoader.setVisibility(show ? View.VISIBLE : View.GONE);
		// The message is set even when hiding, so callers pass an empty string to clear it.
		tvLoader.setText(message);
	}

	private void showOption(Bundle bundle)
	{
		DialogFragmentOptionSelection dfSelectionOption = DialogFragmentOptionSelection.createInstance(bundle);
		dfSelectionOption.show(getSupportFragmentManager(), "create dialog");
	}

	private void goToGenerateReportDialog(Bundle bundle) {
		DialogFragmentExportPDF dialogFragmentExportPDF = DialogFragmentExportPDF.createInstance(bundle);
		dialogFragmentExportPDF.show(getSupportFragmentManager(), "create dialog");
	}

	private void initRecyclerViewPaginationListener()
	{
		rvActions.addOnScrollListener(new PaginationScrollListener(layoutManager)
		{
			@Override protected void loadMoreItems()
			{
				// only request the next page once the previous page has fully arrived
				if (accidentItemList.size() == actionLogsItemCount)
				{
					// Advances by the page length of 100 set in getRemarkRequestParameters. With
					// 100 items held and an offset of 100, the offset becomes 200 and the next
					// request starts after the rows already held.
					actionLogsItemCount = actionLogsItemCount + 100;
					requestGetAccidentItems();
				}
			}

			@Override public boolean isLastPage()
			{
				// These overrides never report a last page or a load in progress, so the size
				// check in loadMoreItems is the only guard against repeated page requests.
				return false;
			}

			@Override public boolean isLoading()
			{
				return false;
			}

			@Override public int getTotalPageCount()
			{
				return 0;
			}
		});
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles taps on list rows (AccidentItem). It also handles AccidentType, Supplier and Project
	 * values: each one updates the matching filter label and sends a new request.
	 */
	@Override public void onRecyclerItemClick(int position, Object data)
	{
		if (data instanceof AccidentItem)
		{
			// A position of -1 is ignored, so no detail screen opens for it.
			if (position != -1)
				editAction(((AccidentItem) data).getId());
			return;
		}

		else if (data instanceof AccidentType) {
			handleSelectedAccidentType((AccidentType) data);
			// A new accident-type filter restarts paging at offset 0, which makes onSuccess clear
			// the current list before the new results are added.
			actionLogsItemCount = 0;
			requestGetAccidentItems();

		} else if (data instanceof Supplier) {
			handleSelectedContractor((Supplier) data);
			actionLogsItemCount = 0;
			requestGetAccidentItems();
		} else if (data instanceof Project) {
			handleSelectedProject((Project)data);
			// Unlike the other two filters, a project change keeps the current actionLogsItemCount
			// for this request.
			requestGetAccidentItems();
		}
	}

	private void handleSelectedAccidentType(AccidentType data) {
		// "-1000" marks the "all" option
		if (data.getId().equals("-1000")) {
			selectedAccidentType = null;
		} else {
			selectedAccidentType = data;
		}

		// A null selection means no accident-type filter; getRemarkRequestParameters then sends an
		// empty accidentTypeId.
		tvSelectAccidentType.setText(selectedAccidentType != null ? selectedAccidentType.getAccidentType() : getString(R.string.filter_all));
	}

	private void handleSelectedContractor(Supplier data) {
		if (data.getId().equals("-1000")) {
			selectedContractor = null;
		} else {
			selectedContractor = data;
		}

		tvSelectContractor.setText(selectedContractor != null ? selectedContractor.getCompany() : getString(R.string.filter_all));
	}

	private void handleSelectedProject(Project data) {

		selectedProject = data;
		// The ship and project ids are saved on the application object, so initData restores this
		// project the next time the screen is created.
		applicationClass.saveShipId(selectedProject.getShipId(), selectedProject.getProjectName());
		applicationClass.saveProjectId(selectedProject.getProjectId());

		tvSelectProject.setText(selectedProject.getProjectName());
	}

	@Override public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.fabUp:
				if (isUp)
				{
					((AppBarLayout) findViewById(R.id.app_bar)).setExpanded(false, true);

				}
				else
				{
					((AppBarLayout) findViewById(R.id.app_bar)).setExpanded(true, true);
				}

				break;
			case R.id.fabAdd:
				addAction(null);
				break;
			case R.id.btnAddNewAction:
				addAction(null);
				break;
			case R.id.btnGenerateReport:
				// The export dialog opens only when items are loaded; it receives the last query
				// parameters, filter list and search text, so the report follows the current view.
				if (accidentItemList != null && !accidentItemList.isEmpty()) {
					Bundle exportBundle = new Bundle();
					exportBundle.putParcelableArrayList("filter-data-list", (ArrayList<? extends Parcelable>) selectedFilterParamList);
					exportBundle.putParcelable("key-filter-param", selectedFilterParams);
					exportBundle.putString("search-text", searchText);
					goToGenerateReportDialog(exportBundle);
				} else {
					Toast.makeText(getApplicationContext(),"No items to generate.", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tvSelectProject:
				Bundle projectBundle = new Bundle();
				// Each selector opens the same option dialog; "option_type" decides which list it
				// offers, and "activity-type" identifies this screen as the caller.
				projectBundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
				projectBundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_LIST);
				showOption(projectBundle);
				break;
			case R.id.tvSelectAccidentType:
				Bundle accidentTypeBundle = new Bundle();
				accidentTypeBundle.putInt("option_type", CommonConstants.OPTION_TYPE_ACCIDENT_TYPES);
				accidentTypeBundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_LIST);
				showOption(accidentTypeBundle);
				break;
			case R.id.tvSelectContractor:
				Bundle supplierBundle = new Bundle();
				supplierBundle.putInt("option_type", CommonConstants.OPTION_TYPE_SUPPLIERS);
				supplierBundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_LIST);
				showOption(supplierBundle);
				break;
		}
	}

	@Override public void onRefresh()
	{
		// A pull-to-refresh restarts from the first page; the offset of 0 makes onSuccess clear
		// synced local items and the list before adding the response.
		actionLogsItemCount = 0;
		requestGetAccidentItems();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void handleRefreshToken() {
		// Repeats the list request only when the request recorded by the base class is the list
		// request code 401.
		if (getCurrentRequest() == 401) {
			requestGetAccidentItems();
		}
	}

	@Override
	protected void handleNotification(String message) {
		// The snackbar is attached to rlLoader's view hierarchy and restyled with a grey
		// background and amber text.
		Snackbar snackbar = Snackbar.make(rlLoader, message, Snackbar.LENGTH_LONG);

		View sbView = snackbar.getView();
		sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.grey_300));
		TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.amber_500));
		snackbar.show();
	}

	@Override public void onSuccess(int requestCode, Object response)
	{
		super.onSuccess(requestCode, response);
		switch (requestCode)
		{
			case 401:
				// Only a first-page response (offset 0) clears old data. For example, a refresh
				// clears and reloads the list, while a page at offset 100 is appended without
				// clearing.
				if (actionLogsItemCount == 0) deleteDeletedActionList();
				handleGetAccidentItems(response);
				showLoader(false, "");
				break;
			default:
				break;
		}
	}

	@Override public void onFailed(int requestCode, String error)
	{
		// For the "Problem Connecting to Server" message, the base class's failure handling is
		// skipped; the 401 branch below still hides the loader and shows local data.
		if (!error.equalsIgnoreCase("Problem Connecting to Server")) {
			super.onFailed(requestCode, error);
			showLoader(false, "");
		}

		switch (requestCode)
		{
			case 401:
				showErrorMessage(error);
				// Falls back to database rows that match selectedFilterParams, the query built for
				// the request that just failed.
				loadLocalActionLogList();
				showLoader(false, "");
				break;
			default:
				break;
		}
	}

	private void showErrorMessage(String error)
	{
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
	}

	private void requestGetAccidentItems()
	{
		Log.i("REVIEW_LIST_TAG", "get remarks");

		showLoader(true, "Downloading SafetyItem List ...");
		// The error handler is given the same request code as the request, so failures arrive in
		// onFailed under case 401.
		errorResponseHandler.setRequestCode(401);

		Request request = AccidentAPI.getAccidentItems(401, getRemarkRequestParameters(), this, errorResponseHandler);

		request.setTag("REQUEST-LIST");
		requestQueue.add(request);
	}

	private SafetyItemData getRemarkRequestParameters()
	{
		selectedFilterParams = new SafetyItemData();
		// Start and length are sent as strings; length 100 is the page size that loadMoreItems
		// adds to the offset.
		selectedFilterParams.setLength("100");
		selectedFilterParams.setStart(String.valueOf(actionLogsItemCount));
		// Filters with no selection are sent as empty strings rather than left unset.
		selectedFilterParams.setProjectId(selectedProject != null ? selectedProject.getProjectId() : "");
		selectedFilterParams.setShipId(selectedProject != null ? selectedProject.getShipId() : "");
		selectedFilterParams.setContractorId(selectedContractor != null ? selectedContractor.getId() : "");
		selectedFilterParams.setAccidentTypeId(selectedAccidentType != null ? selectedAccidentType.getId() : "");
		// Each getSelectedFilter call replaces selectedFilterParamList with a new empty list, so
		// the size is 0 here and filter is sent as an empty string.
		selectedFilterParams.setFilter(getSelectedFilter().size() != 0 ? GSONUtility.convertToJSON(getSelectedFilter()) : "");
		selectedFilterParams.setStatus(selectedStatus);
		selectedFilterParams.setSort("");

		return selectedFilterParams;
	}

	private List<FilterDataList> getSelectedFilter() {
		selectedFilterParamList = new ArrayList<>();

		return selectedFilterParamList;
	}

	private void handleGetAccidentItems(Object response)
	{
		// The response is cast without a check, so AccidentAPI must deliver a List of AccidentItem
		// for request code 401.
		List<AccidentItem> actionLogList = (List<AccidentItem>) response;
		// Every received page is written to the local database, which backs the offline fallback
		// in loadLocalActionLogList.
		dbTransaction.add(actionLogList);

		// Gives the adapter the query and filter list that produced these results.
		adapterAccidentItem.setActionCopy(selectedFilterParams, selectedFilterParamList);

		if (actionLogList.size() != 0)
			for (AccidentItem actionLog : actionLogList)
			{
				accidentItemList.add(actionLog);
				// Items are appended and announced one at a time at the end of the list, so rows
				// already shown keep their positions across pages.
				adapterAccidentItem.notifyItemInserted(accidentItemList.size() - 1);
			}

		// The empty-state view depends on the whole accumulated list, not just this page, so an
		// empty later page still shows the earlier rows.
		showEmptyIcons(accidentItemList.isEmpty());
		swipeWalkThruList.setRefreshing(false);
	}

	private void loadLocalActionLogList()
	{
		// Replaces the whole list rather than appending, so the fallback never mixes with
		// partially paged server data.
		accidentItemList.clear();
		accidentItemList.addAll(dbTransaction.getActionsWithFilter(AccidentItem.class, selectedFilterParams, selectedFilterParamList));
		showEmptyIcons(accidentItemList.isEmpty());

		adapterAccidentItem.setActionCopy(selectedFilterParams, selectedFilterParamList);
		// A full data-set change is needed because the list was cleared and refilled in one step.
		adapterAccidentItem.notifyDataSetChanged();
		swipeWalkThruList.setRefreshing(false);
	}

	private void showEmptyIcons(boolean emptyList)
	{
		rlEmptyList.setVisibility(emptyList ? View.VISIBLE : View.GONE);
	}

	// drops already synced local items before a fresh first page is stored
	private void deleteDeletedActionList()
	{
		List<AccidentItem> list = new ArrayList<>();
		// Only rows that match the current query are considered, so cached items for other
		// projects or filters stay in the database.
		list.addAll(dbTransaction.getActionsWithFilter(AccidentItem.class, selectedFilterParams, selectedFilterParamList));

		for (AccidentItem item : list)
		{
			// Items whose isSync is false stay in the database, so local entries not marked as
			// synced survive a first-page reload.
			if (item.isSync())
				dbTransaction.delete(AccidentItem.class, item);
		}

		// Clearing the displayed list here lets handleGetAccidentItems append the fresh first page
		// onto an empty list.
		accidentItemList.clear();
		adapterAccidentItem.notifyDataSetChanged();
	}

	private void loadLocalProject()
	{
		// Unlike the other loaders, this one appends without clearing first; it is called once,
		// from initData, on an empty list.
		projectList.addAll(dbTransaction.getAll(Project.class));
	}

	private void loadLocalAreaList()
	{
		areaList.clear();
		areaList.addAll(dbTransaction.getAll(Area.class));
	}

	private void loadLocalDeck() {
		deckList.clear();
		deckList.addAll(dbTransaction.getAll(Deck.class));
	}

	private void loadLocalDisciplineList()
	{
		disciplineList.clear();
		disciplineList.addAll(dbTransaction.getAll(Discipline.class));
	}
}
