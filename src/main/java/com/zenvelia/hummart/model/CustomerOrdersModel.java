/*
 * Holds one order: its amounts, creation time, status and increment id as strings, item and
 * quantity counts as ints, a list of OrderItemsModel, and nested extension-attribute,
 * billing-address and payment objects. The only constructor reads from a Parcel, so code outside
 * this package gets instances through CREATOR and then changes them with setters. The Parcel
 * constructor and writeToParcel form one pair: each field is read at the same position where it
 * was written, so editing one side without the other moves every later value into the wrong field.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomerOrdersModel implements Parcelable {

    /**
     * All amounts and created_at are kept as strings, and nothing in this class parses them.
     */
    private String base_currency_code, base_discount_amount, base_grand_total, base_shipping_incl_tax, base_subtotal, base_subtotal_incl_tax, grand_total, created_at, status, increment_id;
    private int total_qty_ordered, total_item_count;
    private OrderExtensionAttributes extension_attributes;
    private OrderPaymentModel payment;
    private OrderBillingItemModel billing_address;
    private ArrayList<OrderItemsModel> items;

    /**
     * Read order: nine strings, then total_item_count and total_qty_ordered, then
     * base_shipping_incl_tax, the item list, and finally extension_attributes, billing_address and
     * payment.
     */
    protected CustomerOrdersModel(Parcel in) {
        base_currency_code = in.readString();
        base_discount_amount = in.readString();
        base_grand_total = in.readString();
        base_subtotal = in.readString();
        base_subtotal_incl_tax = in.readString();
        grand_total = in.readString();
        created_at = in.readString();
        status = in.readString();
        increment_id = in.readString();
        // The ints are read total_item_count first, the reverse of their declaration order,
        // because writeToParcel writes them that way.
        total_item_count = in.readInt();
        total_qty_ordered = in.readInt();
        base_shipping_incl_tax = in.readString();
        // Pairs with writeTypedList: each element is rebuilt by OrderItemsModel.CREATOR, and a
        // null list written there comes back as null.
        items = in.createTypedArrayList(OrderItemsModel.CREATOR);
        // Each nested object uses its own class's loader so that its CREATOR can be found; a null
        // written by writeParcelable reads back as null.
        extension_attributes = in.readParcelable(OrderExtensionAttributes.class.getClassLoader());
        billing_address = in.readParcelable(OrderBillingItemModel.class.getClassLoader());
        payment = in.readParcelable(OrderPaymentModel.class.getClassLoader());
    }

    /**
     * Android rebuilds instances through this static CREATOR field; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<CustomerOrdersModel> CREATOR = new Creator<CustomerOrdersModel>() {
        @Override
        public CustomerOrdersModel createFromParcel(Parcel in) {
            return new CustomerOrdersModel(in);
        }

        @Override
        public CustomerOrdersModel[] newArray(int size) {
            return new CustomerOrdersModel[size];
        }
    };

    public OrderPaymentModel getPayment() {
        return payment;
    }

    public void setPayment(OrderPaymentModel payment) {
        this.payment = payment;
    }

    public OrderBillingItemModel getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(OrderBillingItemModel billing_address) {
        this.billing_address = billing_address;
    }

    public int getTotal_item_count() {
        return total_item_count;
    }

    public void setTotal_item_count(int total_item_count) {
        this.total_item_count = total_item_count;
    }

    public ArrayList<OrderItemsModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItemsModel> items) {
        this.items = items;
    }

    public String getBase_shipping_incl_tax() {
        return base_shipping_incl_tax;
    }

    public void setBase_shipping_incl_tax(String base_shipping_incl_tax) {
        this.base_shipping_incl_tax = base_shipping_incl_tax;
    }

    public String getBase_currency_code() {
        return base_currency_code;
    }

    public void setBase_currency_code(String base_currency_code) {
        this.base_currency_code = base_currency_code;
    }

    public String getBase_discount_amount() {
        return base_discount_amount;
    }

    public void setBase_discount_amount(String base_discount_amount) {
        this.base_discount_amount = base_discount_amount;
    }

    public String getBase_grand_total() {
        return base_grand_total;
    }

    public void setBase_grand_total(String base_grand_total) {
        this.base_grand_total = base_grand_total;
    }

    public String getBase_subtotal() {
        return base_subtotal;
    }

    public void setBase_subtotal(String base_subtotal) {
        this.base_subtotal = base_subtotal;
    }

    public String getBase_subtotal_incl_tax() {
        return base_subtotal_incl_tax;
    }

    public void setBase_subtotal_incl_tax(String base_subtotal_incl_tax) {
        this.base_subtotal_incl_tax = base_subtotal_incl_tax;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotal_qty_ordered() {
        return total_qty_ordered;
    }

    public void setTotal_qty_ordered(int total_qty_ordered) {
        this.total_qty_ordered = total_qty_ordered;
    }

    public String getIncrement_id() {
        return increment_id;
    }

    public void setIncrement_id(String increment_id) {
        this.increment_id = increment_id;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(String grand_total) {
        this.grand_total = grand_total;
    }

    public OrderExtensionAttributes getExtension_attributes() {
        return extension_attributes;
    }

    public void setExtension_attributes(OrderExtensionAttributes extension_attributes) {
        this.extension_attributes = extension_attributes;
    }

    @Override
    public int describeContents() {
        // No special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(base_currency_code);
        dest.writeString(base_discount_amount);
        dest.writeString(base_grand_total);
        dest.writeString(base_subtotal);
        dest.writeString(base_subtotal_incl_tax);
        dest.writeString(grand_total);
        dest.writeString(created_at);
        dest.writeString(status);
        dest.writeString(increment_id);
        dest.writeInt(total_item_count);
        dest.writeInt(total_qty_ordered);
        // Written after the two ints rather than with the other strings, matching the position the
        // Parcel constructor reads it from.
        dest.writeString(base_shipping_incl_tax);
        // Writes a length and then each OrderItemsModel; a null list writes a marker that the
        // reader turns back into null.
        dest.writeTypedList(items);
        dest.writeParcelable(extension_attributes, flags);
        dest.writeParcelable(billing_address, flags);
        dest.writeParcelable(payment, flags);
    }
}
