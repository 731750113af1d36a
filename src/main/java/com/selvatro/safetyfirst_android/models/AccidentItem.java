package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Accident record, filled from JSON by Gson through the SerializedName keys and stored by Realm.
 * The fields are exactly those DatabaseMigration creates for this class.
 */
public class AccidentItem extends RealmObject {

    /**
     * Realm needs this public no-argument constructor. Gson also uses it, so parsed items start
     * with the default set below.
     */
    public AccidentItem(){
        // Every new instance counts as synced unless the caller clears the flag, for example with
        // setSync(false) for an item made on the device.
        this.isSync = true;
    }

    @PrimaryKey
    @SerializedName("id")
    private String id;

    @SerializedName("date_of_accident")
    private String dateOfAccident;

    @SerializedName("accident_description")
    private String accidentDescription;

    /**
     * The name of the accident type; its id is in accidentTypeId.
     */
    @SerializedName("accident_type")
    private String accidentType;

    @SerializedName("accident_type_id")
    private String accidentTypeId;

    /**
     * The contractor's company name; its id is in contractorId.
     */
    @SerializedName("contractor")
    private String contractor;

    @SerializedName("contractor_id")
    private String contractorId;

    @SerializedName("project_id")
    private String projectId;

    /**
     * It has no annotation, so Gson reads and writes it under its field name "isSync".
     */
    private boolean isSync;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("created_by_name")
    private String createdByName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateOfAccident() {
        return dateOfAccident;
    }

    public void setDateOfAccident(String dateOfAccident) {
        this.dateOfAccident = dateOfAccident;
    }

    public String getAccidentDescription() {
        return accidentDescription;
    }

    public void setAccidentDescription(String accidentDescription) {
        this.accidentDescription = accidentDescription;
    }

    public String getAccidentType() {
        return accidentType;
    }

    public void setAccidentType(String accidentType) {
        this.accidentType = accidentType;
    }

    public void setAccidentTypeId(String accidentTypeId) {
        this.accidentTypeId = accidentTypeId;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    public void setContractorId(String contractorId) {
        this.contractorId = contractorId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedByName() {
        return createdByName;
    }
}
