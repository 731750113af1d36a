/*
 * Shows a form for creating or editing a hot work permit, saves it through a Volley request under
 * code 501, and mirrors the result into the local Realm store. initData resolves the current
 * project and, when editing, the stored HotWork. setViews then fills the form from that record, or
 * in add mode from defaults: the current project, a General deck and area with id -99, and today's
 * date. Picker buttons open DialogFragmentOptionSelection or DatePickerFragment, and choices come
 * back through onRecyclerItemClick or onPermitDateSelected into the selected* fields. On save,
 * getActionData builds itemData, and onSuccess or an offline onFailed passes it to
 * handleRemarkOffline, which writes the local copy and reloads selectedHotWork.
 */
package com.selvatro.safetyfirst_android.controllers.hotwork.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.HotWorkAPI;
import com.selvatro.safetyfirst_android.bases.BaseActivity;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.hotwork.list.ActivityHotWorkList;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.DatePickerFragment;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList.DialogFragmentOptionSelection;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.DateHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.HotWork;
import com.selvatro.safetyfirst_android.models.HotWorkItemData;
import com.selvatro.safetyfirst_android.models.People;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.Supplier;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActivityHotWorkDetails extends BaseActivity implements RecyclerViewClickListener<Object> {

    /**
     * The stored record being edited, which is null while an unsaved new permit is shown;
     * getActionData reuses its id when it is set and otherwise makes a temporary one.
     */
    private HotWork selectedHotWork;
    /**
     * Payload built by the last getActionData call; handleRemarkOffline reads it after the
     * response arrives, so a save must always build it first.
     */
    private HotWorkItemData itemData;
    private SyncDBTransaction dbTransaction;

    private Button btnSaveAction, btnReviewList, btnAddNew;
    private RelativeLayout rlLoader;
    private LinearLayout llOptionsContainer;
    private TextView tvLoader;

    private ApplicationClass applicationClass;

    private TextView btnSelectContractor, btnSelectOfficer,
            btnSelectPermitDate, btnSelectProject, btnSelectArea, btnSelectDeck;

    private People selectedOfficer;
    private Supplier selectedContractor;
    private Project selectedProject;
    private Deck selectedDeck;
    private Area selectedArea;

    private PopupWindow popupWindow;
    /**
     * True while the form stands for a permit with no server id yet; handleRemarkOffline
     * recomputes it from the id, and onSuccess clears it.
     */
    private boolean isAddRemark;
    private String selectedPermitDate;


    private EditText etFirezone, etDescriptionOfWork, etWorkInstruction, etComments;


    private RequestQueue requestQueue;

    /**
     * Holds the id of the permit being saved: the existing id, a new temporary one, or after
     * onSuccess the id the server returned, which handleRemarkOffline then swaps in.
     */
    private String newRemarkId;
    private Uri outputFileUri;

    private ErrorResponseHandler errorResponseHandler;

    private ScrollView svForms;


    @Override
    protected void initData(Intent intent) {
        applicationClass = ApplicationClass.getInstance();
        dbTransaction = new SyncDBTransaction(getApplicationContext());
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler = new ErrorResponseHandler(this);

        // Runs after the shared helpers exist, because getBundleData queries dbTransaction and
        // applicationClass.
        getBundleData(intent);
    }

    private void getBundleData(Intent intent) {
        if (intent != null) {
            isAddRemark = intent.getBooleanExtra("is-add-remark", false);
            // Defaults to the app's current project; when editing, setViews replaces it with the
            // record's own project.
            selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());
            if (!isAddRemark) {
                newRemarkId = intent.getStringExtra("remark-id");
                // Stays null if no stored HotWork has that id, and setViews then leaves every
                // field blank.
                selectedHotWork = (HotWork) dbTransaction.getDynamicRealmObject(HotWork.class, "id", newRemarkId);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hotwork_details;
    }

    @Override
    protected void initViews() {
        rlLoader = (RelativeLayout) findViewById(R.id.rlLoader);
        llOptionsContainer = (LinearLayout) findViewById(R.id.llOptionsContainer);
        tvLoader = (TextView) findViewById(R.id.tvLoader);

        btnSaveAction = (Button) findViewById(R.id.btnSaveAction);
        btnReviewList = (Button) findViewById(R.id.btnReviewList);
        btnAddNew = (Button) findViewById(R.id.btnAddNew);

        btnSelectProject = (TextView) findViewById(R.id.btnProject);
        btnSelectPermitDate = (TextView) findViewById(R.id.btnPermitDate);
        btnSelectContractor = (TextView) findViewById(R.id.btnContractor);
        btnSelectOfficer = (TextView) findViewById(R.id.btnSafetyOfficer);
        btnSelectDeck = (TextView) findViewById(R.id.btnDeck);
        btnSelectArea = (TextView) findViewById(R.id.btnArea);

        etFirezone = (EditText) findViewById(R.id.etFirezone);
        etDescriptionOfWork = (EditText) findViewById(R.id.etDescriptionOfWork);
        etWorkInstruction = (EditText) findViewById(R.id.etWorkInstructions);
        etComments = (EditText) findViewById(R.id.etComment);

        svForms = (ScrollView) findViewById(R.id.svForms);

        // Listeners are attached only after every view is found, since initListeners dereferences
        // each button.
        initListeners();
        setActionBar();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
            if (outputFileUri != null) {
                Log.i("outputFileUri", outputFileUri.getPath() + "test instance");
            }
        }

        // setViews reads the fields set by initData and the views found in initViews, so both must
        // have run by the time super.onCreate returns.
        setViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps outputFileUri across activity recreation; onCreate reads it back under the same
        // key.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void handleCommonAPI(int requestCode) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoader(false, "");

        // Cancels saves still queued under the tag set in saveRemark, so Volley does not deliver
        // their callbacks to a destroyed activity.
        requestQueue.cancelAll("REQUEST-DETAILS");
    }

    /**
     * Edit mode copies the stored record into the pickers and text fields, looking each related
     * object up by its id and skipping empty ids. Add mode shows the project from initData, the
     * General deck and area, and today's date.
     */
    private void setViews() {
        if (!isAddRemark) {
            if (selectedHotWork != null) {
                if (!isMyAction()) {
                    setViewEnable(false);
                }

                // The record's own project overrides the default from getBundleData; if the lookup
                // fails, selectedProject becomes null and the project-dependent pickers ask for a
                // project first.
                selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", selectedHotWork.getProjectId());

                if (selectedProject != null) {
                    btnSelectProject.setText(selectedProject.getProjectName());
                }

                if (!selectedHotWork.getContractorId().equals("")) {
                    selectedContractor = (Supplier) dbTransaction.getDynamicRealmObject(Supplier.class, "id", selectedHotWork.getContractorId());
                    if (selectedContractor != null) {
                        btnSelectContractor.setText(selectedContractor.getCompany());
                    }
                }

                if (!selectedHotWork.getSafetyOfficerId().equals("")) {
                    selectedOfficer = (People) dbTransaction.getDynamicRealmObject(People.class, "userId", selectedHotWork.getSafetyOfficerId());
                    if (selectedOfficer != null) {
                        btnSelectOfficer.setText(selectedOfficer.getEmpName());
                    }
                }

                // The in-memory General deck and area (id -99) are not stored, so they are built
                // again.
                if (selectedHotWork.getDeckId().equals(String.valueOf(-99))) {
                    setGeneralDeck();
                } else if (!selectedHotWork.getDeckId().equals("")) {
                    selectedDeck = (Deck) dbTransaction.getDynamicRealmObject(Deck.class, "id", selectedHotWork.getDeckId());
                    if (selectedDeck != null) {
                        btnSelectDeck.setText(selectedDeck.getDeckName());
                    }
                }

                if (selectedHotWork.getAreaId().equals(String.valueOf(-99))) {
                    setGeneralArea();
                } else if (!selectedHotWork.getAreaId().equals("")) {
                    selectedArea = (Area) dbTransaction.getDynamicRealmObject(Area.class, "id", selectedHotWork.getAreaId());
                    if (selectedArea != null) {
                        btnSelectArea.setText(selectedArea.getAreaName());
                    }
                }

                // The date string is shown as stored, with no reformatting.
                selectedPermitDate = selectedHotWork.getPermitDate();
                btnSelectPermitDate.setText(selectedPermitDate);


                etFirezone.setText(selectedHotWork.getFirezone());
                etWorkInstruction.setText(selectedHotWork.getWorkInstructions());
                etDescriptionOfWork.setText(selectedHotWork.getDescriptionOfWork());
                etComments.setText(selectedHotWork.getComments());
            }
        } else {
            if (selectedProject != null) {
                btnSelectProject.setText(selectedProject.getProjectName());
            }

            setGeneralArea();
            setGeneralDeck();

            selectedPermitDate = DateHelper.getCurrentFormattedDate();
            btnSelectPermitDate.setText(selectedPermitDate);

        }
    }

    /**
     * Locks or unlocks the pickers and the save button together; the text fields keep their state.
     */
    private void setViewEnable(boolean isEnable) {
        btnSelectProject.setEnabled(isEnable);
        btnSelectPermitDate.setEnabled(isEnable);
        btnSelectOfficer.setEnabled(isEnable);
        btnSelectContractor.setEnabled(isEnable);
        btnSelectDeck.setEnabled(isEnable);
        btnSelectArea.setEnabled(isEnable);
        btnSelectPermitDate.setEnabled(isEnable);
        btnSaveAction.setEnabled(isEnable);
    }

    /**
     * Builds an unsaved Deck with id -99 named General; isFieldsValid accepts it as a deck, and
     * getActionData sends -99 as the deck id.
     */
    private void setGeneralDeck() {
        Deck deck = new Deck();
        deck.setId(String.valueOf(-99));
        deck.setDeckName("General");
        selectedDeck = deck;

        btnSelectDeck.setText(selectedDeck.getDeckName());
    }

    /**
     * Same as setGeneralDeck for the area: id -99, named General.
     */
    private void setGeneralArea() {
        Area area = new Area();
        area.setId(String.valueOf(-99));
        area.setAreaName("General");
        selectedArea = area;

        btnSelectArea.setText(selectedArea.getAreaName());
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The title depends on isAddRemark, so initData must set it before initViews runs.
        actionBar.setTitle(getString(isAddRemark ? R.string.dashboard_add_new_action : R.string.dashboard_edit_action));
    }

    private void initListeners() {
        btnAddNew.setOnClickListener(this);
        btnReviewList.setOnClickListener(this);
        btnSaveAction.setOnClickListener(this);
        btnSelectProject.setOnClickListener(this);
        btnSelectPermitDate.setOnClickListener(this);
        btnSelectContractor.setOnClickListener(this);
        btnSelectOfficer.setOnClickListener(this);
        btnSelectDeck.setOnClickListener(this);
        btnSelectArea.setOnClickListener(this);

    }

    /**
     * The message is set even when hiding, so callers pass an empty string to clear it.
     */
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
     * Dispatches an option picked in the selection dialog by its runtime type; the matching
     * handler stores it and shows its name, and any other type only dismisses the popup.
     */
    @Override
    public void onRecyclerItemClick(int position, Object data) {
        if (data instanceof People) {
            handleSelectedSafetyOfficer((People) data);
        } else if (data instanceof Supplier) {
            handleSelectedContractor((Supplier) data);
        } else if (data instanceof Project) {
            handleSelectedProject((Project) data);
        } else if (data instanceof Deck) {
            handleSelectedDeck((Deck) data);
        } else if (data instanceof Area) {
            handleSelectedArea((Area) data);
        } else {
            dismissPopUp();
        }
    }

    /**
     * Picking a new project leaves the deck, area and officer chosen under the old project
     * unchanged.
     */
    private void handleSelectedProject(Project selectedProject) {
        this.selectedProject = selectedProject;
        btnSelectProject.setText(this.selectedProject.getProjectName());
        dismissPopUp();
    }

    private void handleSelectedArea(Area selectedArea) {
        this.selectedArea = selectedArea;
        btnSelectArea.setText(this.selectedArea.getAreaName());
        dismissPopUp();
    }

    private void handleSelectedDeck(Deck selectedDeck) {
        this.selectedDeck = selectedDeck;
        btnSelectDeck.setText(this.selectedDeck.getDeckName());
        dismissPopUp();
    }

    private void handleSelectedContractor(Supplier selectedContractor) {
        this.selectedContractor = selectedContractor;
        btnSelectContractor.setText(this.selectedContractor.getCompany());
        dismissPopUp();
    }

    private void handleSelectedSafetyOfficer(People selectedOfficer) {
        this.selectedOfficer = selectedOfficer;
        btnSelectOfficer.setText(this.selectedOfficer.getEmpName());
        dismissPopUp();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Switches to add mode and clears the text fields, but the chosen project, deck, area,
            // contractor, officer and date stay, so they carry into the new permit.
            case R.id.btnAddNew:
                setViewEnable(true);
                toggleButtonSavedRemark(true);
                selectedHotWork = null;
                isAddRemark = true;

                etComments.setText("");
                etFirezone.setText("");
                etWorkInstruction.setText("");
                etDescriptionOfWork.setText("");

                break;

            case R.id.btnArea:
                // Area options need a project because its id is sent as parent-id; without one,
                // only a Snackbar notice is shown.
                if (selectedProject != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("option_type", CommonConstants.OPTION_TYPE_AREA);
                    bundle.putBoolean("is-full-screen", false);
                    bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORK_DETAILS);
                    bundle.putString("parent-id", selectedProject.getProjectId());
                    showOption(bundle);
                } else {
                    handleNotification("Please select Project");
                }
                break;

            // Contractor and project options are opened without a parent-id, so no project is
            // needed first.
            case R.id.btnContractor: {
                Bundle bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_SUPPLIERS);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORK_DETAILS);
                bundle.putBoolean("is-full-screen", false);
                showOption(bundle);
            }
            break;

            case R.id.btnDeck:
                if (selectedProject != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("option_type", CommonConstants.OPTION_TYPE_DECK);
                    bundle.putBoolean("is-full-screen", false);
                    bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORK_DETAILS);
                    bundle.putString("parent-id", selectedProject.getProjectId());
                    showOption(bundle);
                } else {
                    handleNotification("Please select Project");
                }
                break;

            case R.id.btnPermitDate:
                showDatePicker();
                break;

            case R.id.btnProject: {
                Bundle bundle = new Bundle();
                bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PROJECT);
                bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORK_DETAILS);
                bundle.putBoolean("is-full-screen", false);
                showOption(bundle);
            }
            break;

            case R.id.btnReviewList:
                goToListView();
                break;

            case R.id.btnSafetyOfficer:
                // Same project check as for deck and area, but the notice here is a Toast.
                if (selectedProject != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("option_type", CommonConstants.OPTION_TYPE_PEOPLE);
                    bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORK_DETAILS);
                    bundle.putBoolean("is-full-screen", false);
                    bundle.putString("parent-id", selectedProject.getProjectId());
                    showOption(bundle);
                } else {
                    Toast.makeText(getApplicationContext(), "Please select Project", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnSaveAction:
                if (isFieldsValid()) {
                    // In add mode the last saved record is dropped so getActionData makes a fresh
                    // temporary id instead of overwriting it.
                    if (isAddRemark) {
                        selectedHotWork = null;
                    }
                    saveRemark(getActionData());
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                }

                break;


            default:
                break;

        }
    }

    /**
     * The dialog returns its choice through onRecyclerItemClick on this activity.
     */
    private void showOption(Bundle bundle) {
        DialogFragmentOptionSelection dialogFragmentOptionSelection = DialogFragmentOptionSelection.createInstance(bundle);
        dialogFragmentOptionSelection.show(getSupportFragmentManager(), "create dialog");
    }

    private void goToListView() {
        Intent intent = new Intent(getApplicationContext(), ActivityHotWorkList.class);
        // Opens the permit list with is-add-remark set to true.
        intent.putExtra("is-add-remark", true);
        startActivity(intent);

    }

    /**
     * Receives the date chosen in the picker; keeping the field and the label in step matters
     * because showDatePicker sends the field back as selected-date to open on it.
     */
    public void onPermitDateSelected(String selectedPermitDate) {
        this.selectedPermitDate = selectedPermitDate;
        btnSelectPermitDate.setText(this.selectedPermitDate);
    }

    private void dismissPopUp() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showDatePicker() {
        DialogFragment dialogFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putString("selected-date", selectedPermitDate);
        bundle.putInt("activity-type", CommonConstants.ACTIVITY_HOT_WORK_DETAILS);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Only Firezone is required among the text fields; description, instructions and comments may
     * be empty. In add mode the deck and area always pass, because setViews fills them with the
     * General defaults.
     */
    private boolean isFieldsValid() {
        return !((etFirezone.getText().toString().equals("")) ||
                selectedProject == null ||
                selectedDeck == null ||
                selectedArea == null ||
                selectedContractor == null ||
                selectedOfficer == null ||
                selectedPermitDate == null);

    }

    /**
     * Copies every selection and text field into a new HotWorkItemData and picks its id. When
     * selectedHotWork is set, its id is reused, whether it is a server id or a temporary one.
     * Otherwise a temporary id is made, such as the dash string followed by 1500000000000, which
     * handleRemarkOffline later recognises by the dash. It requires isFieldsValid to have passed,
     * since it dereferences every selected object.
     */
    private HotWorkItemData getActionData() {

        itemData = new HotWorkItemData();
        itemData.setProjectId(selectedProject.getProjectId());
        itemData.setProjectName(selectedProject.getProjectName());
        itemData.setPermitDate(selectedPermitDate);
        itemData.setContractorId(selectedContractor.getId());
        itemData.setContractorName(selectedContractor.getCompany());
        itemData.setSafetyOfficerId(selectedOfficer.getUserId());
        itemData.setSafetyOfficerName(selectedOfficer.getEmpName());
        itemData.setAreaId(selectedArea.getId());
        itemData.setAreaName(selectedArea.getAreaName());
        itemData.setDeckId(selectedDeck.getId());
        itemData.setDeckName(selectedDeck.getDeckName());
        itemData.setFirezone(etFirezone.getText().toString());
        itemData.setDescription(etDescriptionOfWork.getText().toString());
        itemData.setWorkInstruction(etWorkInstruction.getText().toString());
        itemData.setComments(etComments.getText().toString());

        if (selectedHotWork != null) {
            newRemarkId = selectedHotWork.getId();
            itemData.setId(selectedHotWork.getId());
        } else {
            // new records get a temporary id made of the dash prefix and the current time
            newRemarkId = String.format("%s%s", getString(R.string.dash), DateHelper.getMillisDate());
            itemData.setId(newRemarkId);
        }

        return itemData;
    }


    @Override
    protected void handleNotification(String message) {
        // The Snackbar is anchored on the loader view, and its colours are set by hand on the
        // default layout's text view.
        Snackbar snackbar = Snackbar.make(rlLoader, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_500));
        snackbar.show();
    }

    /**
     * Repeats the pending save after a token refresh. Because getActionData runs again, current
     * form values are sent, and an unsaved new permit gets a fresh temporary id from the current
     * time.
     */
    @Override
    protected void handleRefreshToken() {

        int requestCode = getCurrentRequest();

        switch (requestCode) {

            case 501:
                saveRemark(getActionData());
                break;

            default:
                break;

        }

    }

    /**
     * Code 501 is the save from saveRemark; the base class runs first, then the server's id is
     * kept before handleRemarkOffline swaps it in.
     */
    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);

        switch (requestCode) {
            case 501:
                showMessage(getString(R.string.successfully_saved));
                newRemarkId = ((HotWork) response).getId();
                // Stores the local copy marked as synced, under the server id.
                handleRemarkOffline(true);

                // Set after handleRemarkOffline, whose own recomputed value is discarded here, so
                // further saves edit the stored record.
                isAddRemark = false;
                showLoader(false, "");
                break;

            default:
                break;

        }
    }

    @Override
    public void onFailed(int requestCode, String message) {
        // A connection failure skips the base class handling and the early loader hide. For code
        // 501 the case below stores the permit unsynced, or shows the message, and hides the loader.
        boolean isOffline = message.equalsIgnoreCase("Problem Connecting to Server");
        // The message is compared ignoring case with the text that marks a connection failure.
        if (!isOffline) {
            super.onFailed(requestCode, message);
            showLoader(false, "");
        }

        Log.i("ICHECK_TAG", String.valueOf(requestCode));

        switch (requestCode) {
            case 501:
                if (isOffline) {
                    // Stores the local copy marked unsynced under its current id, which stays
                    // temporary for a new permit.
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
     * Shows the loader and queues the save. The error handler gets the same code 501, so failures
     * reach the 501 case in onFailed, and the tag lets onDestroy cancel the request.
     */
    private void saveRemark(HotWorkItemData data) {
        showLoader(true, "Saving hot works...");
        errorResponseHandler.setRequestCode(501);
        Request request = HotWorkAPI.saveHotWork(501, data, this, errorResponseHandler);
        request.setTag("REQUEST-DETAILS");
        requestQueue.add(request);
    }

    /**
     * Writes itemData to the local store and reloads selectedHotWork from it; isSync tells whether
     * the server accepted the save. An id containing the dash string marks a permit the server has
     * not numbered yet. When the record already exists locally, it is updated in place. If it had
     * a temporary id and the save succeeded, a copy is stored under the server id and the
     * temporary row is removed. When no record exists, a new HotWork is built field by field.
     */
    private void handleRemarkOffline(boolean isSync) {
        itemData.setSync(isSync);
        isAddRemark = itemData.getId().contains(getString(R.string.dash));

        if (selectedHotWork != null) {
            dbTransaction.updateHotWorkItemOffline(HotWork.class, itemData);

            if (isAddRemark) {
                // The copy is taken after the update, so it carries the new values before its id
                // is changed.
                HotWork hotWork = (HotWork) dbTransaction.getObjectCopy(HotWork.class, "id", itemData.getId());

                if (isSync) {
                    // The temporary row is deleted before the copy is added under the server id,
                    // so only one local row remains for the permit.
                    dbTransaction.deleteRealmObject(HotWork.class, itemData.getId(), "id");
                    itemData.setId(newRemarkId);


                    hotWork.setId(itemData.getId());

                    dbTransaction.add(hotWork);
                }
            }
        } else {
            HotWork hotWork = new HotWork();
            if (isSync) {
                // On success the server id from onSuccess replaces the temporary id; offline, the
                // temporary id is kept so the row can be found again later.
                itemData.setId(newRemarkId);
            }

            hotWork.setId(itemData.getId());
            hotWork.setProjectId(itemData.getProjectId());
            hotWork.setPermitDate(itemData.getPermitDate());
            hotWork.setAreaId(itemData.getAreaId());
            hotWork.setAreaName(itemData.getAreaName());
            hotWork.setDeckId(itemData.getDeckId());
            hotWork.setDeckName(itemData.getDeckName());
            hotWork.setContractorId(itemData.getContractorId());
            hotWork.setContractorName(itemData.getContractorName());
            hotWork.setSafetyOfficerId(itemData.getSafetyOfficerId());
            hotWork.setSafetyOfficer(itemData.getSafetyOfficerName());
            hotWork.setWorkInstructions(itemData.getWorkInstruction());
            hotWork.setDescriptionOfWork(itemData.getDescription());
            hotWork.setComments(itemData.getComments());
            hotWork.setFirezone(itemData.getFirezone());
            // The created date is the local save time, not the chosen permit date.
            hotWork.setCreatedDate(DateHelper.getCurrentFormattedDate());
            hotWork.setSync(itemData.isSync());

            dbTransaction.add(hotWork);
        }

        // The lookup uses the final id, so later saves in the same session edit this row; if
        // nothing matches, selectedHotWork becomes null.
        selectedHotWork = (HotWork) dbTransaction.getDynamicRealmObject(HotWork.class, "id", itemData.getId());
    }

    /**
     * Wraps the current record's id in a one-element JSON array string; selectedHotWork must not
     * be null here.
     */
    private String getRemarkIds() {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(selectedHotWork.getId());

        return new JSONArray(ids).toString();
    }

    private void toggleButtonSavedRemark(boolean isShow) {

    }

    private boolean isMyAction() {
        return true;
    }

}
