/*
 * Holds one payment method offer, its code and display title, and passes it through Parcels. The
 * public no-argument constructor and the setters fill it after creation. writeToParcel writes the
 * code and then the title, the protected constructor reads them back in that sequence, and CREATOR
 * supplies instances and arrays to the framework.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment method offered for the cart: its code and title. Parcelable, as it travels in
 * Intents and fragment arguments.
 */
public class ShippingResponsePaymentMethodPOJO implements Parcelable {

    private String code, title;

    public ShippingResponsePaymentMethodPOJO() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ShippingResponsePaymentMethodPOJO(Parcel in) {
        code = in.readString();
        title = in.readString();
    }

    public static final Creator<ShippingResponsePaymentMethodPOJO> CREATOR = new Creator<ShippingResponsePaymentMethodPOJO>() {
        @Override
        public ShippingResponsePaymentMethodPOJO createFromParcel(Parcel in) {
            return new ShippingResponsePaymentMethodPOJO(in);
        }

        @Override
        public ShippingResponsePaymentMethodPOJO[] newArray(int size) {
            return new ShippingResponsePaymentMethodPOJO[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to be appended here and read at the same position in the Parcel
        // constructor, or title and any later values shift.
        dest.writeString(code);
        dest.writeString(title);
    }
}
