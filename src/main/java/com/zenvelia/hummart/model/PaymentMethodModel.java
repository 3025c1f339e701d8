package com.zenvelia.hummart.model;

/**
 * A payment method by its code.
 */
public class PaymentMethodModel {

    /**
     * Sent by Gson under the key "method"; holds the method code.
     */
    private String method;

    public PaymentMethodModel(String method) {
        this.method = method;
    }
}
