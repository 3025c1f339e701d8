package com.zenvelia.hummart.model;

/**
 * Body that places the order: the payment method and the billing address.
 */
public class PaymentInfoPOJO {

    /**
     * Gson sends the field names as the JSON keys, so their spelling is the wire format.
     */
    private PaymentMethodModel paymentMethod;
    private BillingAddressModel billing_address;

    public PaymentInfoPOJO(PaymentMethodModel paymentMethod, BillingAddressModel billing_address) {
        this.paymentMethod = paymentMethod;
        this.billing_address = billing_address;
    }
}
