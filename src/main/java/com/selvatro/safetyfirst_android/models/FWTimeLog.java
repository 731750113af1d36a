package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A fire watch worker's check-in and check-out for one day, as received from JSON and stored by
 * Realm. The fields are exactly those DatabaseMigration creates for this class.
 */
public class FWTimeLog extends RealmObject {

    /**
     * Realm needs this public no-argument constructor. Gson also uses it, so logs returned by the
     * server start with the default set below.
     */
    public FWTimeLog(){
        // Every new instance counts as synced unless the caller clears the flag, for example with
        // setSync(false) for a log saved offline.
        this.isSync = true;
    }

    /**
     * Realm primary key, made on the device from the due date and the worker's JDE number.
     */
    @PrimaryKey
    @SerializedName("mobile_id")
    private String mobileId;

    @SerializedName("project_id")
    private String projectId;

    @SerializedName("jde_number")
    private String jdeNumber;

    @SerializedName("platform")
    private String platform;

    @SerializedName("check_in")
    private String checkIn;

    @SerializedName("check_out")
    private String checkOut;

    @SerializedName("worker_fullname")
    private String workerFullname;

    @SerializedName("group")
    private String group;

    @SerializedName("cabin")
    private String cabin;

    @SerializedName("date")
    private String date;

    /**
     * An empty or null time means not recorded yet.
     */
    @SerializedName("check_in_time")
    private String checkInTime;

    @SerializedName("check_out_time")
    private String checkOutTime;

    @SerializedName("name")
    private String name;

    @SerializedName("log_date")
    private String logDate;

    @SerializedName("position")
    private String position;

    /**
     * It has no annotation, so Gson reads and writes it under its field name "isSync".
     */
    private boolean isSync;

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getJdeNumber() {
        return jdeNumber;
    }

    public void setJdeNumber(String jdeNumber) {
        this.jdeNumber = jdeNumber;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }
}
