/*
 * Builds Volley POST requests for batch synchronisation: safety items and accident items sent as a
 * raw JSON string, fire-watch time logs flattened into indexed parameters, and attachment
 * deletions. Each method returns the configured request without queueing it. The JSON-body
 * requests subclass VolleyStringRequestHelper anonymously and override getBody and
 * getBodyContentType, so jsonStr is sent unchanged as JSON. The time-log request uses
 * VolleyPostRequestHelper with a parameter map that includes the access token from
 * ApplicationClass. All replies are parsed into APIResponse and sent to responseHandler.onSuccess
 * or onFailed with the caller's requestCode, while transport errors go to errorListener.
 */
package com.selvatro.safetyfirst_android.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.helpers.VolleyPostRequestHelper;
import com.selvatro.safetyfirst_android.helpers.VolleyStringRequestHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.models.APIResponse;
import com.selvatro.safetyfirst_android.models.BulkAction;
import com.selvatro.safetyfirst_android.models.BulkModel;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BulkAPI {

    /**
     * Posts a caller-built JSON document of safety items to bulkSyncSafetyItem. The body is
     * exactly jsonStr, this method adds no access token or other parameters, and the reply data is
     * read as a single BulkAction and not as a list.
     */
    public static Request bulkSyncActions(final int requestCode, final String jsonStr, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "bulkSyncSafetyItem");

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                // A String listener receives the raw body, so it is parsed directly without the
                // JSONObject-to-string step that the map-based requests need.
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(responseStr, APIResponse.class);

                if (apiResponse.isSuccess()) {
                    Gson gson = GSONUtility.createGsonBuilder().create();

                    // Writing getData() back to JSON and reading it with the configured Gson turns
                    // the payload into a BulkAction object.
                    BulkAction bulkActions = gson.fromJson(new Gson().toJson(apiResponse.getData()), BulkAction.class);
                    responseHandler.onSuccess(requestCode, bulkActions);
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }
        };

        // The anonymous subclass replaces the request body with jsonStr. jsonStr is declared final
        // because this inner class captures it.
        VolleyStringRequestHelper request = new VolleyStringRequestHelper(Request.Method.POST, url, listener, errorListener) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes() without a charset uses the platform default, which on Android is
                // UTF-8. That matches the charset declared in getBodyContentType.
                return jsonStr.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    /**
     * Uploads fire-watch time logs to saveTimeLogs as indexed array parameters. An empty list
     * sends only the access token.
     */
    public static Request bulkTimeLogs(final int requestCode, List<FireWatchItemData> timeLogs, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "saveTimeLogs");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", appClass.getAccessToken());

        // idx numbers the entries from 0 in list order, so each log gets its own set of keys. For
        // two logs the keys run from time_logs[0][project_id] to time_logs[1][check_out_time],
        // giving 1 + 5 × 2 = 11 parameters.
        int idx = 0;
        for (FireWatchItemData data : timeLogs) {

            // Five fields are sent for each log: project id, jde number, mobile id, check-in time
            // and check-out time. A null value stays in the map as it is.
            params.put(String.format("%s%s%s", "time_logs[", String.valueOf(idx), "][project_id]"), data.getProjectId());
            params.put(String.format("%s%s%s", "time_logs[", String.valueOf(idx), "][jde_number]"), data.getJdeNumber());
            params.put(String.format("%s%s%s", "time_logs[", String.valueOf(idx), "][mobile_id]"), data.getMobileId());
            params.put(String.format("%s%s%s", "time_logs[", String.valueOf(idx), "][check_in_time]"), data.getCheckInTime());
            params.put(String.format("%s%s%s", "time_logs[", String.valueOf(idx), "][check_out_time]"), data.getCheckOutTime());

            idx++;
        }


        // Leave the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        // The logged copy lists every indexed time-log entry, while the map that is sent keeps the
        // token.
        Log.i("ICHECK_TAG", loggedParams.toString());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if (apiResponse.isSuccess()) {
                    Gson gson = GSONUtility.createGsonBuilder().create();

                    // The reply is read as a list of FWTimeLog, using the same
                    // serialize-then-reparse step as the other typed payloads.
                    List<FWTimeLog> listReturnLog = gson.fromJson(new Gson().toJson(apiResponse.getData()),
                            new TypeToken<ArrayList<FWTimeLog>>() {
                            }.getType());

                    responseHandler.onSuccess(requestCode, listReturnLog);
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }
        };

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, url, params, listener, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    /**
     * Same shape as bulkSyncActions, but it posts to bulkSyncAccidentItem. The reply is also read
     * as one BulkAction.
     */
    public static Request bulkSyncAccidents(final int requestCode, final String jsonStr, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {


        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "bulkSyncAccidentItem");

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(responseStr, APIResponse.class);

                if (apiResponse.isSuccess()) {
                    Gson gson = GSONUtility.createGsonBuilder().create();

                    BulkAction bulkActions = gson.fromJson(new Gson().toJson(apiResponse.getData()), BulkAction.class);
                    responseHandler.onSuccess(requestCode, bulkActions);
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }
        };

        VolleyStringRequestHelper request = new VolleyStringRequestHelper(Request.Method.POST, url, listener, errorListener) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends jsonStr unchanged in the platform default charset, which on Android is
                // UTF-8, as declared in the content type below.
                return jsonStr.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;

    }

    /**
     * Posts a JSON document to bulkDeleteAttachments. On success the data is read as a list of
     * BulkModel and passed to onSuccess; this method does not inspect the list.
     */
    public static Request bulkDeleteAttachment(final int requestCode, final String jsonStr, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "bulkDeleteAttachments");

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(responseStr, APIResponse.class);

                if (apiResponse.isSuccess()) {
                    Gson gson = GSONUtility.createGsonBuilder().create();

                    List<BulkModel> failedDeletes = gson.fromJson(new Gson().toJson(apiResponse.getData()),
                            new TypeToken<ArrayList<BulkModel>>() {
                            }.getType());

                    responseHandler.onSuccess(requestCode, failedDeletes);
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }
        };

        VolleyStringRequestHelper request = new VolleyStringRequestHelper(Request.Method.POST, url, listener, errorListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Same unchanged body handling as the other JSON-string requests in this file.
                return jsonStr.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Unlike the other requests in this file, this one takes
        // SocketTimeOut.getRetryPolicyExtended instead of getRetryPolicy. The actual timeout
        // values are set in SocketTimeOut.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicyExtended());
        return request;
    }
}
