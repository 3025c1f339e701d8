/*
 * Wraps a list of Filters and moves it through a Parcel with writeList and readList, rebuilding
 * instances through CREATOR.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterGroups implements Parcelable {

    private List<Filters> filters;

    /**
     * Leaves filters null; writeToParcel then writes a null list, which the Parcel constructor
     * reads back as an empty list.
     */
    public FilterGroups() {
    }
    public FilterGroups(Parcel in) {

        in.readList(filters = new ArrayList<>(), Filters.class.getClassLoader());
    }

    public static final Creator<FilterGroups> CREATOR = new Creator<FilterGroups>() {
        @Override
        public FilterGroups createFromParcel(Parcel in) {
            return new FilterGroups(in);
        }

        @Override
        public FilterGroups[] newArray(int size) {
            return new FilterGroups[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(filters);
    }
}
