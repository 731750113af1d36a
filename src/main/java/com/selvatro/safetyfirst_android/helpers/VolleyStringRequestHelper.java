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

    public VolleyStringRequestHelper(int method, String url, Response.Listener<String> response, Response.ErrorListener listener) {
        super(method, url, response, listener);
    }

    /**
     * Built on every request, so a changed project or user id is picked up by the next request.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> params = new HashMap<>();
        ApplicationClass ctrl = ApplicationClass.getInstance();
        // Missing ids are sent as empty strings rather than null header values.
        params.put("Global_project_id", ctrl.getProjectId() != null ? ctrl.getProjectId() : "");
        params.put("Module_name", "safety_first");
        params.put("Global_user_id", ctrl.getUserId_2() != null ? ctrl.getUserId_2() : "");
        params.put("Isi95mobile", "true");
        params.put("Platform", "Android");
        params.put("Device_id", ctrl.getDeviceId_2() != null ? ctrl.getDeviceId_2(): "");

        return params;
    }
}
