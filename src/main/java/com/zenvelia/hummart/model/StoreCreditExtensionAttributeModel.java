/*
 * Holds a customer's store credit as an unparsed string, so callers must convert it before doing
 * arithmetic. It is null until set.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;

public class StoreCreditExtensionAttributeModel implements Serializable {
    private String customer_storecredit;

    public String getCustomer_storecredit() {
        return customer_storecredit;
    }

    public void setCustomer_storecredit(String customer_storecredit) {
        this.customer_storecredit = customer_storecredit;
    }
}
