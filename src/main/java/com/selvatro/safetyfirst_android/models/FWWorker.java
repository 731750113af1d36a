package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A fire watch worker, as received from JSON and stored by Realm. The fields are exactly those
 * DatabaseMigration creates for this class. A scanned QR code holds the worker's JDE number.
 */
public class FWWorker extends RealmObject {

    /**
     * Realm needs this public no-argument constructor. Gson also uses it, so parsed workers start
     * with the default set below.
     */
    public FWWorker(){
        // Workers only come from the server, so they count as synced.
        this.isSync = true;
    }

    @PrimaryKey
    @SerializedName("id")
    private String id;

    @SerializedName("jde_number")
    private String jdeNumber;

    /**
     * The worker list covers every project, so the project comes from the JSON.
     */
    @SerializedName("project_id")
    private String projectId;

    @SerializedName("group")
    private String group;

    @SerializedName("cc")
    private String cc;

    @SerializedName("worker_fullname")
    private String workerFullname;

    @SerializedName("cabin")
    private String cabin;

    @SerializedName("position")
    private String position;

    @SerializedName("timelog_status")
    private String timelogStatus;

    /**
     * A string here, unlike Attachment's boolean flag, because DatabaseMigration creates it as
     * a String column.
     */
    @SerializedName("is_deleted")
    private String isDeleted;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("modified_by")
    private String modifiedBy;

    @SerializedName("modified_date")
    private String modifiedDate;

    /**
     * It has no annotation, so Gson reads and writes it under its field name "isSync".
     */
    private boolean isSync;

    public String getJdeNumber() {
        return jdeNumber;
    }

    public String getWorkerFullname() {
        return workerFullname;
    }

    public String getPosition() {
        return position;
    }
}
