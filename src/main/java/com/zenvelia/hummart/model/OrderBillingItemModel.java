/*
 * Carries an order's billing name and street lines between screens as a Parcelable. Its only
 * constructor reads a Parcel and is reached through CREATOR. That constructor and writeToParcel
 * must keep the same field order: firstname, then prefix, then street.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The billing address of an order: the name shown and its street lines.
 */
public class OrderBillingItemModel implements Parcelable {

    private String firstname, prefix;
    private List<String> street;

    /**
     * Reads in the order writeToParcel writes.
     */
    protected OrderBillingItemModel(Parcel in) {
        firstname = in.readString();
        prefix = in.readString();
        // createStringArrayList returns null when writeStringList wrote a null list, so a missing
        // street stays null after the trip.
        street = in.createStringArrayList();
    }

    public static final Creator<OrderBillingItemModel> CREATOR = new Creator<OrderBillingItemModel>() {
        @Override
        public OrderBillingItemModel createFromParcel(Parcel in) {
            return new OrderBillingItemModel(in);
        }

        @Override
        public OrderBillingItemModel[] newArray(int size) {
            return new OrderBillingItemModel[size];
        }
    };

    public String getFirstname() {
        return firstname;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<String> getStreet() {
        return street;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstname);
        dest.writeString(prefix);
        dest.writeStringList(street);
    }
}
