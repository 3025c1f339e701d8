/*
 * Holds a set of products together with a total count, and passes both as a Parcelable. The
 * no-argument constructor starts items as an empty list. Parceling writes the items list and then
 * total_count, and the Parcel constructor reads them back in that same order.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchProductResponse implements Parcelable {

    private List<Product> items;

    private int total_count;

    private SearchCriteriaModel search_criteria;

    public SearchProductResponse() {
        items = new ArrayList<>();
    }

    public SearchProductResponse(Parcel in) {
        // A raw ArrayList is assigned to items before readList appends the parceled entries, using
        // Product's class loader to resolve them, so items is non-null after unparceling.
        in.readList(items = new ArrayList(), Product.class.getClassLoader());
        total_count = in.readInt();
    }

    public static final Creator<SearchProductResponse> CREATOR = new Creator<SearchProductResponse>() {
        @Override
        public SearchProductResponse createFromParcel(Parcel in) {
            return new SearchProductResponse(in);
        }

        @Override
        public SearchProductResponse[] newArray(int size) {
            return new SearchProductResponse[size];
        }
    };

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        dest.writeInt(total_count);
    }
}
