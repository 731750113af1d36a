/*
 * Builds Volley requests for safety items on the SafetyFirstMobile controller: a filtered list,
 * creating and updating an item, and fetching attachments. Each reads the access token from the
 * ApplicationClass singleton when called and decodes the reply into APIResponse. It then calls
 * responseHandler with requestCode, while transport errors go to the caller's errorListener.
 * saveSafetyItem and updateSafetyItem share their detail fields through putItemDetails, so a field
 * added there is sent by both. Success payloads differ by method: typed lists for the two queries,
 * raw data for a save and the server message for an update, and each request stays unsent until
 * the caller enqueues it.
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
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SafetyAPI {

    /**
     * Unlike the other list calls, the filters travel as a POST form rather than a query string.
     */
    public static Request getSafetyItems(final int requestCode, SafetyItemData data, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "getSafetyItems";
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD);

        final Map<String, String> params = new HashMap<>();
        params.put("access_token", appClass.getAccessToken());
        params.put("project_id", data.getProjectId());
        params.put("safety_owner", data.getSafetyOwner());
        // modified_by is always sent empty, so it never narrows the list.
        params.put("modified_by", "");
        params.put("area", data.getAreaId());
        params.put("deck", data.getDeckId());
        // Area, deck and discipline filters are sent as ids taken from data.
        params.put("discipline", data.getDisciplineId());
        params.put("status", data.getStatus());

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                        if(result.isSuccess()) {

                            // getData() is serialised with a plain Gson and reparsed into a
                            // SafetyItem list with the configured Gson.
                            List<SafetyItem> itemList = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), new TypeToken<ArrayList<SafetyItem>>(){}.getType());

                            responseHandler.onSuccess(requestCode, itemList);
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }

                    }
                }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    public static Request saveSafetyItem(final int requestCode, SafetyItemData data, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        // Creates an item; no item id is sent, which is what separates this body from
        // updateSafetyItem's.
        final String METHOD = "saveSafetyItem";
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD);

        final Map<String, String> saveItemParam = new HashMap<>();
        saveItemParam.put("access_token", appClass.getAccessToken());
        saveItemParam.put("project_id", data.getProjectId());
        saveItemParam.put("remarks", data.getRemark());
        saveItemParam.put("remark_title", data.getRemarkTitle());
        saveItemParam.put("assigned_to", data.getAssignedTo());
        saveItemParam.put("created_date", data.getDateCreated());
        // putItemDetails runs after the base fields, so if any of its keys matched one set above,
        // its value would replace that one.
        putItemDetails(saveItemParam, data);

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, saveItemParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                        if(result.isSuccess()) {

                            // The raw getData() value goes to the handler unconverted, so its
                            // runtime type is whatever Gson built for APIResponse's data field.
                            responseHandler.onSuccess(requestCode, result.getData());
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }

                    }
                }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    /**
     * Sends the same fields as saveSafetyItem plus the item id, to updateSafetyItem, so the
     * server updates the safety item with that id. On success the handler gets the server
     * message, not data.
     */
    public static Request updateSafetyItem(final int requestCode, SafetyItemData data, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        // The endpoint name comes from APIConstants rather than a literal, unlike
        // saveSafetyItem's.
        final String METHOD = APIConstants.API_UPDATE_SAFETY_ITEM;
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD);

        final Map<String, String> saveItemParam = new HashMap<>();
        saveItemParam.put("access_token", appClass.getAccessToken());
        saveItemParam.put(APIConstants.SAFETY_ITEM_PARAM_ID, data.getId());
        saveItemParam.put("project_id", data.getProjectId());
        saveItemParam.put("remarks", data.getRemark());
        saveItemParam.put("remark_title", data.getRemarkTitle());
        saveItemParam.put("assigned_to", data.getAssignedTo());
        saveItemParam.put("created_date", data.getDateCreated());
        putItemDetails(saveItemParam, data);

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, saveItemParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                        if(result.isSuccess()) {

                            responseHandler.onSuccess(requestCode, result.getMessage());
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }

                    }
                }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    /**
     * The form's other fields, under the keys and with the values that BulkHelper sends for them
     * (area, deck and discipline as ids). Null values are left out by VolleyPostRequestHelper.
     */
    private static void putItemDetails(Map<String, String> param, SafetyItemData data) {
        // Writes into the caller's map in place and returns nothing; both save and update rely on
        // this side effect before building their request.
        param.put(APIConstants.SAFETY_ITEM_PARAM_STATUS, data.getStatus());
        param.put(APIConstants.SAFETY_ITEM_PARAM_DUE_DATE, data.getDueDate());
        param.put(APIConstants.SAFETY_ITEM_PARAM_AREA, data.getAreaId());
        param.put(APIConstants.SAFETY_ITEM_PARAM_DECK, data.getDeckId());
        param.put(APIConstants.SAFETY_ITEM_PARAM_DISCIPLINE, data.getDisciplineId());
        param.put(APIConstants.SAFETY_ITEM_PARAM_SAFETY_OWNER, data.getSafetyOwner());
        param.put(APIConstants.SAFETY_ITEM_PARAM_COMMENTS, data.getComment());
        param.put(APIConstants.SAFETY_ITEM_PARAM_ASSIGNEE, data.getAssignee());
        // The area manager key comes from the bulk-parameter constants, while the other keys here
        // use the safety-item constants.
        param.put(APIConstants.BULK_PARAM_AREA_MANAGER, data.getAreaManager());
    }

    public static Request getAttachments(final int requestCode, String itemId, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "getAttachments";
        // A single item id is sent under the key ids, e.g.
        // D/SafetyFirstMobile/getAttachments?ids=42&access_token=T for item 42.
        String URL = String.format("%s/%s/%s?%s=%s&%s=%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD,
                "ids", itemId,
                "access_token", appClass.getAccessToken());

        // A null body makes this a GET.
        Request<JSONObject> request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if(result.isSuccess()) {

                    List<Attachment> attachmentList = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), new TypeToken<ArrayList<Attachment>>(){}.getType());

                    // The payload is a List<Attachment>.
                    responseHandler.onSuccess(requestCode, attachmentList);
                } else {

                    responseHandler.onFailed(requestCode, result.getMessage());
                }

            }
        }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }
}
