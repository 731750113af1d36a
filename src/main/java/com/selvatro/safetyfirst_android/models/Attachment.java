package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A file attached to a safety item, as received from JSON and stored by Realm. Several
 * attachments can share one rowId, so the key is uploadedId.
 */
public class Attachment extends RealmObject {

    /**
     * Realm needs this public no-argument constructor. Gson also uses it, so parsed attachments
     * start with the defaults set below.
     */
    public Attachment(){
        // Every new instance counts as synced and not deleted unless the caller changes it, for
        // example with setSync(false) for a file attached on the device.
        this.isSync = true;
        this.isDeleted = false;
    }

    /**
     * Realm primary key: the server's attachment id once uploaded, or a unique temporary value
     * for a file attached on the device. After an upload the row is stored again under the new id
     * and the old row is deleted.
     */
    @PrimaryKey
    @SerializedName("uploaded_id")
    private String uploadedId;

    /**
     * The id of the SafetyItem the file belongs to.
     */
    @SerializedName("row_id")
    private String rowId;

    /**
     * The file name in the app's attachment folder, or a full path if it contains "/".
     */
    @SerializedName("uploaded_name")
    private String uploadedName;

    /**
     * It has no annotation, so Gson reads and writes it under its field name "isSync".
     */
    private boolean isSync;

    /**
     * Soft delete flag: a deleted row stays until the deletion has been sent to the server.
     */
    private boolean isDeleted;

    public String getUploadedId() {
        return uploadedId;
    }

    public void setUploadedId(String uploadedId) {
        this.uploadedId = uploadedId;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getUploadedName() {
        return uploadedName;
    }

    public void setUploadedName(String uploadedName) {
        this.uploadedName = uploadedName;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
