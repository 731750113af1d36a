/*
 * A mutable set of plain values for one hot work permit. Ids are paired with display names for the
 * project, contractor, safety officer, area and deck, and there are free-text fields and a sync
 * flag. Each setter only stores its value, and each getter returns it unchanged with no check. A
 * field that is never set reads as null.
 */
package com.selvatro.safetyfirst_android.models;

/**
 * Holds the values of the hot work permit form, for HotWorkAPI.saveHotWork and for the offline
 * update of the stored HotWork. It is never parsed from JSON.
 */
public class HotWorkItemData {

    private String id;

    private String projectId;

    private String projectName;

    private String permitDate;

    /**
     * Each id here has a matching name field: contractorName, safetyOfficerName, areaName and
     * deckName. The two are set by separate calls, so the caller has to keep each pair consistent;
     * this class never links them.
     */
    private String contractorId;

    private String contractorName;

    private String safetyOfficerId;

    private String safetyOfficerName;

    private String areaId;

    private String areaName;

    private String deckId;

    private String deckName;

    /**
     * Stored as free text, like description, workInstruction and comments, with no length or
     * content check.
     */
    private String firezone;

    private String description;

    private String workInstruction;

    private String comments;

    /**
     * The class has no constructor, so this starts false until setSync(true) is called. SafetyItem
     * differs: its constructor sets its flag to true.
     */
    private boolean isSync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPermitDate() {
        return permitDate;
    }

    public void setPermitDate(String permitDate) {
        this.permitDate = permitDate;
    }

    public String getContractorId() {
        return contractorId;
    }

    public void setContractorId(String contractorId) {
        this.contractorId = contractorId;
    }

    public String getContractorName() {
        return contractorName;
    }

    public void setContractorName(String contractorName) {
        this.contractorName = contractorName;
    }

    public String getSafetyOfficerId() {
        return safetyOfficerId;
    }

    public void setSafetyOfficerId(String safetyOfficerId) {
        this.safetyOfficerId = safetyOfficerId;
    }

    public String getSafetyOfficerName() {
        return safetyOfficerName;
    }

    public void setSafetyOfficerName(String safetyOfficerName) {
        this.safetyOfficerName = safetyOfficerName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getDeckId() {
        return deckId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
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

    /**
     * Sent as data[description_of_work].
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sent as data[work_instructions].
     */
    public String getWorkInstruction() {
        return workInstruction;
    }

    public void setWorkInstruction(String workInstruction) {
        this.workInstruction = workInstruction;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }
}
