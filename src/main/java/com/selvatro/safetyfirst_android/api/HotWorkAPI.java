/*
 * Builds Volley requests for hot work permits on the SafetyFirstMobile controller: one fetches a
 * project's permits, the other submits a permit form. Both decode the reply into APIResponse and,
 * on success, convert its data into HotWork models before calling responseHandler.onSuccess with
 * requestCode. Transport failures go straight to the caller's errorListener. The caller must
 * enqueue the returned request itself. Both methods hit the same hotWorkPermit path and are told
 * apart by GET versus POST.
 */
package com.selvatro.safetyfirst_android.api;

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
import com.selvatro.safetyfirst_android.models.HotWork;
import com.selvatro.safetyfirst_android.models.HotWorkItemData;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotWorkAPI {

    public static Request getHotWorkList(final int requestCode, SafetyItemData data, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "hotWorkPermit";
        // Project id and access token go into the query string, e.g.
        // D/SafetyFirstMobile/hotWorkPermit?project_id=7&access_token=T for project 7 and token T.
        String URL = String.format("%s/%s/%s?%s=%s&%s=%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD,
                "project_id", data.getProjectId(),
                "access_token", appClass.getAccessToken());

        // Passing null as the JSON body makes Volley's JsonObjectRequest issue a GET.
        Request<JSONObject> request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if(result.isSuccess()) {

                    // getData() is written back to JSON with a plain Gson and read with the
                    // configured one, which turns the generically parsed data into a typed HotWork
                    // list.
                    List<HotWork> hotWorkList = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), new TypeToken<ArrayList<HotWork>>(){}.getType());

                    // The payload here is a List<HotWork>, so handlers must branch on requestCode
                    // to know what type they receive.
                    responseHandler.onSuccess(requestCode, hotWorkList);
                } else {

                    responseHandler.onFailed(requestCode, result.getMessage());
                }

            }
        }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    public static Request saveHotWork(final int requestCode, final HotWorkItemData data, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "hotWorkPermit";
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD);

        // Keys written as data[...] are grouped by the server under data, while access_token,
        // project_id, permit_status and id stay at top level.
        final Map<String, String> hotWorkItemParams = new HashMap<>();
        hotWorkItemParams.put("access_token", appClass.getAccessToken());
        hotWorkItemParams.put("project_id", data.getProjectId());
        hotWorkItemParams.put("data[permit_date]", data.getPermitDate());
        hotWorkItemParams.put("data[work_instructions]", data.getWorkInstruction());
        hotWorkItemParams.put("data[comments]", data.getComments());
        hotWorkItemParams.put("data[deck_id]", data.getDeckId());
        hotWorkItemParams.put("data[contractor_id]", data.getContractorId());
        hotWorkItemParams.put("data[safety_officer_id]", data.getSafetyOfficerId());
        hotWorkItemParams.put("data[description_of_work]", data.getDescription());
        hotWorkItemParams.put("data[area_id]", data.getAreaId());
        hotWorkItemParams.put("data[firezone]", data.getFirezone());
        // Every save marks the permit as submitted, whatever else data holds.
        hotWorkItemParams.put("permit_status", "submitted");
        hotWorkItemParams.put("id", data.getId());

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, hotWorkItemParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                        if(result.isSuccess()) {

                            // Unlike the list call, success yields a single HotWork object parsed
                            // from data.
                            HotWork hotWork = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), HotWork.class);
                            responseHandler.onSuccess(requestCode, hotWork);
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }

                    }
                }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }
}
