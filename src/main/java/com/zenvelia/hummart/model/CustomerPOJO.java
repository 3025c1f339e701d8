/*
 * Wraps one CustomerAddressModel as customer; with only the default constructor, it stays null
 * until setCustomer is called.
 */
package com.zenvelia.hummart.model;

public class CustomerPOJO {

    private CustomerAddressModel customer;

    public CustomerAddressModel getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerAddressModel customer) {
        this.customer = customer;
    }
}
