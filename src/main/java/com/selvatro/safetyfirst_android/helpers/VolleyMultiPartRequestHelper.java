package com.selvatro.safetyfirst_android.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

/**
 * multipart/form-data POST: the map's fields as text parts and the file at filePath as the part
 * "file". Headers and the JSON answer are handled as in VolleyPostRequestHelper.
 */
public class VolleyMultiPartRequestHelper extends VolleyPostRequestHelper {

    private final String boundary = "SafetyFirst" + System.currentTimeMillis();
    private String filePath;

    /**
     * responseClass is not used: the caller parses the JSON answer itself.
     */
    public VolleyMultiPartRequestHelper(String url, String filePath, Class<?> responseClass, Map<String, String> params,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, params, listener, errorListener);
        this.filePath = filePath;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * A file that cannot be read fails the request, which reaches the error listener.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : getParams().entrySet()) {
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }

            File file = new File(filePath);
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return body.toByteArray();
    }
}
