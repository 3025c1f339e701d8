/*
 * Holds two strings, a reference id and a banner type, and flattens them into a Parcel so that
 * DeepLinkData can carry a list of them through writeTypedList and createTypedArrayList with this
 * class's CREATOR.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeepLinkListData  implements Parcelable {
    private String refrence_id, banner_type;

    /**
     * Reads refrence_id before banner_type, the order writeToParcel uses; changing only one side
     * would swap the two values.
     */
    protected DeepLinkListData(Parcel in) {
        refrence_id = in.readString();
        banner_type = in.readString();
    }

    public static final Creator<DeepLinkListData> CREATOR = new Creator<DeepLinkListData>() {
        @Override
        public DeepLinkListData createFromParcel(Parcel in) {
            return new DeepLinkListData(in);
        }

        @Override
        public DeepLinkListData[] newArray(int size) {
            return new DeepLinkListData[size];
        }
    };

    public String getRefrence_id() {
        return refrence_id;
    }

    public void setRefrence_id(String refrence_id) {
        this.refrence_id = refrence_id;
    }

    public String getBanner_type() {
        return banner_type;
    }

    public void setBanner_type(String banner_type) {
        this.banner_type = banner_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refrence_id);
        dest.writeString(banner_type);
    }
}
