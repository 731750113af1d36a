/*
 * Lets the user pick one item from a list chosen by an integer option type read from the
 * arguments. initData reads the arguments and sets up local storage, the request queue and a
 * shared error handler. initViews binds the views, shows the stored list at once through
 * loadLocalList, then starts a download through requestOptions. When the download succeeds,
 * onSuccess stores it and rebuilds the list from storage. Each edit of the search field filters
 * the current adapter, and a click is forwarded to the host activity before the dialog hides.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.api.UserAPI;
import com.selvatro.safetyfirst_android.bases.BaseDialogFragment;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentType;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.People;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Option picker. "option_type" says what it lists: 1001 projects, 1002 areas, 1003 disciplines,
 * 1004 decks, 1009 statuses, 1010 people, 1014 accident types and 1015 suppliers. Areas,
 * disciplines, decks and people are those of the "parent-id" project. The stored list is shown at
 * once and refreshed from the server; offline it stays as stored. A click hands the item to the
 * host activity's onRecyclerItemClick and closes the picker.
 */
public class DialogFragmentOptionSelection extends BaseDialogFragment implements RecyclerViewClickListener<Object> {

    /**
     * Search box; its full text is passed to the adapter's filter after every edit and again
     * whenever the adapter is rebuilt.
     */
    private EditText etSearch;
    private RecyclerView rvOptions;
    /**
     * Overlay shown while a download runs, with its message in tvLoader.
     */
    private RelativeLayout rlLoader;
    private TextView tvLoader;

    /**
     * Replaced on every loadLocalList call; the search watcher reads this field each time, so it
     * always filters the newest adapter.
     */
    private AdapterOption<Object> adapterOption;
    /**
     * Rebuilt on every load; when an "All" entry is added it sits at index 0, ahead of the stored
     * items.
     */
    private List<Object> optionList;

    /**
     * Read by getLocalList and written by onSuccess, so the list shown always comes from storage,
     * never straight from a response.
     */
    private SyncDBTransaction dbTransaction;
    private RequestQueue requestQueue;
    /**
     * A single handler serves every download; its request code is set just before each request so
     * that failures are reported under that request's code.
     */
    private ErrorResponseHandler errorResponseHandler;

    /**
     * Compared against the CommonConstants option types; a value matching none of them gives an
     * empty list and no download.
     */
    private int optionType;
    /**
     * Project id used to filter stored areas, disciplines, decks and people; only the area and
     * deck downloads also send it.
     */
    private String parentId;
    /**
     * "is-full-screen" (true when absent) lets an "All" entry lead the list. Detail screens pass
     * false, since they need a real choice.
     */
    private boolean isWithAllSelection;
    /**
     * Tag of the download for this option type, null when nothing is downloaded (statuses).
     */
    private String requestTag;

    /**
     * The bundle should hold "option_type" and may hold "parent-id" and "is-full-screen", all read
     * later in initData.
     */
    public static DialogFragmentOptionSelection createInstance(Bundle bundle) {
        DialogFragmentOptionSelection dialogFragment = new DialogFragmentOptionSelection();
        dialogFragment.setArguments(bundle);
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
        setLayoutId(R.layout.dialog_fragment_option_selection);
    }

