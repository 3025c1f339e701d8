/*
 * Holds extra product attributes: minimum and maximum bundle prices, a catalog rule price, option
 * and brand names as strings, an int special_price_valid, and a list of BundleProductOptionModel.
 * It can be built empty and filled through setters, or rebuilt from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExtensionAttributeModel implements Parcelable {

    private String bundle_min_price, bundle_max_price;
    private String catalog_rule_price;
    private String option_name,brand_name;
    private int special_price_valid;

    private List<BundleProductOptionModel> bundle_product_options;

    /**
     * Leaves every field null or 0, including the option list, so getBundleProductOption returns
     * null until it is set.
     */
    public ExtensionAttributeModel() {
    }

    public ExtensionAttributeModel(Parcel in) {
        bundle_min_price = in.readString();
        bundle_max_price = in.readString();
        catalog_rule_price = in.readString();
        option_name = in.readString();
        brand_name = in.readString();
        special_price_valid = in.readInt();
        // The assignment inside the call creates a fresh list and readList fills it, so after
        // unparceling the list is not null: a null list written by writeList comes back empty.
        in.readList(bundle_product_options = new ArrayList<>(), BundleProductOptionModel.class.getClassLoader());

    }

    public static final Creator<ExtensionAttributeModel> CREATOR = new Creator<ExtensionAttributeModel>() {
        @Override
        public ExtensionAttributeModel createFromParcel(Parcel in) {
            return new ExtensionAttributeModel(in);
        }

        @Override
        public ExtensionAttributeModel[] newArray(int size) {
            return new ExtensionAttributeModel[size];
        }
    };

    public String getBundleMinPrice() {
        return bundle_min_price;
    }

    public void setBundleMinPrice(String bundle_min_price) {
        this.bundle_min_price = bundle_min_price;
    }

    public String getBundleMaxPrice() {
        return bundle_max_price;
    }

    public void setBundleMaxPrice(String bundle_max_price) {
        this.bundle_max_price = bundle_max_price;
    }

    public List<BundleProductOptionModel> getBundleProductOption() {
        return bundle_product_options;
    }

    public void setBundleProductOption(List<BundleProductOptionModel> bundle_product_options) {
        this.bundle_product_options = bundle_product_options;
    }

    public String getCatalog_rule_price() {
        return catalog_rule_price;
    }

    public void setCatalog_rule_price(String catalog_rule_price) {
        this.catalog_rule_price = catalog_rule_price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bundle_min_price);
        dest.writeString(bundle_max_price);
        dest.writeString(catalog_rule_price);
        dest.writeString(option_name);
        dest.writeString(brand_name);
        // same order as the Parcel constructor reads
        dest.writeInt(special_price_valid);
        // writeList writes each element with writeValue, so every element must be a type Parcel
        // can marshal, such as a Parcelable, or this throws.
        dest.writeList(bundle_product_options);
    }

    public int getSpecial_price_valid() {
        return special_price_valid;
    }

    public void setSpecial_price_valid(int special_price_valid) {
        this.special_price_valid = special_price_valid;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }
}
