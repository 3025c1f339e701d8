/*
 * Holds a billing address as values set once by the constructor; the class has no getters or
 * setters, so nothing here changes or reads them afterwards.
 */
package com.zenvelia.hummart.model;

import java.util.List;

/**
 * The billing address sent with the payment information.
 */
public class BillingAddressModel {

    private String email, region;
    private int region_id;
    private String country_id;
    /**
     * Street lines are kept in the order the caller supplies them.
     */
    private List<String> street;
    private String postcode, city, telephone, firstname, lastname;
    /**
     * Id of the saved address this one comes from.
     */
    private String customer_address_id;

    /**
     * Takes every field in one call and stores each argument as given, without checks, so nulls
     * pass straight through.
     */
    public BillingAddressModel(String email, String region, int region_id, String country_id, List<String> street,
                               String postcode, String city, String telephone, String firstname, String lastname,
                               String customer_address_id) {
        this.email = email;
        this.region = region;
        this.region_id = region_id;
        this.country_id = country_id;
        this.street = street;
        this.postcode = postcode;
        this.city = city;
        this.telephone = telephone;
        this.firstname = firstname;
        this.lastname = lastname;
        this.customer_address_id = customer_address_id;
    }
}
