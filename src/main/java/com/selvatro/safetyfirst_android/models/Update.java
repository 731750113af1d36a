package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The reply to the app version check: whether the version the app sent is the current one.
 */
public class Update {

    @SerializedName("is_updated")
    private boolean isUpdated;
}
