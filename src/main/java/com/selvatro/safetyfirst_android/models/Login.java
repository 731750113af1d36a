package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The data of a successful login or token refresh: the tokens, the signed-in user and the
 * user's module access (the root ModuleAccess, one child per module).
 */
public class Login {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("user")
    private User user;

    @SerializedName("module_access")
    private ModuleAccess moduleAccess;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public User getUser() {
        return user;
    }

    public ModuleAccess getModuleAccess() {
        return moduleAccess;
    }
}
