/*
 * Holds one hot work permit record. Gson fills it from JSON through the snake_case keys in each
 * SerializedName, and Realm stores it locally under its id. Most links to other records come as a
 * pair of display name and id: contractor, deck, area, safety officer and creator. Both halves of
 * a pair have to be set together to stay consistent. Dates and status are kept as raw strings with
 * no parsing or checks. The isSync and isExpanded flags sit beside the permit data as local state.
 */
package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HotWork extends RealmObject {

    /**
     * Realm and Gson both need this public no-argument constructor. Gson calls it when building an
     * instance, so a permit read from JSON starts with isSync true. It keeps that value unless the
     * JSON carries an isSync key of its own.
     */
    public HotWork(){
        this.isSync = true;
    }

    /**
     * Because id is the Realm primary key, it identifies the stored row, so a second permit with
     * the same id cannot be kept alongside the first.
     */
    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("project_id")
    private String projectId;

    @SerializedName("reference_no")
    private String referenceNo;

    @SerializedName("contractor_name")
    private String contractorName;

    @SerializedName("contractor_id")
    private String contractorId;

    @SerializedName("deck_name")
    private String deckName;

    @SerializedName("deck_id")
    private String deckId;

    @SerializedName("firezone")
    private String firezone;

    @SerializedName("area_name")
    private String areaName;

    @SerializedName("area_id")
    private String areaId;

    @SerializedName("safety_officer")
    private String safetyOfficer;

    @SerializedName("safety_officer_id")
    private String safetyOfficerId;

    @SerializedName("description_of_work")
    private String descriptionOfWork;

    @SerializedName("work_instructions")
    private String workInstructions;

    @SerializedName("comments")
    private String comments;

    /**
     * No date format is enforced here, so permitDate and createdDate hold whatever text the JSON
     * gave, unchanged.
     */
    @SerializedName("permit_date")
    private String permitDate;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("created_by_id")
    private String createdById;

    @SerializedName("created_date")
    private String createdDate;

    /**
     * Status is free text, and no set of allowed values is checked on read or set.
     */
    @SerializedName("permit_status")
    private String permitStatus;

    /**
     * This is a boxed Boolean, so it is null when the JSON has no isExpanded key, and callers must
     * check for null before unboxing it.
     */
    @SerializedName("isExpanded")
    private Boolean isExpanded;

    /**
     * It has no SerializedName, so Gson reads and writes it under the plain field name isSync.
     */
    private boolean isSync;

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getContractorName() {
        return contractorName;
    }

    public void setContractorName(String contractorName) {
        this.contractorName = contractorName;
    }

    public String getDeckName() {
        return deckName;
    }

    public void setDeckName(String deckName) {
        this.deckName = deckName;
    }

    public String getFirezone() {
        return firezone;
    }

    public void setFirezone(String firezone) {
        this.firezone = firezone;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSafetyOfficer() {
        return safetyOfficer;
    }

    public void setSafetyOfficer(String safetyOfficer) {
        this.safetyOfficer = safetyOfficer;
    }

    public String getDescriptionOfWork() {
        return descriptionOfWork;
    }

    public void setDescriptionOfWork(String descriptionOfWork) {
        this.descriptionOfWork = descriptionOfWork;
    }

    public String getWorkInstructions() {
        return workInstructions;
    }

    public void setWorkInstructions(String workInstructions) {
        this.workInstructions = workInstructions;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPermitDate() {
        return permitDate;
    }

    public void setPermitDate(String permitDate) {
        this.permitDate = permitDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPermitStatus() {
        return permitStatus;
    }

    public void setPermitStatus(String permitStatus) {
        this.permitStatus = permitStatus;
    }

    public String getDeckId() {
        return deckId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getContractorId() {
        return contractorId;
    }

    public void setContractorId(String contractorId) {
        this.contractorId = contractorId;
    }

    public String getSafetyOfficerId() {
        return safetyOfficerId;
    }

    public void setSafetyOfficerId(String safetyOfficerId) {
        this.safetyOfficerId = safetyOfficerId;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    /**
     * It returns the stored boxed value, so null means the flag was never set, which is not the
     * same as false.
     */
    public Boolean getIsExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(Boolean expanded) {
        isExpanded = expanded;
    }
}
