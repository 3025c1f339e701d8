/*
 * Groups the data for one shipping choice: method and carrier codes, the arrival slot and date in
 * a ShippingExtensionPojo, and billing and shipping addresses. ShippingInfoPOJO wraps one instance
 * under the name addressInformation. Every part goes to the single constructor and can be replaced
 * later through setters, with no checks on any value.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * Java serialization of an instance needs each non-null field to be serializable. The String
 * fields and ShippingExtensionPojo are, and ShippingAddressModel must be as well.
 */
public class ShippingInfoModel implements Serializable {
    private String shipping_method_code;
    private String shipping_carrier_code;
    private ShippingExtensionPojo extension_attributes;
    private ShippingAddressModel billing_address;
    private ShippingAddressModel shipping_address;

    /**
     * Arguments are stored by reference without copying, so later changes to the passed extension
     * or address objects show through this model.
     */
    public ShippingInfoModel(String shipping_method_code, String shipping_carrier_code, ShippingExtensionPojo extension_attributes, ShippingAddressModel billing_address, ShippingAddressModel shipping_address) {
        this.shipping_method_code = shipping_method_code;
        this.shipping_carrier_code = shipping_carrier_code;
        this.extension_attributes = extension_attributes;
        this.billing_address = billing_address;
        this.shipping_address = shipping_address;
    }

    public String getShipping_method_code() {
        return shipping_method_code;
    }

    public void setShipping_method_code(String shipping_method_code) {
        this.shipping_method_code = shipping_method_code;
    }

    public String getShipping_carrier_code() {
        return shipping_carrier_code;
    }

    public void setShipping_carrier_code(String shipping_carrier_code) {
        this.shipping_carrier_code = shipping_carrier_code;
    }

    public ShippingExtensionPojo getExtension_attributes() {
        return extension_attributes;
    }

    public void setExtension_attributes(ShippingExtensionPojo extension_attributes) {
        this.extension_attributes = extension_attributes;
    }

    public ShippingAddressModel getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(ShippingAddressModel billing_address) {
        this.billing_address = billing_address;
    }

    public ShippingAddressModel getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(ShippingAddressModel shipping_address) {
        this.shipping_address = shipping_address;
    }
}
