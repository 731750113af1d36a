package com.selvatro.safetyfirst_android.controllers.accidents.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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
import com.selvatro.safetyfirst_android.api.AccidentAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.DatePickerFragment;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentOptionSelection;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.DateHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.AccidentType;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.models.Supplier;

import java.util.Map;

/**
 * Form to add or edit an accident of the project chosen on the dashboard. A new accident is sent
 * with 507 and an edit with 508. Without a connection the accident is stored unsynced, a new one
 * under a temporary dash id, and the sync sends it later.
 */
public class ActivityAccidentItem extends BaseActivity implements RecyclerViewClickListener<Object> {

    private AccidentItem selectedAccident;
    private SafetyItemData itemData;
    private SyncDBTransaction dbTransaction;
    private ApplicationClass applicationClass;
    private RequestQueue requestQueue;
    private ErrorResponseHandler errorResponseHandler;

    private RelativeLayout rlLoader;
    private TextView tvLoader;
    private Button btnSaveAction;
    private TextView tvProject, btnSelectAccidentType, btnSelectContractor, btnSelectDateOfAccident;
    private EditText etAccidentDescription;

    private Project selectedProject;
    private AccidentType selectedAccidentType;
    private Supplier selectedContractor;
    private String selectedDateOfAccident;

    private boolean isAddRemark;
    private String newRemarkId;

    @Override
    protected void initData(Intent intent) {
        applicationClass = ApplicationClass.getInstance();
        dbTransaction = new SyncDBTransaction(getApplicationContext());
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler = new ErrorResponseHandler(this);

        getBundleData(intent);
    }

    /**
     * The project is always the one chosen on the dashboard. For an edit the accident is looked up
     * by "remark-id", and selectedAccident stays null if no row matches, leaving the form blank.
     */
    private void getBundleData(Intent intent) {
        if (intent != null) {
            isAddRemark = intent.getBooleanExtra("is-add-remark", false);
            selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());
            if (!isAddRemark) {
                newRemarkId = intent.getStringExtra("remark-id");
                selectedAccident = (AccidentItem) dbTransaction.getDynamicRealmObject(AccidentItem.class, "id", newRemarkId);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accident_item;
    }

    @Override
    protected void initViews() {
        rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);
        tvLoader = (TextView) findViewById(R.id.tvLoader);
        btnSaveAction = (Button) findViewById(R.id.btnSaveAction);

        tvProject = (TextView) findViewById(R.id.tvProject);
        btnSelectAccidentType = (TextView) findViewById(R.id.btnAccidentType);
        btnSelectContractor = (TextView) findViewById(R.id.btnContractor);
        btnSelectDateOfAccident = (TextView) findViewById(R.id.btnDateOfAccident);
        etAccidentDescription = (EditText) findViewById(R.id.etAccidentDescription);

        initListeners();
        setActionBar();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoader(false, "");

        // The tag must match the one set in saveRemark.
        requestQueue.cancelAll("REQUEST-DETAILS");
    }

    private void setViews() {
        if (!isAddRemark) {
            if (selectedAccident != null) {
                // The accident keeps its type and contractor by name, so the picker rows are
                // looked up by name. If a lookup finds nothing, the selection stays null and
                // isFieldsValid blocks saving until the user picks again.
                selectedAccidentType = (AccidentType) dbTransaction.getDynamicRealmObject(AccidentType.class, "accidentType", selectedAccident.getAccidentType());
                if (selectedAccidentType != null) {
                    btnSelectAccidentType.setText(selectedAccidentType.getAccidentType());
                }

                selectedContractor = (Supplier) dbTransaction.getDynamicRealmObject(Supplier.class, "company", selectedAccident.getContractor());
                if (selectedContractor != null) {
                    btnSelectContractor.setText(selectedContractor.getCompany());
                }

                selectedDateOfAccident = selectedAccident.getDateOfAccident();
                btnSelectDateOfAccident.setText(selectedDateOfAccident);

                etAccidentDescription.setText(selectedAccident.getAccidentDescription());
            }
        } else {
            selectedDateOfAccident = DateHelper.getCurrentFormattedDate();
            btnSelectDateOfAccident.setText(selectedDateOfAccident);
        }

        if (selectedProject != null) {
            tvProject.setText(selectedProject.getProjectName());
        }
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(getString(isAddRemark ? R.string.dashboard_add_new_action : R.string.dashboard_edit_action));
    }

