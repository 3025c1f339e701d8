/*
 * Holds monetary totals (subtotals, discount, shipping amounts, grand total, currency, coupon and
 * a per-segment breakdown) plus a success flag, and moves them between Android components as a
 * Parcelable. The only constructor reads from a Parcel through CREATOR. writeToParcel writes the
 * same fields in the same order.
 */
package com.zenvelia.hummart.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShippingTotalModel implements Parcelable {
    /**
     * Amounts are doubles, so derived figures such as subtotal minus discount can carry binary
     * rounding error. Round them before display or equality checks.
     */
    private double base_subtotal;

    private double base_discount_amount;

    private double base_subtotal_with_discount;

    private String base_currency_code;

    private String coupon_code;

    private double base_shipping_amount;

    private double shipping_amount;

    private double grand_total;

    private ArrayList<TotalSegmentPOJO> total_segments;

    /**
     * Not read from the Parcel, so it holds false until setSuccessful is called.
     */
    private boolean isSuccessful;

    /**
     * Reads six doubles and two strings in exactly the order writeToParcel writes them: subtotal,
     * discount, discounted subtotal, currency, coupon, base shipping, shipping, grand total, and
     * finally segments. Reordering only one side shifts every later value into the wrong field.
     */
    protected ShippingTotalModel(Parcel in) {
        base_subtotal = in.readDouble();
        base_discount_amount = in.readDouble();
        base_subtotal_with_discount = in.readDouble();
        base_currency_code = in.readString();
        coupon_code = in.readString();
        base_shipping_amount = in.readDouble();
        shipping_amount = in.readDouble();
        grand_total = in.readDouble();
        // Pairs with writeTypedList: it reads a count, then builds each element with
        // TotalSegmentPOJO.CREATOR, and a list written as null comes back as null.
        total_segments = in.createTypedArrayList(TotalSegmentPOJO.CREATOR);
    }

    public static final Creator<ShippingTotalModel> CREATOR = new Creator<ShippingTotalModel>() {
        @Override
        public ShippingTotalModel createFromParcel(Parcel in) {
            return new ShippingTotalModel(in);
        }

        @Override
        public ShippingTotalModel[] newArray(int size) {
            return new ShippingTotalModel[size];
        }
    };

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public double getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(double grand_total) {
        this.grand_total = grand_total;
    }

    public double getBase_shipping_amount() {
        return base_shipping_amount;
    }

    public void setBase_shipping_amount(double base_shipping_amount) {
        this.base_shipping_amount = base_shipping_amount;
    }

    public double getBase_subtotal() {
        return base_subtotal;
    }

    public void setBase_subtotal(double base_subtotal) {
        this.base_subtotal = base_subtotal;
    }

    public double getBase_discount_amount() {
        return base_discount_amount;
    }

    public void setBase_discount_amount(double base_discount_amount) {
        this.base_discount_amount = base_discount_amount;
    }

    public double getBase_subtotal_with_discount() {
        return base_subtotal_with_discount;
    }

    public void setBase_subtotal_with_discount(double base_subtotal_with_discount) {
        this.base_subtotal_with_discount = base_subtotal_with_discount;
    }

    public String getBase_currency_code() {
        return base_currency_code;
    }

    public void setBase_currency_code(String base_currency_code) {
        this.base_currency_code = base_currency_code;
    }

    public ArrayList<TotalSegmentPOJO> getTotal_segments() {
        return total_segments;
    }

    public void setTotal_segments(ArrayList<TotalSegmentPOJO> total_segments) {
        this.total_segments = total_segments;
    }


    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(base_subtotal);
        dest.writeDouble(base_discount_amount);
        dest.writeDouble(base_subtotal_with_discount);
        dest.writeString(base_currency_code);
        dest.writeString(coupon_code);
        dest.writeDouble(base_shipping_amount);
        dest.writeDouble(shipping_amount);
        dest.writeDouble(grand_total);
        // Written last so the constructor reads it after all the scalar fields. writeTypedList
        // requires TotalSegmentPOJO to be Parcelable.
        dest.writeTypedList(total_segments);
    }
}
