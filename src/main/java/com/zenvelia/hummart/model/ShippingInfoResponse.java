/*
 * Pairs a list of payment method entries with a ShippingTotalModel of amounts. Neither field is
 * initialized, so both getters return null until the matching setter is called.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShippingInfoResponse implements Serializable {
    private ArrayList<ShippingResponsePaymentMethodPOJO> payment_methods;
    private ShippingTotalModel totals;

    public ArrayList<ShippingResponsePaymentMethodPOJO> getPayment_methods() {
        return payment_methods;
    }

    public void setPayment_methods(ArrayList<ShippingResponsePaymentMethodPOJO> payment_methods) {
        this.payment_methods = payment_methods;
    }

    public ShippingTotalModel getTotals() {
        return totals;
    }

    public void setTotals(ShippingTotalModel totals) {
        this.totals = totals;
    }
}
