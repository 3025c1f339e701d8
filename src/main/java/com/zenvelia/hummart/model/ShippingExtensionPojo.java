/*
 * Holds an arrival slot and an arrival date as plain strings, given together to the constructor
 * and changeable through setters. It is Serializable so that it can be serialized inside
 * ShippingInfoModel.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;

public class ShippingExtensionPojo implements Serializable {
    private String shipping_arrival_slot;
    private String shipping_arrival_date;

    /**
     * No format is checked, so both strings are stored exactly as given, including null.
     */
    public ShippingExtensionPojo(String shipping_arrival_slot, String shipping_arrival_date) {
        this.shipping_arrival_slot = shipping_arrival_slot;
        this.shipping_arrival_date = shipping_arrival_date;
    }

    public String getShipping_arrival_slot() {
        return shipping_arrival_slot;
    }

    public void setShipping_arrival_slot(String shipping_arrival_slot) {
        this.shipping_arrival_slot = shipping_arrival_slot;
    }

    public String getShipping_arrival_date() {
        return shipping_arrival_date;
    }

    public void setShipping_arrival_date(String shipping_arrival_date) {
        this.shipping_arrival_date = shipping_arrival_date;
    }
}
