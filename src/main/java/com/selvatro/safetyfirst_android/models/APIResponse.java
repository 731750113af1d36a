package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server reply. The callers check the success flag, then re-serialise data
 * and parse it again as the type they expect, or pass the message on when it failed.
 */
public class APIResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * Left untyped: Gson fills it with maps, lists, strings or numbers (numbers as Double unless
     * the Gson builder says otherwise).
     */
    @SerializedName("data")
    private Object data;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