    @Override
    public void initData(Bundle bundle) {
        dbTransaction = new SyncDBTransaction(getActivity());
        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler = new ErrorResponseHandler(this);

        // getInt returns 0 for a missing key, which matches none of the option types, so the
        // picker opens empty and requests nothing.
        optionType = bundle.getInt("option_type");
        parentId = bundle.getString("parent-id");
        // Defaults to true, so callers that omit the key get the "All" entry.
        isWithAllSelection = bundle.getBoolean("is-full-screen", true);
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        setViewToAnimate(rootView.findViewById(R.id.rlParent));
        setAnimationEnter(R.anim.anim_slide_up_enter);
        setAnimationExit(R.anim.anim_slide_down_exit);

        etSearch = rootView.findViewById(R.id.etSearch);
        rvOptions = rootView.findViewById(R.id.rvOptions);
        rlLoader = rootView.findViewById(R.id.rlLoader);
        tvLoader = rootView.findViewById(R.id.tvLoader);

        rvOptions.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only afterTextChanged acts, and it filters with the whole current text rather than with
        // the changed range.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapterOption.filter(s.toString());
            }
        });

        // Local data goes first so the list is filled before the network answers; a successful
        // download then rebuilds it.
        loadLocalList();
        requestOptions();
    }

    /**
     * Rebuilds the adapter from the stored list. The adapter snapshots its list when built, so a
     * refreshed list needs a new adapter. The search text in the field is applied again.
     */
    private void loadLocalList() {
        // A fresh list keeps the new adapter from sharing storage with the one it replaces.
        optionList = new ArrayList<>();
        if (isWithAllSelection) {
            addAllSelection();
        }
        // Copied into the adapter's own list, because filter() clears it and query results
        // cannot be cleared.
        optionList.addAll(getLocalList());

        adapterOption = new AdapterOption<>(getActivity(), optionList, this);
        rvOptions.setAdapter(adapterOption);
        // Reapplies whatever the user has typed, so a refresh that lands mid-search keeps the
        // filter.
        adapterOption.filter(etSearch.getText().toString());
    }

    /**
     * Returns a raw List because the item type differs per option type; for example, areas come
     * back as Area objects and statuses as Strings.
     */
    private List getLocalList() {
        switch (optionType) {
            case CommonConstants.OPTION_TYPE_PROJECT:
                return dbTransaction.getAll(Project.class);
            case CommonConstants.OPTION_TYPE_AREA:
                // Only areas whose "projectId" equals parentId; decks, disciplines and people
                // below use the same filter.
                return dbTransaction.getAreaListSorted(Area.class, "projectId", parentId);
            case CommonConstants.OPTION_TYPE_DISCIPLINE:
                return dbTransaction.getDisciplineListSorted(Discipline.class, "projectId", parentId);
            case CommonConstants.OPTION_TYPE_DECK:
                return dbTransaction.getDeckListSorted(Deck.class, "projectId", parentId);
            case CommonConstants.OPTION_TYPE_STATUS:
                // Statuses come from a string array resource; the fixed-size list Arrays.asList
                // returns is copied by addAll, so filtering never touches it.
                return Arrays.asList(getResources().getStringArray(R.array.status));
            case CommonConstants.OPTION_TYPE_PEOPLE:
                return dbTransaction.getDynamicRealmListObject(People.class, "projectId", parentId);
            case CommonConstants.OPTION_TYPE_ACCIDENT_TYPES:
                return dbTransaction.getAll(AccidentType.class);
            case CommonConstants.OPTION_TYPE_SUPPLIERS:
                return dbTransaction.getAll(Supplier.class);
            default:
                return new ArrayList();
        }
    }

    /**
     * The "All" entry is built here and never stored. Its id "-1000" (or the text "All" for a
     * status) is what the list screens test for to clear their filter. Projects and people get
     * none, since no screen handles it.
     */
    private void addAllSelection() {
        // For a status the entry is the plain label string, matching the String items of that
        // list. Example: for areas with the entry enabled, the list becomes an Area with id
        // "-1000" and the label as name, followed by the stored areas.
        String all = getString(R.string.filter_all);
        switch (optionType) {
            case CommonConstants.OPTION_TYPE_AREA:
                Area area = new Area();
                area.setId("-1000");
                area.setAreaName(all);
                optionList.add(area);
                break;
            case CommonConstants.OPTION_TYPE_DISCIPLINE:
                Discipline discipline = new Discipline();
                discipline.setDisciplineId("-1000");
                discipline.setDiscipline(all);
                optionList.add(discipline);
                break;
            case CommonConstants.OPTION_TYPE_DECK:
                Deck deck = new Deck();
                deck.setId("-1000");
                deck.setDeckName(all);
                optionList.add(deck);
                break;
            case CommonConstants.OPTION_TYPE_STATUS:
                optionList.add(all);
                break;
            case CommonConstants.OPTION_TYPE_ACCIDENT_TYPES:
                AccidentType accidentType = new AccidentType();
                accidentType.setId("-1000");
                accidentType.setAccidentType(all);
                optionList.add(accidentType);
                break;
            case CommonConstants.OPTION_TYPE_SUPPLIERS:
                Supplier supplier = new Supplier();
                supplier.setId("-1000");
                supplier.setCompany(all);
                optionList.add(supplier);
                break;
            default:
                break;
        }
    }

    /**
     * Downloads the list for the option type. Statuses come from the resources, so nothing is
     * requested for them.
     */
    private void requestOptions() {
        // Each case either assigns request or returns, so request is always set when it reaches
        // setTag.
        Request request;
        switch (optionType) {
            case CommonConstants.OPTION_TYPE_PROJECT:
                // Each download shows the overlay with its own message first; onSuccess or
                // onFailed hides it.
                showLoader(true, CommonConstants.LOADER_DOWNLOADING_PROJECT);
                // The code set here on the shared handler has to match the code passed to the
                // request on the next line.
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_PROJECT_LIST);
                request = CommonAPI.getProjectList(APIRequestCode.CODE_GET_PROJECT_LIST, this, errorResponseHandler);
                requestTag = "get-project-list";
                break;
            case CommonConstants.OPTION_TYPE_AREA:
                showLoader(true, CommonConstants.LOADER_DOWNLOADING_AREAS);
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_AREAS);
                request = CommonAPI.getAreaVenues(APIRequestCode.CODE_GET_AREAS, parentId, this, errorResponseHandler);
                requestTag = "get-venues";
                break;
            case CommonConstants.OPTION_TYPE_DISCIPLINE:
                showLoader(true, CommonConstants.LOADER_DOWNLOADING_DISCIPLINES);
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ALL_DISCIPLINES);
                request = CommonAPI.getAllDisciplines(APIRequestCode.CODE_GET_ALL_DISCIPLINES, this, errorResponseHandler);
                requestTag = "get-disciplines";
                break;
            case CommonConstants.OPTION_TYPE_DECK:
                showLoader(true, "Downloading Decks ...");
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_DECKS);
                request = CommonAPI.getDecks(APIRequestCode.CODE_GET_DECKS, parentId, this, errorResponseHandler);
                // This tag is the same as the area download's, so cancelAll in onDestroy drops
                // requests under both kinds.
                requestTag = "get-venues";
                break;
            case CommonConstants.OPTION_TYPE_PEOPLE:
                showLoader(true, CommonConstants.LOADER_DOWNLOADING_OWNER_LIST);
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_USERS);
                // The download sends no project id; the list shown is still filtered by parentId
                // when read from storage.
                request = UserAPI.getUsers(APIRequestCode.CODE_GET_USERS, this, errorResponseHandler);
                requestTag = "get-users";
                break;
            case CommonConstants.OPTION_TYPE_ACCIDENT_TYPES:
                showLoader(true, CommonConstants.LOADER_DOWNLOADING_ACCIDENT_TYPES);
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ACCIDENT_TYPES);
                request = CommonAPI.getAccidentTypes(APIRequestCode.CODE_GET_ACCIDENT_TYPES, this, errorResponseHandler);
                requestTag = "get-accident_types";
                break;
            case CommonConstants.OPTION_TYPE_SUPPLIERS:
                showLoader(true, CommonConstants.LOADER_DOWNLOADING_SUPPLIERS);
                errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ALL_SUPPLIERS);
                request = CommonAPI.getAllSuppliers(APIRequestCode.CODE_GET_ALL_SUPPLIERS, this, errorResponseHandler);
                requestTag = "get-suppliers";
                break;
            default:
                // Statuses and unknown types return before setTag, leaving requestTag null and the
                // overlay hidden.
                return;
        }
        // The tag is what onDestroy uses to cancel this download.
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    private void showLoader(boolean isShow, String message) {
        // The message is set even when hiding, so callers pass an empty one.
        rlLoader.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tvLoader.setText(message);
    }

    @Override
    public void onRecyclerItemClick(int position, Object data) {
        ((RecyclerViewClickListener<Object>) getActivity()).onRecyclerItemClick(position, data);
        // Runs after the host has the item, so the selection is delivered before the dialog goes.
        hideParent();
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        // The base class sees every response first; only the download codes below change the list
        // here.
        super.onSuccess(requestCode, response);
        switch (requestCode) {
            case APIRequestCode.CODE_GET_PROJECT_LIST:
            case APIRequestCode.CODE_GET_USERS:
            case APIRequestCode.CODE_GET_AREAS:
            case APIRequestCode.CODE_GET_DECKS:
            case APIRequestCode.CODE_GET_ALL_DISCIPLINES:
            case APIRequestCode.CODE_GET_ALL_SUPPLIERS:
            case APIRequestCode.CODE_GET_ACCIDENT_TYPES:
                // The response is stored before the reload, so loadLocalList reads the new rows
                // back with the project filter, the "All" entry and the search text applied.
                dbTransaction.add((List) response);
                loadLocalList();
                showLoader(false, "");
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String message) {
        // Offline the stored list, already shown, stays as it is.
        if (!message.equalsIgnoreCase("Problem Connecting to Server")) {
            // Any other message is left to the base class to report; in every case the overlay is
            // hidden below.
            super.onFailed(requestCode, message);
        }
        showLoader(false, "");
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    @Override
    protected void handleRefreshToken() {
        // After a token refresh the interrupted download is sent again; requestOptions depends
        // only on optionType and parentId, so it rebuilds the same request.
        switch (getCurrentRequest()) {
            case APIRequestCode.CODE_GET_PROJECT_LIST:
            case APIRequestCode.CODE_GET_USERS:
            case APIRequestCode.CODE_GET_AREAS:
            case APIRequestCode.CODE_GET_DECKS:
            case APIRequestCode.CODE_GET_ALL_DISCIPLINES:
            case APIRequestCode.CODE_GET_ALL_SUPPLIERS:
            case APIRequestCode.CODE_GET_ACCIDENT_TYPES:
                requestOptions();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a download still in flight, so no answer reaches the closed picker.
        if (requestTag != null) {
            requestQueue.cancelAll(requestTag);
        }
    }
}
