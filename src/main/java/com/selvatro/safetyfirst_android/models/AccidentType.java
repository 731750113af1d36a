package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An accident type to pick from, as received from JSON and stored by Realm. The fields are
 * exactly those DatabaseMigration creates for this class. The id "-1000" stands for "All".
 */
public class AccidentType extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    /**
     * The display name of the type.
     */
    @SerializedName("accident_type")
    private String accidentType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccidentType() {
        return accidentType;
    }

    public void setAccidentType(String accidentType) {
        this.accidentType = accidentType;
    }
}
