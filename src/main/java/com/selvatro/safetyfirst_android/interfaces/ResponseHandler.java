package com.selvatro.safetyfirst_android.interfaces;

/**
 * Receives the outcome of every api/* request, tagged with the caller's request code. The
 * response type depends on the request (a list, a model, a message, a Bitmap or a byte[]).
 */
public interface ResponseHandler {

    void onSuccess(int requestCode, Object response);

    /**
     * message is never null; the screens match it against the server's error texts.
     */
    void onFailed(int requestCode, String message);
}
