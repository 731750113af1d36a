package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An area of a project, as received from JSON and stored by Realm. The id "-99" stands for
 * "General" and "-1000" for "All".
 */
public class Area extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    /**
     * Lists of areas are sorted on this column.
     */
    @SerializedName("area_name")
    private String areaName;

    /**
     * The project the area belongs to; pickers query areas by this column.
     */
    @SerializedName("project_id")
    private String projectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
