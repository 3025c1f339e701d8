/*
 * Holds one product attribute (a code, an untyped value and a list of label/value options) and
 * moves it between Android components as a Parcelable. writeToParcel writes the code and then the
 * options list. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two methods must change together.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductAttributeModel implements Parcelable {
    private String attribute_code;
    /**
     * Declared as Object, so callers must check or cast the runtime type before using it.
     */
    private Object value;
    private List<LabelValueModel> options;

    public ProductAttributeModel() {
    }

    public ProductAttributeModel(String attributeCode) {
        this.attribute_code = attributeCode;
    }

    public ProductAttributeModel(Parcel in) {
        attribute_code = in.readString();
        // A fresh list is created and stored in options first, and then readList appends the
        // parceled elements to it. The class loader resolves the element classes, and a list
        // written as null comes back empty rather than null.
        in.readList(options = new ArrayList<>(), LabelValueModel.class.getClassLoader());
    }

    public static final Creator<ProductAttributeModel> CREATOR = new Creator<ProductAttributeModel>() {
        @Override
        public ProductAttributeModel createFromParcel(Parcel in) {
            return new ProductAttributeModel(in);
        }

        @Override
        public ProductAttributeModel[] newArray(int size) {
            return new ProductAttributeModel[size];
        }
    };

    public String getAttribute_code() {
        return attribute_code;
    }

    public void setAttribute_code(String attribute_code) {
        this.attribute_code = attribute_code;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<LabelValueModel> getOptions() {
        return options;
    }

    public void setOptions(List<LabelValueModel> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attribute_code);
        dest.writeList(options);
    }
}
