package com.selvatro.safetyfirst_android.utilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * Retry policies of the requests. Nothing is retried, so a save is never sent twice.
 */
public class SocketTimeOut {

    private static final int TIMEOUT_MS = 30000;
    private static final int TIMEOUT_EXTENDED_MS = 120000;

    /**
     * For the plain JSON calls.
     */
    public static RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * For image and file downloads and uploads, which take longer.
     */
    public static RetryPolicy getRetryPolicyExtended() {
        return new DefaultRetryPolicy(TIMEOUT_EXTENDED_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
