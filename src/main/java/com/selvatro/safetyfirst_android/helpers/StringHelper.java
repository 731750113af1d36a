package com.selvatro.safetyfirst_android.helpers;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * String splitting for the id lists of the attachment queries.
 */
public class StringHelper {

    /**
     * Takes a JSON array text such as ["a1","b2"] or a bare id such as a1. "[]" gives no ids.
     */
    public static String[] splitStringArrayToArray(String value) {
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                String[] ids = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    ids[i] = array.getString(i);
                }
                return ids;
            } catch (JSONException e) {
                // Not a JSON array after all: taken as one id below.
            }
        }
        return new String[]{value};
    }
}
