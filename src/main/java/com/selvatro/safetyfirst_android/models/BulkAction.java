package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a bulk sync: the records the server added and the ones it updated. Both lists
 * start empty, so a missing key still gives a list the callers can iterate.
 */
public class BulkAction {

    @SerializedName("add")
    private List<BulkModel> add = new ArrayList<>();

    @SerializedName("update")
    private List<BulkModel> update = new ArrayList<>();

    public List<BulkModel> getAdd() {
        return add;
    }

    public List<BulkModel> getUpdate() {
        return update;
    }
}
