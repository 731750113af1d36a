/*
 * Describes which app modules a user may open, as parsed by Gson from a nested JSON object. It is
 * not a Realm object, so it lives only in memory. The same class serves two levels. A parent holds
 * a child under each of its safety_remarks, hotwork, firewatch and accidents keys. Each child
 * carries the access flag, sub-module, icon, display name and link.
 */
package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

public class ModuleAccess {

    @SerializedName("safety_remarks")
    private ModuleAccess safetyRemarks;

    @SerializedName("hotwork")
    private ModuleAccess hotwork;

    @SerializedName("firewatch")
    private ModuleAccess firewatch;

    /**
     * This is a primitive boolean, so a missing access key reads as false and leaves the module
     * closed.
     */
    @SerializedName("access")
    private boolean access;

    @SerializedName("sub_module")
    private String subModule;

    @SerializedName("icon")
    private String icon;

    @SerializedName("display_name")
    private String displayName;

    /**
     * The field name differs from both its key and its accessors: the JSON key url_link is read
     * into urlList, which getUrlLink and setUrlLink expose.
     */
    @SerializedName("url_link")
    private String urlList;

    /**
     * Like the other child fields, this is null when its key is absent, so callers must check it
     * before reading access from it.
     */
    @SerializedName("accidents")
    private ModuleAccess accidents;

    public ModuleAccess getAccidents() {
        return accidents;
    }

    public void setAccidents(ModuleAccess accidents) {
        this.accidents = accidents;
    }

    public ModuleAccess getSafetyRemarks(){
        return safetyRemarks;
    }

    public void setSafetyRemarks(ModuleAccess safetyRemarks){
        this.safetyRemarks = safetyRemarks;
    }

    public ModuleAccess getFirewatch(){
        return firewatch;
    }

    public void setFirewatch(ModuleAccess firewatch){
        this.firewatch = firewatch;
    }

    public ModuleAccess getHotwork(){
        return hotwork;
    }

    public void setHotwork(ModuleAccess hotwork){
        this.hotwork = hotwork;
    }

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public String getSubModule() {
        return subModule;
    }

    public void setSubModule(String subModule) {
        this.subModule = subModule;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrlLink() {
        return urlList;
    }

    public void setUrlLink(String urlList) {
        this.urlList = urlList;
    }
}
