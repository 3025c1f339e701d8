package com.zenvelia.hummart.model;

/**
 * Body that selects the cart's payment method: {"method":{"method":code}}.
 */
public class PaymentMethodPOJO {

    /**
     * Named method so the outer JSON key is "method" too.
     */
    private PaymentMethodModel method;

    public PaymentMethodPOJO(PaymentMethodModel method) {
        this.method = method;
    }
}
