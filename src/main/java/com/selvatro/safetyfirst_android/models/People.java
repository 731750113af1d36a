/*
 * Stores one user's permissions for a module within a project; Gson parses it and Realm keeps it.
 * Rows are keyed by user_id rather than id. So only one record per user can be stored at a time,
 * even when the JSON lists that user for several modules or projects.
 */
package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class People extends RealmObject {

    /**
     * A later record with the same user_id replaces or clashes with the stored one, depending on
     * how it is written to Realm.
     */
    @PrimaryKey
    @SerializedName("user_id")
    private String userId;

    @SerializedName("id")
    private String id;

    /**
     * Writing SerializedName with value = works the same as the single-argument form used
     * elsewhere, and no alternate keys are given.
     */
    @SerializedName(value = "user_role")
    private String userRole;

    /**
     * The four access flags are boxed Booleans, so each is null when its key is missing. Null is
     * not the same as false, and callers must check for it before unboxing.
     */
    @SerializedName(value = "reference_access")
    private Boolean referenceAccess;

    @SerializedName(value = "read_access")
    private Boolean readAccess;

    @SerializedName(value = "write_access")
    private Boolean writeAccess;

    @SerializedName(value = "delete_access")
    private Boolean deleteAccess;

    @SerializedName(value = "module_id")
    private String moduleId;

    @SerializedName(value = "project_id")
    private String projectId;

    @SerializedName(value = "emp_name")
    private String empName;

    public String getUserId(){
        return userId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserRole(){
        return userRole;
    }

    public void setUserRole(String userRole){
        this.userRole = userRole;
    }

    public Boolean getReferenceAccess() {
        return referenceAccess;
    }

    public void setReferenceAccess(Boolean referenceAccess) {
        this.referenceAccess = referenceAccess;
    }

    public Boolean getReadAccess() {
        return readAccess;
    }

    public void setReadAccess(Boolean readAccess) {
        this.readAccess = readAccess;
    }

    public Boolean getWriteAccess() {
        return writeAccess;
    }

    public void setWriteAccess(Boolean writeAccess) {
        this.writeAccess = writeAccess;
    }

    public Boolean getDeleteAccess() {
        return deleteAccess;
    }

    public void setDeleteAccess(Boolean deleteAccess) {
        this.deleteAccess = deleteAccess;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }


}
