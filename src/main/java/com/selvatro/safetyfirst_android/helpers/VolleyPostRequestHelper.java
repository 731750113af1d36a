/*
 * Sends the given fields as a form with a fixed set of identifying headers, then parses the whole
 * reply body into one JSONObject for the listener. Header values come from ApplicationClass each
 * time Volley asks for them, so they follow the current project, user and device. The multipart
 * subclass reuses getParams and getHeaders and replaces only the body.
 */
package com.selvatro.safetyfirst_android.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvatro.safetyfirst_android.business.ApplicationClass;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POST (application/x-www-form-urlencoded) whose answer is read as a JSON object.
 */
public class VolleyPostRequestHelper extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    /**
     * The caller's map is kept, not copied, and getParams filters it again on each call.
     */
    private Map<String, String> params;

    public VolleyPostRequestHelper(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Null values are left out: Volley cannot encode them, and a missing field reads as null on
     * the server too.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A new map leaves the caller's map untouched; for example, {"a":"1","b":null} gives
        // {"a":"1"}.
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        return form;
    }

    /**
     * The same headers as VolleyStringRequestHelper, built on every request.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<>();
        ApplicationClass ctrl = ApplicationClass.getInstance();
        // A missing id is sent as an empty header value rather than left out.
        headers.put("Global_project_id", ctrl.getProjectId() != null ? ctrl.getProjectId() : "");
        headers.put("Module_name", "safety_first");
        headers.put("Global_user_id", ctrl.getSavedUserId() != null ? ctrl.getSavedUserId() : "");
        headers.put("Isi95mobile", "true");
        headers.put("Platform", "Android");
        headers.put("Device_id", ctrl.getSavedDeviceId() != null ? ctrl.getSavedDeviceId() : "");

        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or utf-8 when it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A body that is not a JSON object, such as a JSON array or an HTML page, ends here
            // and reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
