/*
 * Keeps the shipping amount of an order's payment and carries it through a Parcel: writeToParcel
 * writes the single string, the protected constructor reads it back, and CREATOR rebuilds
 * instances on the receiving side.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment part of an order; only the shipping amount is used, kept as text.
 */
public class OrderPaymentModel implements Parcelable {

    private String shipping_amount;

    protected OrderPaymentModel(Parcel in) {
        // The amount may be null; readString gives back null for a null that writeString wrote.
        shipping_amount = in.readString();
    }

    public static final Creator<OrderPaymentModel> CREATOR = new Creator<OrderPaymentModel>() {
        @Override
        public OrderPaymentModel createFromParcel(Parcel in) {
            return new OrderPaymentModel(in);
        }

        @Override
        public OrderPaymentModel[] newArray(int size) {
            return new OrderPaymentModel[size];
        }
    };

    public String getShipping_amount() {
        return shipping_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shipping_amount);
    }
}
