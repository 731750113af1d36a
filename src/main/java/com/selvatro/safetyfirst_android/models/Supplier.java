package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contractor company, as received from JSON and stored by Realm. The fields are exactly those
 * DatabaseMigration creates for this class. The id "-1000" stands for "All".
 */
public class Supplier extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    /**
     * The display name of the contractor.
     */
    @SerializedName("company")
    private String company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
