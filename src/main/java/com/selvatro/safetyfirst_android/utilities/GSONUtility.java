package com.selvatro.safetyfirst_android.utilities;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * The Gson set-up shared by every request.
 */
public class GSONUtility {

    /**
     * Whole numbers inside untyped values (APIResponse.data) stay whole, so an id 42 that is
     * written back to JSON and read into a String field gives "42", not "42.0".
     */
    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
    }

    public static String convertToJSON(Object object) {
        return createGsonBuilder().create().toJson(object);
    }
}
