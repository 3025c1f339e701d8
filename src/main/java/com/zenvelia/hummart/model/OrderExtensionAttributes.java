/*
 * Carries an order's chosen delivery date and slot across screens as a Parcelable. The Parcel
 * constructor reads the date and then the slot, the order in which writeToParcel writes them. Both
 * fields are strings, so swapping the order in only one method would silently exchange the two
 * values.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extension attributes of an order: the delivery day ("yyyy-MM-dd 00:00:00") and slot chosen at
 * checkout.
 */
public class OrderExtensionAttributes implements Parcelable {

    /**
     * Both are kept as text; nothing here parses the date.
     */
    private String shipping_arrival_date, shipping_arrival_slot;

    /**
     * Reads in the order writeToParcel writes.
     */
    protected OrderExtensionAttributes(Parcel in) {
        // readString mirrors writeString, so a null written here comes back as null.
        shipping_arrival_date = in.readString();
        shipping_arrival_slot = in.readString();
    }

    public static final Creator<OrderExtensionAttributes> CREATOR = new Creator<OrderExtensionAttributes>() {
        @Override
        public OrderExtensionAttributes createFromParcel(Parcel in) {
            return new OrderExtensionAttributes(in);
        }

        @Override
        public OrderExtensionAttributes[] newArray(int size) {
            return new OrderExtensionAttributes[size];
        }
    };

    public String getShipping_arrival_date() {
        return shipping_arrival_date;
    }

    public String getShipping_arrival_slot() {
        return shipping_arrival_slot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shipping_arrival_date);
        dest.writeString(shipping_arrival_slot);
    }
}
