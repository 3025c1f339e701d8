package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The address sent with the shipping information, as shipping and as billing address.
 * Serializable, as the shipping information travels in Intents.
 */
public class ShippingAddressModel implements Serializable {

    /**
     * Ids and flags are kept as text as well. Gson leaves null fields out of the body.
     */
    private String city, firstname, lastname, region, country_id, default_shipping, customer_id, telephone, prefix;
    private ArrayList<String> street;
    /**
     * Serialization uses the runtime list and each element. Both must be Serializable, or writing
     * this object throws NotSerializableException.
     */
    private List<AddressCustomAttributeModel> custom_attributes;
    /**
     * Id of the saved address this one comes from.
     */
    private String customer_address_id;

    /**
     * The lists are stored as given, not copied, so later changes to them show here.
     */
    public ShippingAddressModel(String city, String firstname, String lastname, String region, String country_id,
                                String default_shipping, String customer_id, String telephone, String prefix,
                                ArrayList<String> street, List<AddressCustomAttributeModel> custom_attributes,
                                String customer_address_id) {
        this.city = city;
        this.firstname = firstname;
        this.lastname = lastname;
        this.region = region;
        this.country_id = country_id;
        this.default_shipping = default_shipping;
        this.customer_id = customer_id;
        this.telephone = telephone;
        this.prefix = prefix;
        this.street = street;
        this.custom_attributes = custom_attributes;
        this.customer_address_id = customer_address_id;
    }

    public ArrayList<String> getStreet() {
        return street;
    }
}
