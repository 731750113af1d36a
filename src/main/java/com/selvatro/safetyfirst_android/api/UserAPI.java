/*
 * Builds the Volley requests for signing in, refreshing the session tokens and listing users.
 * login and refreshToken take their credentials from an OAuthentication object instead of
 * ApplicationClass, and both decode success data into a Login model. getUsers reads the stored
 * access token and returns a People list. login maps transport errors to its own messages, while
 * the other two pass them to the caller's errorListener. Each method returns an unsent request for
 * the caller to enqueue.
 */
package com.selvatro.safetyfirst_android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.helpers.VolleyPostRequestHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.models.APIResponse;
import com.selvatro.safetyfirst_android.models.Login;
import com.selvatro.safetyfirst_android.models.OAuthentication;
import com.selvatro.safetyfirst_android.models.People;
import com.selvatro.safetyfirst_android.utilities.GSONUtility;
import com.selvatro.safetyfirst_android.utilities.SocketTimeOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserAPI {

    public static Request login(final int requestCode, OAuthentication authentication, final ResponseHandler responseHandler) {

        final String METHOD = "signin";
        final String AUTH_CONTROLLER = "Auth";
        // The path has an extra segment: D/Auth/login/signin.
        String URL = String.format("%s/%s/%s/%s", APIConstants.DOMAIN, AUTH_CONTROLLER, "login", METHOD);

        // No access token is sent here; the secret key and a fixed module name go with the email
        // and password.
        final Map<String, String> data = new HashMap<>();
        data.put("email", authentication.getEmail());
        data.put("password", authentication.getPassword());
        data.put("secret_key", authentication.getClientSecret());
        data.put("module", "safety first");

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);
                        if(result.isSuccess()) {
                            // On success data is reparsed into a Login, the same type refreshToken
                            // returns, so one handler can treat both alike.
                            Login loginResult = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), Login.class);
                            responseHandler.onSuccess(requestCode, loginResult);
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, e.g. no connection or a
                // timeout, so there is no status code to read.
                if(error.networkResponse == null) responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                else {
                    // Only status 401 is read as bad credentials; any other status, such as 500,
                    // falls back to the generic server message.
                    if(error.networkResponse.statusCode == 401) responseHandler.onFailed(requestCode, "WRONG USERNAME/PASSWORD");
                    else responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                }
            }
        });
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    public static Request getUsers(final int requestCode, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final ApplicationClass appClass = ApplicationClass.getInstance();
        final String METHOD = "getUsers";
        // Only the access token goes in the query string, e.g.
        // D/SafetyFirstMobile/getUsers?access_token=T.
        String URL = String.format("%s/%s/%s?%s=%s", APIConstants.DOMAIN, "SafetyFirstMobile", METHOD,
                "access_token", appClass.getAccessToken());

        Request<JSONObject> request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                if(result.isSuccess()) {

                    // The payload is a List<People>.
                    List<People> peopleList = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), new TypeToken<ArrayList<People>>(){}.getType());

                    responseHandler.onSuccess(requestCode, peopleList);
                } else {

                    responseHandler.onFailed(requestCode, result.getMessage());
                }

            }
        }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }

    public static Request refreshToken(final int requestCode, OAuthentication authentication, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        final String METHOD = "refreshAccessToken";
        final String AUTH_CONTROLLER = "Auth";
        // Unlike login, this path has no login segment: D/Auth/refreshAccessToken.
        String URL = String.format("%s/%s/%s",APIConstants.DOMAIN, AUTH_CONTROLLER, METHOD);

        final Map<String, String> data = new HashMap<>();
        // Both the refresh token and the current access token come from authentication, not from
        // ApplicationClass, so the caller decides which pair is renewed.
        data.put("refresh_token", authentication.getRefreshToken());
        data.put("access_token", authentication.getAccessToken());
        data.put("secret_key", authentication.getClientSecret());

        VolleyPostRequestHelper request = new VolleyPostRequestHelper(Request.Method.POST, URL, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        APIResponse result = GSONUtility.createGsonBuilder().create().fromJson(response.toString(), APIResponse.class);

                        if(result.isSuccess()) {

                            // Decodes the new session into Login; this method does not store the
                            // tokens anywhere, it only hands them to the handler.
                            Login loginResult = GSONUtility.createGsonBuilder().create().fromJson(new Gson().toJson(result.getData()), Login.class);
                            responseHandler.onSuccess(requestCode, loginResult);
                        } else {

                            responseHandler.onFailed(requestCode, result.getMessage());
                        }
                    }
                }, errorListener);
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }
}
