/*
 * A Volley StringRequest that adds the same set of headers to each request. Project, user and
 * device ids are read from ApplicationClass, with an empty string in place of null. Module name,
 * mobile flag and platform are fixed values.
 */
package com.selvatro.safetyfirst_android.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.selvatro.safetyfirst_android.business.ApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyStringRequestHelper extends StringRequest {

    private Response.Listener<JSONObject> listener;

    public VolleyStringRequestHelper(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Volley calls getHeaders as it sends a request. The map is rebuilt on each call, so the
        // current saved ids are used rather than those present when the request was made.
        Map<String, String> headers = new HashMap<>();
        ApplicationClass ctrl = ApplicationClass.getInstance();
        headers.put("Global_project_id", ctrl.getProjectId() != null ? ctrl.getProjectId() : "");
        headers.put("Module_name", "safety_first");
        headers.put("Global_user_id", ctrl.getSavedUserId() != null ? ctrl.getSavedUserId() : "");
        headers.put("Isi95mobile", "true");
        headers.put("Platform", "Android");
        headers.put("Device_id", ctrl.getSavedDeviceId() != null ? ctrl.getSavedDeviceId(): "");

        return headers;
    }
}