    private void initListeners() {
        btnSaveAction.setOnClickListener(this);
        btnSelectAccidentType.setOnClickListener(this);
        btnSelectContractor.setOnClickListener(this);
        btnSelectDateOfAccident.setOnClickListener(this);
    }

    private void showLoader(boolean isShow, String message) {
        rlLoader.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tvLoader.setText(message);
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

    /**
     * Receives the item picked in DialogFragmentOptionSelection.
     */
    @Override
    public void onRecyclerItemClick(int position, Object data) {
        if (data instanceof AccidentType) {
            selectedAccidentType = (AccidentType) data;
            btnSelectAccidentType.setText(selectedAccidentType.getAccidentType());
        } else if (data instanceof Supplier) {
            selectedContractor = (Supplier) data;
            btnSelectContractor.setText(selectedContractor.getCompany());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnAccidentType: {
                Bundle bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_ACCIDENT_TYPES);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_DETAILS);
                bundle.putBoolean("is-full-screen", false);
                showOption(bundle);
            }
            break;

            case R.id.btnContractor: {
                Bundle bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_SUPPLIERS);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_DETAILS);
                bundle.putBoolean("is-full-screen", false);
                showOption(bundle);
            }
            break;

            case R.id.btnDateOfAccident:
                showDatePicker();
                break;

            case R.id.btnSaveAction:
                if (isFieldsValid()) {
                    saveRemark(getActionData());
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    private void showOption(Bundle bundle) {
        DialogFragmentOptionSelection dialogFragmentOptionSelection = DialogFragmentOptionSelection.createInstance(bundle);
        dialogFragmentOptionSelection.show(getSupportFragmentManager(), "create dialog");
    }

    /**
     * Called by DatePickerFragment for activity-type 1013, with the date as "yyyy-MM-dd".
     */
    public void onDateOfAccidentSelected(String selectedDateOfAccident) {
        this.selectedDateOfAccident = selectedDateOfAccident;
        btnSelectDateOfAccident.setText(this.selectedDateOfAccident);
    }

    /**
     * The current date of accident is passed in so the picker opens on it.
     */
    public void showDatePicker() {
        DialogFragment dialogFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putString("selected-date", selectedDateOfAccident);
        bundle.putInt("activity-type", CommonConstants.ACTIVITY_ACCIDENT_DETAILS);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "timePicker");
    }

    private boolean isFieldsValid() {
        return !(etAccidentDescription.getText().toString().equals("") ||
                selectedProject == null ||
                selectedAccidentType == null ||
                selectedContractor == null ||
                selectedDateOfAccident == null);
    }

    /**
     * Rebuilds itemData from the current form on every call, which includes the retry after a
     * token refresh. Callers must pass isFieldsValid first.
     */
    private SafetyItemData getActionData() {
        itemData = new SafetyItemData();
        itemData.setProjectId(selectedProject.getProjectId());
        itemData.setAccident(etAccidentDescription.getText().toString());
        itemData.setAccidentTypeId(selectedAccidentType.getId());
        itemData.setAccidentType(selectedAccidentType.getAccidentType());
        itemData.setContractorId(selectedContractor.getId());
        itemData.setContractor(selectedContractor.getCompany());
        itemData.setDateOfAccident(selectedDateOfAccident);

        // An existing accident keeps its id, so the save is an update.
        if (selectedAccident != null) {
            newRemarkId = selectedAccident.getId();
            itemData.setId(selectedAccident.getId());
        } else {
            // new accidents get a temporary id made of the dash prefix and the current time
            newRemarkId = String.format("%s%s", getString(R.string.dash), DateHelper.getMillisDate());
            itemData.setId(newRemarkId);
        }

        return itemData;
    }

    @Override
    protected void handleNotification(String message) {
        Snackbar snackbar = Snackbar.make(rlLoader, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }

    @Override
    protected void handleRefreshToken() {
        switch (getCurrentRequest()) {
            case APIRequestCode.CODE_SAVE_ACCIDENT:
            case APIRequestCode.CODE_UPDATE_ACCIDENT:
                saveRemark(getActionData());
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);

        switch (requestCode) {
            case APIRequestCode.CODE_SAVE_ACCIDENT:
                showMessage(getString(R.string.successfully_saved));
                // The data is the saved accident or its bare id; a number parsed by Gson such
                // as 42.0 becomes "42". newRemarkId must hold the server id before
                // handleRemarkOffline copies it into the accident's id.
                Object id = response instanceof Map ? ((Map) response).get("id") : response;
                newRemarkId = String.valueOf(id).replace(".0", "");
                handleRemarkOffline(true);
                showLoader(false, "");
                break;

            case APIRequestCode.CODE_UPDATE_ACCIDENT:
                showMessage(getString(R.string.successfully_saved));
                handleRemarkOffline(true);
                showLoader(false, "");
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String message) {
        boolean isOffline = message.equalsIgnoreCase("Problem Connecting to Server");
        if (!isOffline) {
            super.onFailed(requestCode, message);
            showLoader(false, "");
        }

        switch (requestCode) {
            case APIRequestCode.CODE_SAVE_ACCIDENT:
            case APIRequestCode.CODE_UPDATE_ACCIDENT:
                if (isOffline) {
                    handleRemarkOffline(false);
                    showMessage("Saved Offline");
                } else {
                    handleNotification(message);
                }
                showLoader(false, "");
                break;

            default:
                break;
        }
    }

    private void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An id holding the dash string was never on the server, so it goes out as a new accident
     * (507); any other id is an update (508). Both use the tag "REQUEST-DETAILS".
     */
    private void saveRemark(SafetyItemData data) {
        showLoader(true, CommonConstants.LOADER_UPLOADING_ACCIDENT_ITEM);
        Request request;
        if (data.getId().contains(getString(R.string.dash))) {
            errorResponseHandler.setRequestCode(APIRequestCode.CODE_SAVE_ACCIDENT);
            request = AccidentAPI.saveAccidentItem(APIRequestCode.CODE_SAVE_ACCIDENT, data, this, errorResponseHandler);
        } else {
            errorResponseHandler.setRequestCode(APIRequestCode.CODE_UPDATE_ACCIDENT);
            request = AccidentAPI.updateAccidentItem(APIRequestCode.CODE_UPDATE_ACCIDENT, data, this, errorResponseHandler);
        }
        request.setTag("REQUEST-DETAILS");
        requestQueue.add(request);
    }

    /**
     * Writes the saved form into the local store and reloads selectedAccident from it. isSync
     * marks whether the server accepted the accident. A stored accident under a temporary dash id
     * is re-keyed to the server id once synced.
     */
    private void handleRemarkOffline(boolean isSync) {
        itemData.setSync(isSync);
        boolean isTemporaryId = itemData.getId().contains(getString(R.string.dash));

        if (selectedAccident != null) {
            dbTransaction.updateAccidentItemOffline(AccidentItem.class, itemData);

            if (isTemporaryId && isSync) {
                // The copy must be taken before the row under the temporary id is deleted.
                AccidentItem accidentItem = (AccidentItem) dbTransaction.getObjectCopy(AccidentItem.class, "id", itemData.getId());
                dbTransaction.deleteRealmObject(AccidentItem.class, itemData.getId(), "id");
                itemData.setId(newRemarkId);
                accidentItem.setId(itemData.getId());
                dbTransaction.add(accidentItem);
            }
        } else {
            // newRemarkId holds the server id only after a successful 507. Unsynced, the
            // temporary id from getActionData is kept.
            if (isSync) {
                itemData.setId(newRemarkId);
            }

            AccidentItem accidentItem = new AccidentItem();
            accidentItem.setId(itemData.getId());
            accidentItem.setProjectId(itemData.getProjectId());
            accidentItem.setAccidentDescription(itemData.getAccident());
            accidentItem.setAccidentTypeId(itemData.getAccidentTypeId());
            accidentItem.setAccidentType(itemData.getAccidentType());
            accidentItem.setContractorId(itemData.getContractorId());
            accidentItem.setContractor(itemData.getContractor());
            accidentItem.setDateOfAccident(itemData.getDateOfAccident());
            // The created date is the device's current date at save time; the lists sort by it.
            accidentItem.setCreatedDate(DateHelper.getCurrentFormattedDate());
            accidentItem.setSync(itemData.isSync());

            dbTransaction.add(accidentItem);
        }

        // Reads back by the final id so the next save targets the stored row.
        selectedAccident = (AccidentItem) dbTransaction.getDynamicRealmObject(AccidentItem.class, "id", itemData.getId());
    }

}
