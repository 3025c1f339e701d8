/*
 * Carries a list of DeepLinkListData entries plus a flag and a title string, and can be passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same order: typed list, one byte for the flag, then the title.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeepLinkData implements Parcelable {
    private ArrayList<DeepLinkListData> data;
    private boolean cmsPage;
    private String cmsTitle;

    protected DeepLinkData(Parcel in) {
        data = in.createTypedArrayList(DeepLinkListData.CREATOR);
        // The boolean travels as a byte: writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        cmsPage = in.readByte() != 0;
        cmsTitle = in.readString();
    }

    public static final Creator<DeepLinkData> CREATOR = new Creator<DeepLinkData>() {
        @Override
        public DeepLinkData createFromParcel(Parcel in) {
            return new DeepLinkData(in);
        }

        @Override
        public DeepLinkData[] newArray(int size) {
            return new DeepLinkData[size];
        }
    };

    public ArrayList<DeepLinkListData> getData() {
        return data;
    }

    public void setData(ArrayList<DeepLinkListData> data) {
        this.data = data;
    }

    public boolean isCmsPage() {
        return cmsPage;
    }

    public void setCmsPage(boolean cmsPage) {
        this.cmsPage = cmsPage;
    }

    public String getCmsTitle() {
        return cmsTitle;
    }

    public void setCmsTitle(String cmsTitle) {
        this.cmsTitle = cmsTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeByte((byte) (cmsPage ? 1 : 0));
        dest.writeString(cmsTitle);
    }
}
