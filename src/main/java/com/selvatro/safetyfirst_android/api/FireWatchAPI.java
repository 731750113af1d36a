/*
 * Builds Volley requests for fire-watch time logging: reading a project's time logs, reading the
 * worker list, and posting one new time log. Each method formats its URL from APIConstants.DOMAIN
 * and the access token held by ApplicationClass, then decodes the APIResponse envelope in its
 * listener. Typed data or the server's message is forwarded to the ResponseHandler along with the
 * caller's requestCode. Requests are returned with the standard retry policy and are not queued
 * here, and transport errors go to the caller's ErrorListener.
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
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FWWorker;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unchecked and deprecation warnings are silenced for the whole class, which covers the raw
 * Request return type.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class FireWatchAPI {

    // Sends a GET (the body is null) for the project's time logs. requestCode is passed back
    // unchanged so the handler can match the reply to this call.
    public static Request getTimeLogs(final int requestCode, String projectId, final ResponseHandler responseHandler,
                                      Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();
        // projectId comes first and neither value is URL-encoded; projectId "7" gives
        // ".../getTimeLogs?project_id=7&access_token=" + token.
        String url = String.format("%s/%s/%s?%s=%s&%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getTimeLogs",
                "project_id", projectId,
                "access_token", appClass.getAccessToken());


        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<FWTimeLog> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    // The generic payload from the first parse is written back to
                                    // JSON so it can be read again as a typed list.
                                    String response = new Gson().toJson(apiResponse.getData());

                                    // The TypeToken subclass keeps the FWTimeLog element type that
                                    // erasure would otherwise lose, so Gson builds FWTimeLog
                                    // objects instead of maps.
                                    Type type = new TypeToken<ArrayList<FWTimeLog>>() {
                                    }.getType();

                                    data = gson.fromJson(response, type);
                                    responseHandler.onSuccess(requestCode, data);

                                } else {

                                    responseHandler.onFailed(requestCode, apiResponse.getMessage());

                                }
                            }
                        }
                        , errorListener);

        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    // Fetches all workers with only the token as a query parameter; no project filter is applied.
    public static Request getWorkers(final int requestCode, final ResponseHandler responseHandler,
                                     Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();
        String url = String.format("%s/%s/%s?%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getWorkers",
                "access_token", appClass.getAccessToken());


        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<FWWorker> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<FWWorker>>() {
                                    }.getType();

                                    // An empty data array yields an empty list, and a null data
                                    // value yields null.
                                    data = gson.fromJson(response, type);
                                    responseHandler.onSuccess(requestCode, data);

                                } else {

                                    responseHandler.onFailed(requestCode, apiResponse.getMessage());

                                }
                            }
                        }
                        , errorListener);


        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    // Posts a single time log built from itemData. The server's reply is decoded as a list of
    // FWTimeLog and passed to the handler.
    public static Request saveFireWatch(final int requestCode, FireWatchItemData itemData, final ResponseHandler responseHandler,
                                        Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();
        String url = String.format("%s/%s/%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "saveTimeLogs");

        Map<String, String> map = new HashMap<>();
        map.put("access_token", appClass.getAccessToken());
        // The bracketed keys send the entry as element 0 of a time_logs array, so the server
        // receives an array holding exactly one log. Adding a second log would need keys with
        // index 1.
        map.put("time_logs[0][project_id]", itemData.getProjectId());
        map.put("time_logs[0][jde_number]", itemData.getJdeNumber());
        map.put("time_logs[0][check_in_time]", itemData.getCheckInTime());
        map.put("time_logs[0][check_out_time]", itemData.getCheckOutTime());
        map.put("time_logs[0][mobile_id]", itemData.getMobileId());

        // Log the request parameters without the access token
        Map<String, String> logMap = new HashMap<>(map);
        // The token is removed from a copy before logging, so the map actually sent still carries
        // it.
        logMap.remove("access_token");
        Log.i("ICHECK_TAG", logMap.toString());

        Request request = new VolleyPostRequestHelper(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                        if (apiResponse.isSuccess()) {

                            List<FWTimeLog> data;


                            Gson gson = GSONUtility.createGsonBuilder().create();
                            String response = new Gson().toJson(apiResponse.getData());

                            Type type = new TypeToken<ArrayList<FWTimeLog>>() {
                            }.getType();

                            // The saved logs come back in the same list shape as getTimeLogs, so
                            // callers can handle both replies alike.
                            data = gson.fromJson(response, type);
                            responseHandler.onSuccess(requestCode, data);

                        } else {

                            responseHandler.onFailed(requestCode, apiResponse.getMessage());

                        }
                    }
                }
                , errorListener);

        // The standard retry policy is used, the same as for the two GET requests.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

}
