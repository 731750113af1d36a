/*
 * Stores one project and the ship it belongs to; Realm keys it by project_id, and Gson fills it
 * from snake_case keys.
 */
package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Project extends RealmObject {

    @PrimaryKey
    @SerializedName("project_id")
    private String projectId;

    @SerializedName("project_name")
    private String projectName;

    /**
     * The ship is kept as a plain id and a short code, with no link to another Realm object.
     */
    @SerializedName("ship_id")
    private String shipId;

    @SerializedName("ship_code")
    private String shipCode;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public String getShipCode() {
        return shipCode;
    }

    public void setShipCode(String shipCode) {
        this.shipCode = shipCode;
    }

    /**
     * Returns only the project name, so anything that shows this object through toString shows the
     * name, and it returns null when projectName is unset.
     */
    @Override
    public String toString(){
        return this.projectName;
    }
}
