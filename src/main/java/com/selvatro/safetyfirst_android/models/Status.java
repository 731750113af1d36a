package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One slice of a status chart: a status and how many items have it. It is part of the Realm
 * schema (logout deletes all its rows) but never stored with add, so it has no primary key.
 */
public class Status extends RealmObject {

    @SerializedName("status")
    private String status;

    @SerializedName("count")
    private int count;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
