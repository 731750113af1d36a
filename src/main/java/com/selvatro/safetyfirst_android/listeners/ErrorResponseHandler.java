package com.selvatro.safetyfirst_android.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Turns every Volley failure into onFailed(requestCode, message). When the server answered with a
 * JSON body carrying a message (for example "Expired token" with HTTP 401), that message is
 * passed on; every other failure, no answer at all included, reports "Problem Connecting to
 * Server". The message is never null.
 */
public class ErrorResponseHandler implements Response.ErrorListener {

    private int requestCode;
    private ResponseHandler responseHandler;

    public ErrorResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public ErrorResponseHandler(int requestCode, ResponseHandler responseHandler) {
        this.requestCode = requestCode;
        this.responseHandler = responseHandler;
    }

    /**
     * One instance is shared by a screen's requests, so it is relabelled before each request.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        responseHandler.onFailed(requestCode, getMessage(error));
    }

    /**
     * Reads the "message" of the server's answer, such as {"success":false,"message":"..."}.
     */
    private String getMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                String message = body.optString("message");
                if (!message.isEmpty()) {
                    return message;
                }
            } catch (JSONException e) {
                // Not a JSON answer, e.g. an HTML error page.
            }
        }
        return APIConstants.ERR_CONNECTION_PROBLEM;
    }
}
