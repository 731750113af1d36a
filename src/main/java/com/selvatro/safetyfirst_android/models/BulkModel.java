package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One record in a bulk sync reply. id is the server's id for the record (for a bulk delete, the
 * uploadedId of a deleted attachment). mobileId is the id the app sent for it, so a record saved
 * under a temporary local id can be matched and re-keyed to the server id.
 */
public class BulkModel {

    @SerializedName("id")
    private String id;

    @SerializedName("mobile_id")
    private String mobileId;

    public String getId() {
        return id;
    }

    public String getMobileId() {
        return mobileId;
    }
}
