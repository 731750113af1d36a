/*
 * Builds, without sending, the Volley POST requests that register, replace and remove the device
 * token on the server's FireBaseMobile controller. Each method reads the access token and token
 * values from the ApplicationClass singleton at call time, so the request carries whatever those
 * held when it was built. The caller must add the returned Request to a queue. The reply is
 * decoded into APIResponse and passed to responseHandler.onSuccess or onFailed with its message
 * text, tagged with requestCode so one handler can tell the calls apart. Transport errors become
 * one of two fixed messages instead of being passed on.
 */
package com.selvatro.safetyfirst_android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.helpers.VolleyPostRequestHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.models.APIResponse;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseAPI {

    /**
     * Sends both the new and the previous token so the server can swap one for the other; the
     * other two methods send only the new token, under the key "token".
     */
    public static Request updateFirebaseToken(final int requestCode, final ResponseHandler responseHandler) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "updateFirebaseToken";
        final String FIREBASEAPI_CONTROLLER = "FireBaseMobile";
        // With a DOMAIN of D the URL is D/FireBaseMobile/updateFirebaseToken; the three methods
        // differ only in this path segment and in their form fields.
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, FIREBASEAPI_CONTROLLER, METHOD);

        final Map<String, String> data = new HashMap<>();
        data.put("access_token", appClass.getAccessToken());
        data.put("module", "SafetyItem Log");
        data.put("new_token", appClass.getNewFirebaseToken());
        data.put("old_token", appClass.getOldFirebaseToken());


        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The body JSONObject is turned back into text and parsed with the app's
                        // configured Gson into APIResponse, whose success flag picks the callback.
                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                        if(result.isSuccess()) {

                            // On success the handler receives only the server's message string,
                            // never any data.
                            responseHandler.onSuccess(requestCode, result.getMessage());
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A ServerError means the server answered with an error status; every
                        // other VolleyError, timeouts included, is reported as "No Internet
                        // Connection.".
                        if(error instanceof ServerError) {
                            responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                        } else {
                            responseHandler.onFailed(requestCode, "No Internet Connection.");
                        }
                    }
                });
        // All shown API calls take their timeout and retry count from this one shared policy
        // instead of Volley's defaults.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        // Nothing is sent until the caller enqueues this request.
        return request;
    }


    /**
     * Only the current token from getNewFirebaseToken() is sent; no old token goes with it.
     */
    public static Request saveFirebaseToken(final int requestCode, final ResponseHandler responseHandler) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "saveFirebaseToken";
        final String FIREBASEAPI_CONTROLLER = "FireBaseMobile";
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, FIREBASEAPI_CONTROLLER, METHOD);

        final Map<String, String> data = new HashMap<>();
        data.put("access_token", appClass.getAccessToken());
        data.put("module", "SafetyItem Log");
        data.put("token", appClass.getNewFirebaseToken());


        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, data,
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(error instanceof ServerError) {
                            responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                        } else {
                            responseHandler.onFailed(requestCode, "No Internet Connection.");
                        }
                    }
                });
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    /**
     * Its form body is identical to saveFirebaseToken's, so only the endpoint path tells the
     * server to delete the token instead of storing it.
     */
    public static Request deleteFirebaseToken(final int requestCode, final ResponseHandler responseHandler) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "deleteFirebaseToken";
        final String FIREBASEAPI_CONTROLLER = "FireBaseMobile";
        String URL = String.format("%s/%s/%s", APIConstants.DOMAIN, FIREBASEAPI_CONTROLLER, METHOD);

        final Map<String, String> data = new HashMap<>();
        data.put("access_token", appClass.getAccessToken());
        data.put("module", "SafetyItem Log");
        // The token to remove is read from getNewFirebaseToken(), the same getter the save call
        // uses.
        data.put("token", appClass.getNewFirebaseToken());


        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, data,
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(error instanceof ServerError) {
                            responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                        } else {
                            responseHandler.onFailed(requestCode, "No Internet Connection.");
                        }
                    }
                });
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }
}
