/*
 * Holds an order id, a delivery time string, a payment method name, a payment-method object, a
 * shipping-info object and an int bill amount. All of them are set at once by the single
 * constructor and can later be replaced through setters.
 */
package com.zenvelia.hummart.model;

public class CheckOutCompletedModel {

    private String orderId, mDeliveryTime,paymentMethodSelected;
    /**
     * A whole int, so any fractional amount has to be rounded or truncated before it is passed in.
     */
    private int billAmount;
    private ShippingResponsePaymentMethodPOJO shippingResponsePaymentMethodPOJO;
    private ShippingInfoPOJO shippingInfoPOJO;

    /**
     * The three strings come first in the order orderId, mDeliveryTime, paymentMethodSelected and
     * billAmount comes last, so swapping two string arguments still compiles but stores the values
     * in the wrong fields.
     */
    public CheckOutCompletedModel(String orderId, String mDeliveryTime, String paymentMethodSelected, ShippingResponsePaymentMethodPOJO shippingResponsePaymentMethodPOJO, ShippingInfoPOJO shippingInfoPOJO, int billAmount) {
        this.orderId = orderId;
        this.mDeliveryTime = mDeliveryTime;
        this.paymentMethodSelected = paymentMethodSelected;
        this.shippingResponsePaymentMethodPOJO = shippingResponsePaymentMethodPOJO;
        this.shippingInfoPOJO = shippingInfoPOJO;
        this.billAmount = billAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getmDeliveryTime() {
        return mDeliveryTime;
    }

    public void setmDeliveryTime(String mDeliveryTime) {
        this.mDeliveryTime = mDeliveryTime;
    }

    public String getPaymentMethodSelected() {
        return paymentMethodSelected;
    }

    public void setPaymentMethodSelected(String paymentMethodSelected) {
        this.paymentMethodSelected = paymentMethodSelected;
    }

    public ShippingResponsePaymentMethodPOJO getShippingResponsePaymentMethodPOJO() {
        return shippingResponsePaymentMethodPOJO;
    }

    public void setShippingResponsePaymentMethodPOJO(ShippingResponsePaymentMethodPOJO shippingResponsePaymentMethodPOJO) {
        this.shippingResponsePaymentMethodPOJO = shippingResponsePaymentMethodPOJO;
    }

    public ShippingInfoPOJO getShippingInfoPOJO() {
        return shippingInfoPOJO;
    }

    public void setShippingInfoPOJO(ShippingInfoPOJO shippingInfoPOJO) {
        this.shippingInfoPOJO = shippingInfoPOJO;
    }

    public int getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(int billAmount) {
        this.billAmount = billAmount;
    }
}
