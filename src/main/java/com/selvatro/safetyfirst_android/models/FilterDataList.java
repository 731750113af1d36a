package com.selvatro.safetyfirst_android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter on one column of a list: the column name and the ids chosen for it. The list
 * screens pass their filters on in a Bundle, so it is Parcelable, and turn them into JSON for
 * a request.
 */
public class FilterDataList implements Parcelable {

    @SerializedName("column")
    private String column;

    @SerializedName("values")
    private List<String> values = new ArrayList<>();

    public FilterDataList(){
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected FilterDataList(Parcel in) {
        column = in.readString();
        values = in.createStringArrayList();
    }

    public static final Creator<FilterDataList> CREATOR = new Creator<FilterDataList>() {
        @Override
        public FilterDataList createFromParcel(Parcel in) {
            return new FilterDataList(in);
        }

        @Override
        public FilterDataList[] newArray(int size) {
            return new FilterDataList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(column);
        dest.writeStringList(values);
    }
}
