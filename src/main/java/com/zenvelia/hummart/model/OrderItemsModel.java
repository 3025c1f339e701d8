/*
 * Holds one order line from the server and carries it between screens inside a Parcel. The
 * protected constructor and writeToParcel mirror each other field by field, and CREATOR is the
 * entry Android uses to rebuild instances and arrays. Because parent_item nests another
 * OrderItemsModel, parcelling a bundle part also writes its bundle line. extension_attributes
 * travels as its own Parcelable.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of an order. A bundle's parts carry their bundle line as parent_item. Parcelable, as
 * orders travel in Intents.
 */
public class OrderItemsModel implements Parcelable {

    private String name, sku;
    /**
     * Amounts stay as the text the server sent.
     */
    private String price_incl_tax, base_row_total_incl_tax;
    private int qty_ordered;
    /**
     * Null for a line outside a bundle; writeParcelable writes a null marker and readParcelable
     * returns null for it, so such a line comes back with a null parent.
     */
    private OrderItemsModel parent_item;
    private OrderHistoryExtensionAttributeModel extension_attributes;

    /**
     * Reads in the order writeToParcel writes.
     */
    protected OrderItemsModel(Parcel in) {
        name = in.readString();
        sku = in.readString();
        price_incl_tax = in.readString();
        base_row_total_incl_tax = in.readString();
        qty_ordered = in.readInt();
        // A Parcel holds no field names, so these reads must keep the exact sequence of
        // writeToParcel or each value lands in the wrong field; the class loaders let
        // readParcelable find the nested classes.
        parent_item = in.readParcelable(OrderItemsModel.class.getClassLoader());
        extension_attributes = in.readParcelable(OrderHistoryExtensionAttributeModel.class.getClassLoader());
    }

    public static final Creator<OrderItemsModel> CREATOR = new Creator<OrderItemsModel>() {
        @Override
        public OrderItemsModel createFromParcel(Parcel in) {
            return new OrderItemsModel(in);
        }

        @Override
        public OrderItemsModel[] newArray(int size) {
            return new OrderItemsModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice_incl_tax() {
        return price_incl_tax;
    }

    public String getBase_row_total_incl_tax() {
        return base_row_total_incl_tax;
    }

    public int getQty_ordered() {
        return qty_ordered;
    }

    public OrderItemsModel getParent_item() {
        return parent_item;
    }

    public OrderHistoryExtensionAttributeModel getExtension_attributes() {
        return extension_attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sku);
        dest.writeString(price_incl_tax);
        dest.writeString(base_row_total_incl_tax);
        dest.writeInt(qty_ordered);
        dest.writeParcelable(parent_item, flags);
        dest.writeParcelable(extension_attributes, flags);
    }
}
