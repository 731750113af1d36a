/*
 * Builds Volley requests for the accident endpoints under APIConstants.DOMAIN/SafetyFirstMobile:
 * reading chart data and accident items, and saving or updating one item. Each static method reads
 * the access token from the ApplicationClass singleton and builds either a query URL or a POST
 * parameter map. It then attaches a listener and the SocketTimeOut retry policy and returns the
 * request without sending it, so the caller must add it to a request queue. Replies are parsed
 * into APIResponse: if the success flag is set the result goes to responseHandler.onSuccess,
 * otherwise the server message goes to onFailed, both tagged with the caller's requestCode.
 * Transport errors skip the handler and reach errorListener.
 */
package com.selvatro.safetyfirst_android.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.helpers.VolleyPostRequestHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.models.APIResponse;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.models.Status;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccidentAPI {

    /**
     * Fetches chart data for one project as a GET request, with every argument in the query string
     * and the column value fixed to accident_type.
     */
    public static Request getAccidentChartData(final int requestCode, String projectId, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        // Example: with projectId 12 the URL becomes
        // DOMAIN/SafetyFirstMobile/getAccidentChartData?project_id=12&column=accident_type&access_token=<token>.
        // The nine placeholders must stay paired, in order, with the nine arguments that follow.
        String url = String.format("%s/%s/%s?%s=%s&%s=%s&%s=%s",
                APIConstants.DOMAIN,
                "SafetyFirstMobile",
                "getAccidentChartData",
                "project_id",
                projectId,
                "column",
                "accident_type",
                "access_token",
                appClass.getAccessToken());

        // Passing null as the JSON body makes JsonObjectRequest send a GET, so all input travels
        // in the URL built above.
        Request request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // Each call builds a fresh Gson from GSONUtility. Parsing into APIResponse first
                // lets the success flag be checked before the payload is given a type.
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if (apiResponse.isSuccess()) {
                    Gson gson = GSONUtility.createGsonBuilder().create();

                    // The payload is written back to JSON with a plain Gson and read again with
                    // the configured Gson. The TypeToken supplies the element type Status, which a
                    // plain class argument cannot express for a generic list.
                    List<Status> listData = gson.fromJson(new Gson().toJson(apiResponse.getData()),
                            new TypeToken<ArrayList<Status>>() {
                            }.getType());

                    responseHandler.onSuccess(requestCode, listData);
                } else {
                    // A reply whose success flag is false is still a valid HTTP response to
                    // Volley, so it reaches onFailed with the server's message and not
                    // errorListener.
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }

        }, errorListener);

        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    /**
     * Sends the project, accident type and contractor ids as the POST parameter map and returns
     * the matching accident items as a typed list.
     */
    public static Request getAccidentItems(final int requestCode, SafetyItemData safetyItemData, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "getAccidentItems");

        // Keys are the server's field names. HashMap accepts null values, so a null getter result
        // is put into the map as it is.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appClass.getAccessToken());
        params.put("project_id", safetyItemData.getProjectId());
        params.put("accident_type", safetyItemData.getAccidentTypeId());
        params.put("contractor", safetyItemData.getContractorId());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if (apiResponse.isSuccess()) {
                    Gson gson = GSONUtility.createGsonBuilder().create();

                    // Same serialize-then-reparse step as in getAccidentChartData, here giving a
                    // list of AccidentItem.
                    List<AccidentItem> listData = gson.fromJson(new Gson().toJson(apiResponse.getData()),
                            new TypeToken<ArrayList<AccidentItem>>() {
                            }.getType());

                    responseHandler.onSuccess(requestCode, listData);
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }
        };

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, url, params, listener, errorListener);
        // SocketTimeOut supplies the timeout and retry settings that these requests share.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    /**
     * Creates one accident record from the description, type, date and contractor. On success the
     * raw payload from getData() is passed on unconverted, so the handler must interpret it.
     */
    public static Request saveAccidentItem(final int requestCode, SafetyItemData safetyItemData, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "saveAccidentItem");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", appClass.getAccessToken());
        params.put("project_id", safetyItemData.getProjectId());
        params.put("accident_description", safetyItemData.getAccident());
        params.put("accident_type", safetyItemData.getAccidentTypeId());
        params.put("date_of_accident", safetyItemData.getDateOfAccident());
        params.put("contractor", safetyItemData.getContractorId());

        // Leave the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        // The log uses a copy, so the params map that is actually sent still holds the token.
        // Removing the key from params itself would send the request without access_token.
        Log.i("ICHECK_TAG", loggedParams.toString());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if (apiResponse.isSuccess()) {
                    responseHandler.onSuccess(requestCode, apiResponse.getData());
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
     * Sends the same fields as saveAccidentItem, plus the id taken from safetyItemData.
     */
    public static Request updateAccidentItem(final int requestCode, SafetyItemData safetyItemData, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", "updateAccidentItem");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", appClass.getAccessToken());
        params.put("id", safetyItemData.getId());
        params.put("project_id", safetyItemData.getProjectId());
        params.put("accident_description", safetyItemData.getAccident());
        params.put("accident_type", safetyItemData.getAccidentTypeId());
        params.put("date_of_accident", safetyItemData.getDateOfAccident());
        params.put("contractor", safetyItemData.getContractorId());

        // Leave the access token out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("access_token");
        Log.i("ICHECK_TAG", loggedParams.toString());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if (apiResponse.isSuccess()) {
                    // Unlike saveAccidentItem, success hands the handler getMessage() and not
                    // getData(), so handlers for this requestCode receive the message on both
                    // paths.
                    responseHandler.onSuccess(requestCode, apiResponse.getMessage());
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.getMessage());
                }
            }
        };

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, url, params, listener, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


}
