package com.selvatro.safetyfirst_android.models;

import com.google.gson.annotations.SerializedName;

/**
 * One option chosen in a list filter, such as an area or a deck: its id and display name.
 */
public class FilterData {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;
}
