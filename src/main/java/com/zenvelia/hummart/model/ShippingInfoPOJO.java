/*
 * Wraps one ShippingInfoModel under the name addressInformation, adding a single level of nesting
 * around it. The wrapped model is stored by reference and may be null.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;

public class ShippingInfoPOJO implements Serializable {
    private ShippingInfoModel addressInformation;

    public ShippingInfoPOJO(ShippingInfoModel addressInformation) {
        this.addressInformation = addressInformation;
    }

    public ShippingInfoModel getAddressInformation() {
        return addressInformation;
    }

    public void setAddressInformation(ShippingInfoModel addressInformation) {
        this.addressInformation = addressInformation;
    }
}
