/*
 * Holds one sort instruction, a field name and a direction string, and is parceled as an element
 * of SearchCriteriaModel's sort order list. writeToParcel writes the field and then the direction,
 * and the Parcel constructor reads them in that order. Neither string is checked, so any text,
 * including null, passes through unchanged.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SortOrderModel implements Parcelable {

    private String field;
    private String direction;

    public SortOrderModel() {
    }

    public SortOrderModel(Parcel in) {
        field = in.readString();
        direction = in.readString();
    }

    public static final Creator<SortOrderModel> CREATOR = new Creator<SortOrderModel>() {
        @Override
        public SortOrderModel createFromParcel(Parcel in) {
            return new SortOrderModel(in);
        }

        @Override
        public SortOrderModel[] newArray(int size) {
            return new SortOrderModel[size];
        }
    };

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field);
        dest.writeString(direction);
    }
}
