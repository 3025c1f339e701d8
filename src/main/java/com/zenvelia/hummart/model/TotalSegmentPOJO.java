/*
 * Carries one code and its double value from the cart totals through a Parcel: writeToParcel
 * writes the string and then the double, and the protected constructor reads them back in that
 * sequence.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One named amount of the cart totals, such as "fee_amount".
 */
public class TotalSegmentPOJO implements Parcelable {

    private String code;
    /**
     * Unlike the text amounts of the order models, this is a number that needs no parsing; it is
     * 0.0 when never set.
     */
    private double value;

    /**
     * Reads in the order writeToParcel writes.
     */
    protected TotalSegmentPOJO(Parcel in) {
        code = in.readString();
        value = in.readDouble();
    }

    public static final Creator<TotalSegmentPOJO> CREATOR = new Creator<TotalSegmentPOJO>() {
        @Override
        public TotalSegmentPOJO createFromParcel(Parcel in) {
            return new TotalSegmentPOJO(in);
        }

        @Override
        public TotalSegmentPOJO[] newArray(int size) {
            return new TotalSegmentPOJO[size];
        }
    };

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeDouble(value);
    }
}
