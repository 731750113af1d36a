/*
 * Builds Volley requests for the shared lookup lists, file downloads, attachment upload and
 * delete, and the app update check. Each static method formats a URL from APIConstants.DOMAIN, a
 * controller segment and the access token held by ApplicationClass. It attaches a listener that
 * decodes the server envelope into APIResponse, then returns the request with a retry policy set
 * but not queued, so callers must add it to a Volley queue themselves. A successful envelope
 * reaches ResponseHandler.onSuccess with the typed data and the caller's requestCode, while a
 * failed one reaches onFailed with the server's message. Transport errors go to the caller's
 * ErrorListener, except in the two download methods, which turn them into onFailed messages.
 */
package com.selvatro.safetyfirst_android.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.helpers.InputStreamRequestHelper;
import com.selvatro.safetyfirst_android.helpers.VolleyMultiPartRequestHelper;
import com.selvatro.safetyfirst_android.helpers.VolleyPostRequestHelper;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;
import com.selvatro.safetyfirst_android.models.APIResponse;
import com.selvatro.safetyfirst_android.models.AccidentType;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.Status;
import com.selvatro.safetyfirst_android.models.Supplier;
import com.selvatro.safetyfirst_android.models.Update;
import com.selvatro.safetyfirst_android.models.UploadedAttachment;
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
 * Request type that every method returns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class CommonAPI {


    // requestCode is passed back unchanged in both callbacks, so one ResponseHandler can tell
    // several outstanding calls apart. The token is read once, here, so a request built before a
    // token change still carries the old token.
    public static Request getProjectList(final int requestCode, final ResponseHandler responseHandler, final Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        // The result is DOMAIN + "/SafetyFirstMobile/getProjects?access_token=" + token. The token
        // is inserted as-is, with no URL encoding.
        String url = String.format("%s/%s/%s?%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getProjects",
                "access_token", appClass.getAccessToken());

        // With a null body, JsonObjectRequest sends a GET. The listener runs only when the reply
        // parses as a JSON object; network and HTTP errors go to errorListener instead.
        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                // The envelope is decoded first, so isSuccess and getMessage can
                                // be checked before any assumption is made about the payload's
                                // shape.
                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    final List<Project> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    // After the first parse, getData holds generic Gson structures
                                    // rather than Project objects. It is therefore written back to
                                    // JSON text and parsed a second time against the typed list;
                                    // plain Gson is enough for writing, while reading uses the
                                    // configured builder.
                                    String response = new Gson().toJson(apiResponse.getData());

                                    // The anonymous TypeToken subclass keeps the
                                    // ArrayList<Project> element type that erasure would otherwise
                                    // drop, so Gson builds Project objects instead of maps.
                                    Type type = new TypeToken<ArrayList<Project>>() {
                                    }.getType();

                                    data = gson.fromJson(response, type);
                                    // An empty data array arrives as an empty list. A missing or
                                    // null data value serialises to "null" and comes back as null,
                                    // so handlers should allow for both.
                                    responseHandler.onSuccess(requestCode, data);

                                } else {

                                    // The server's message is forwarded unchanged, and nothing
                                    // from data is decoded on this path.
                                    responseHandler.onFailed(requestCode, apiResponse.getMessage());

                                }
                            }
                        }
                        , errorListener);

        // Uses the standard retry policy; the upload and the two downloads use the extended one
        // instead.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    // Decodes the project's chart data as a list of Status objects, using the same envelope and
    // double-parse steps as getProjectList.
    public static Request getChartData(final int requestCode, String projectId, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        ApplicationClass appClass = ApplicationClass.getInstance();

        // projectId is placed before the token, both unencoded; for example, projectId "12" gives
        // ".../getChartDataByStatus?project_id=12&access_token=" + token.
        String url = String.format("%s/%s/%s?%s=%s&%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getChartDataByStatus",
                "project_id", projectId,
                "access_token", appClass.getAccessToken());

        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<Status> statuses;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    // Same round trip as in getProjectList: generic data back to
                                    // JSON text, then typed parsing with the configured Gson.
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<Status>>() {
                                    }.getType();

                                    statuses = gson.fromJson(response, type);
                                    responseHandler.onSuccess(requestCode, statuses);

                                } else {

                                    responseHandler.onFailed(requestCode, apiResponse.getMessage());

                                }
                            }
                        }
                        , errorListener);

        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    // Fetches the project's areas as a list of Area objects; only the endpoint name and model type
    // differ from getChartData.
    public static Request getAreaVenues(final int requestCode, String projectId, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        ApplicationClass appClass = ApplicationClass.getInstance();

        // Here the token comes before project_id, so projectId "12" gives
        // ".../getAreas?access_token=" + token + "&project_id=12".
        String url = String.format("%s/%s/%s?%s=%s&%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getAreas",
                "access_token", appClass.getAccessToken(),
                "project_id", projectId);

        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<Area> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<Area>>() {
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


    // Fetches the project's decks as a list of Deck objects, with the same query layout as
    // getAreaVenues.
    public static Request getDecks(final int requestCode, String projectId, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s?%s=%s&%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getDecks",
                "access_token", appClass.getAccessToken(),
                "project_id", projectId);


        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<Deck> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    // The generic payload is re-serialised so the second parse can
                                    // map it onto Deck.
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<Deck>>() {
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


    // Discipline lists come from the CommonMobile controller rather than SafetyFirstMobile.
    public static Request getAllDisciplines(final int requestCode, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        ApplicationClass appClass = ApplicationClass.getInstance();

        // Besides the token, a fixed url_link value is always sent; callers cannot choose it.
        String url = String.format("%s/%s/%s?%s=%s&%s=%s",
                APIConstants.DOMAIN, "CommonMobile", "getDisciplines",
                "url_link", "ui.safety.landingpage",
                "access_token", appClass.getAccessToken());

        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<Discipline> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<Discipline>>() {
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


    // Suppliers are requested without any project filter, so the same list comes back whichever
    // project is open.
    public static Request getAllSuppliers(final int requestCode, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s?%s=%s",
                APIConstants.DOMAIN, "CommonMobile", "getSuppliers",
                "access_token", appClass.getAccessToken());

        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<Supplier> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<Supplier>>() {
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


    // Accident types also take no project parameter; the reply is decoded as a list of
    // AccidentType.
    public static Request getAccidentTypes(final int requestCode, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {

        ApplicationClass appClass = ApplicationClass.getInstance();
        String url = String.format("%s/%s/%s?%s=%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "getAccidentTypes",
                "access_token", appClass.getAccessToken());


        Request request = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                                if (apiResponse.isSuccess()) {

                                    List<AccidentType> data;

                                    Gson gson = GSONUtility.createGsonBuilder().create();
                                    String response = new Gson().toJson(apiResponse.getData());

                                    Type type = new TypeToken<ArrayList<AccidentType>>() {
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


    // No access token and no ErrorListener are used here. The URL is DOWNLOAD_IMAGE_URL + "/" +
    // fileName, and errors are turned into onFailed messages inside this method.
    public static Request downloadImageFromServer(final int requestCode, final String fileName, final ResponseHandler responseHandler) {

        String urlPath = String.format("%s/%s", APIConstants.DOWNLOAD_IMAGE_URL, fileName);

        // Passing 0 for both maximum dimensions tells ImageRequest not to downscale, so the bitmap
        // is decoded at the server image's full size.
        Request request = new ImageRequest(urlPath,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        // The decoded Bitmap is handed over as the success payload, with no
                        // envelope check, because the reply is an image rather than JSON.
                        responseHandler.onSuccess(requestCode, bitmap);

                    }
                }, 0, 0, null, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The null check keeps a null message out of Log.i.
                        if (error.getMessage() != null) {
                            Log.i("Done Failed", error.getMessage());
                        }

                        // Only a ServerError, meaning an error status returned by the server,
                        // yields the server message. Every other failure, such as a timeout or no
                        // connection, is reported as "No Internet Connection."
                        if (error instanceof ServerError) {
                            responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                        } else {
                            responseHandler.onFailed(requestCode, "No Internet Connection.");
                        }
                    }
                }
        );

        // The extended retry policy is used, as for the other file transfers.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicyExtended());

        return request;
    }


    // Same URL as downloadImageFromServer, but the raw bytes are delivered instead of a decoded
    // bitmap, so any file type can be fetched.
    public static Request downloadFileFromServer(final int requestCode, final String fileName, final ResponseHandler responseHandler) {

        String urlPath = String.format("%s/%s", APIConstants.DOWNLOAD_IMAGE_URL, fileName);

        Request request = new InputStreamRequestHelper(Request.Method.GET, urlPath,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] bytes) {

                        // When bytes is null, neither onSuccess nor onFailed is called, so the
                        // caller gets no callback for that request.
                        if (bytes != null) {
                            // An exception thrown inside the handler's onSuccess is caught and
                            // reported as onFailed. The handler can therefore receive onFailed
                            // after its onSuccess has already started.
                            try {

                                responseHandler.onSuccess(requestCode, bytes);

                            } catch (Exception e) {

                                responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                                e.printStackTrace();
                            }
                        }
                    }
                },

                // Error Listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Errors are mapped exactly as in downloadImageFromServer: a ServerError
                        // is reported as a server problem, and anything else as no connection.
                        if (error instanceof ServerError) {
                            responseHandler.onFailed(requestCode, "Problem Connecting to Server");
                        } else {
                            responseHandler.onFailed(requestCode, "No Internet Connection.");
                        }
                    }
                }, null);

        // The extended retry policy is used here as well.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicyExtended());

        return request;
    }


    // Uploads the file at filePath against the record identified by id. The reply is decoded as a
    // single UploadedAttachment rather than a list.
    public static Request uploadAttachments(final int requestCode, String id, final String filePath, final ResponseHandler responseHandler,
                                            Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        // The URL carries no query string; the token and id travel in the map given to the
        // multipart helper.
        String url = String.format("%s/%s/%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "uploadAttachment");


        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("access_token", appClass.getAccessToken());
        headersMap.put("id", id);

        Request request = new VolleyMultiPartRequestHelper(url, filePath, APIResponse.class, headersMap,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                        // Only the outcome flag is logged under ICHECK_TAG; the token is not
                        // logged.
                        Log.i("ICHECK_TAG", apiResponse.isSuccess() ? "Successful" : "not");

                        if (apiResponse.isSuccess()) {


                            UploadedAttachment data;

                            Gson gson = GSONUtility.createGsonBuilder().create();
                            String response = new Gson().toJson(apiResponse.getData());

                            // data is a single object here, so the class literal is enough and no
                            // TypeToken is needed.
                            data = gson.fromJson(response, UploadedAttachment.class);
                            Log.i("ICHECK_TAG", apiResponse.getMessage());
                            responseHandler.onSuccess(requestCode, data);

                        } else {
                            Log.i("ICHECK_TAG", apiResponse.getMessage());
                            responseHandler.onFailed(requestCode, apiResponse.getMessage());

                        }
                    }
                }
                , errorListener);

        // Uploads use the extended retry policy, like the downloads.
        request.setRetryPolicy(SocketTimeOut.getRetryPolicyExtended());

        return request;
    }


    // Removes an uploaded file from the record id. On success the handler receives the server's
    // message string rather than decoded data.
    public static Request deleteUploadFile(final int requestCode, String id, String filename, final ResponseHandler responseHandler,
                                           Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        String url = String.format("%s/%s/%s",
                APIConstants.DOMAIN, "SafetyFirstMobile", "deleteAttachment");


        // The token, id and filename are sent as POST parameters through VolleyPostRequestHelper
        // instead of in the URL.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", appClass.getAccessToken());
        paramsMap.put("id", id);
        paramsMap.put("filename", filename);

        Request request = new VolleyPostRequestHelper(Request.Method.POST, url, paramsMap,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                        if (apiResponse.isSuccess()) {

                            responseHandler.onSuccess(requestCode, apiResponse.getMessage());

                        } else {

                            responseHandler.onFailed(requestCode, apiResponse.getMessage());

                        }
                    }
                }
                , errorListener);

        request.setRetryPolicy(SocketTimeOut.getRetryPolicy());

        return request;
    }


    // Asks the server whether this app build needs an update. The reply's data is decoded as one
    // Update object.
    public static Request checkVersionUpdate(final int requestCode, final ResponseHandler responseHandler, Response.ErrorListener errorListener) {
        ApplicationClass appClass = ApplicationClass.getInstance();

        // replace removes every occurrence of "v2" anywhere in the formatted URL, domain included,
        // so this endpoint is addressed without that text. The URL also ends with a bare "?"
        // because all values are sent in the POST body.
        String url = String.format("%s/%s/%s?",
                APIConstants.DOMAIN, "CommonMobile", "isMobileUpdated").replace("v2", "");


        Map<String, String> map = new HashMap<>();
        map.put("access_token", appClass.getAccessToken());
        // The module id, version number and platform are fixed strings, so the server always
        // compares against "3.10.3" whatever build is running.
        map.put("module", "com.selvatro.safetyfirst_android");
        map.put("version_number", "3.10.3");
        map.put("platform", "Android");


        Request request = new VolleyPostRequestHelper(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        APIResponse apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse.class);

                        if (apiResponse.isSuccess()) {

                            Update data;

                            Gson gson = GSONUtility.createGsonBuilder().create();
                            String response = new Gson().toJson(apiResponse.getData());

                            // Decoded as a single Update object, through the same JSON round trip
                            // used for the lists.
                            data = gson.fromJson(response, Update.class);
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
}
