/*
 * A mutable holder for one time log: its mobile id, project, worker JDE number and the two time
 * strings. Callers fill it through the setters and read it back through the getters. Nothing is
 * checked, and any field that is never set stays null.
 */
package com.selvatro.safetyfirst_android.models;

/**
 * Holds one time log to send; FireWatchAPI and BulkAPI turn it into time_logs[i][...] form
 * fields. It is never parsed from JSON.
 */
public class FireWatchItemData {

    private String mobileId;

    private String projectId;

    private String jdeNumber;

    /**
     * No format is enforced here, so the check-in and check-out strings are kept exactly as the
     * caller passes them.
     */
    private String checkInTime;

    private String checkOutTime;

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getProjectId() {
        return projectId;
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
}
