/*
 * Carries one order line's product image path as a Parcelable; a single string is written and read
 * back. Only a Parcel builds it, through CREATOR.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extension attributes of an order line: the image path of its product on the shop host.
 */
public class OrderHistoryExtensionAttributeModel implements Parcelable {

    /**
     * Stored and returned as given; nothing here turns the path into a full URL.
     */
    private String image_url;

    protected OrderHistoryExtensionAttributeModel(Parcel in) {
        image_url = in.readString();
    }

    public static final Creator<OrderHistoryExtensionAttributeModel> CREATOR = new Creator<OrderHistoryExtensionAttributeModel>() {
        @Override
        public OrderHistoryExtensionAttributeModel createFromParcel(Parcel in) {
            return new OrderHistoryExtensionAttributeModel(in);
        }

        @Override
        public OrderHistoryExtensionAttributeModel[] newArray(int size) {
            return new OrderHistoryExtensionAttributeModel[size];
        }
    };

    public String getImage_url() {
        return image_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single write, matched by the single readString in the constructor.
        dest.writeString(image_url);
    }
}
