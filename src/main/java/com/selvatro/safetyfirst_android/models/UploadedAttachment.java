package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply to one attachment upload: the name the file is stored under and the id the
 * server gave the attachment.
 */
public class UploadedAttachment {

    @SerializedName("file_name")
    private String fileName;

    /**
     * A string, so a quoted id arrives unchanged; a numeric JSON id may still come through as
     * "42.0", which is why one caller strips ".0".
     */
    @SerializedName("uploaded_id")
    private String uploadedId;

    public String getFileName() {
        return fileName;
    }

    public String getUploadedId() {
        return uploadedId;
    }
}
