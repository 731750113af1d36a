package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Safety remark, filled from JSON by Gson through the SerializedName keys and stored by Realm.
 * The field names are the column names that SyncDBTransaction queries and DatabaseMigration
 * alters, so renaming a field breaks those queries.
 */
public class SafetyItem extends RealmObject {

    /**
     * Realm needs this public no-argument constructor. Gson also uses it, so parsed items start
     * with the defaults set below.
     */
    public SafetyItem(){
        // Every new instance counts as synced unless the caller clears the flag, for example with
        // setSync(false) for an item made on the device.
        this.isSync = true;
        this.isSelected = false;
    }

    /**
     * Realm primary key. Attachments point to an item through this id in their rowId.
     */
    @PrimaryKey
    @SerializedName("id")
    private String id;

    @SerializedName("project_id")
    private String projectId;

    @SerializedName("remarks")
    private String remarks;

    @SerializedName("remark_title")
    private String remarkTitle;

    @SerializedName("assigned_to")
    private String assignedTo;

    @SerializedName("assignee")
    private String assignee;

    /**
     * The area id. Filters query this column, and setArea writes it, so an item edited offline
     * is found by the same filter.
     */
    @SerializedName("area")
    private String areaId;

    @SerializedName("area_name")
    private String areaName;

    /**
     * The deck id, one column as for the area: setDeck writes it and filters query it.
     */
    @SerializedName("deck")
    private String deckId;

    @SerializedName("deck_name")
    private String deckName;

    /**
     * Holds the discipline id, not its name.
     */
    @SerializedName("discipline")
    private String discipline;

    @SerializedName("discipline_name")
    private String disciplineName;

    @SerializedName("safety_owner")
    private String safetyOwner;

    @SerializedName("safety_owner_name")
    private String safetyOwnerName;

    @SerializedName("comments")
    private String comments;

    @SerializedName("status")
    private String status;

    @SerializedName("due_date")
    private String dueDate;

    @SerializedName("area_manager")
    private String areaManager;

    /**
     * Added by DatabaseMigration step F together with areaManager; kept for the schema.
     */
    @SerializedName("area_manager_name")
    private String areaManagerName;

    @SerializedName("company")
    private String company;

    /**
     * Dates are kept as the raw strings received. The export matches the "yyyy-MM-dd" part of it.
     */
    @SerializedName("created_date")
    private String createdDate;

    /**
     * Boxed because DatabaseMigration adds the column as a nullable Boolean; it starts false so
     * that unboxing it is safe.
     */
    private Boolean isSelected;

    /**
     * It has no annotation, so Gson reads and writes it under its field name "isSync".
     */
    private boolean isSync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarkTitle() {
        return remarkTitle;
    }

    public void setRemarkTitle(String remarkTitle) {
        this.remarkTitle = remarkTitle;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    /**
     * Returns the area id, the areaId column.
     */
    public String getArea() {
        return areaId;
    }

    /**
     * Takes the area id and writes the areaId column.
     */
    public void setArea(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * Returns the deck id, the deckId column.
     */
    public String getDeck() {
        return deckId;
    }

    /**
     * Takes the deck id and writes the deckId column.
     */
    public void setDeck(String deckId) {
        this.deckId = deckId;
    }

    public String getDeckName() {
        return deckName;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    /**
     * Returns the discipline id.
     */
    public String getDiscipline() {
        return discipline;
    }

    /**
     * Takes the discipline id.
     */
    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getDisciplineName() {
        return disciplineName;
    }

    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }

    public String getSafetyOwner() {
        return safetyOwner;
    }

    public void setSafetyOwner(String safetyOwner) {
        this.safetyOwner = safetyOwner;
    }

    public String getSafetyOwnerName() {
        return safetyOwnerName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getAreaManager() {
        return areaManager;
    }

    public void setAreaManager(String areaManager) {
        this.areaManager = areaManager;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }
}
