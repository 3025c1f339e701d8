/*
 * Carries page size, current page, sort orders and filter groups between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share one order: page size, current page,
 * sort orders, then filter groups. Both sides must keep that order, or each later value lands in
 * the wrong field.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchCriteriaModel implements Parcelable {
    private int page_size;
    private int current_page;
    private List<SortOrderModel> sort_orders;
    private List<FilterGroups> filter_groups;

    public SearchCriteriaModel() {
    }

    public SearchCriteriaModel(Parcel in) {
        page_size = in.readInt();
        current_page = in.readInt();
        // Each list is assigned a new ArrayList before readList appends into it, so both lists are
        // non-null after unparceling, even when they were written as null.
        in.readList(sort_orders = new ArrayList<>(), SortOrderModel.class.getClassLoader());
        in.readList(filter_groups = new ArrayList<>(), FilterGroups.class.getClassLoader());
    }

    public static final Creator<SearchCriteriaModel> CREATOR = new Creator<SearchCriteriaModel>() {
        @Override
        public SearchCriteriaModel createFromParcel(Parcel in) {
            return new SearchCriteriaModel(in);
        }

        @Override
        public SearchCriteriaModel[] newArray(int size) {
            return new SearchCriteriaModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page_size);
        dest.writeInt(current_page);
        dest.writeList(sort_orders);
        dest.writeList(filter_groups);
    }
}
