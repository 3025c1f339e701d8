package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved customer address. Serializable, as it travels in Intents; sent back inside the customer
 * when addresses are saved, so the field names are the server's keys.
 */
public class AddressModel implements Serializable {

    private String id, customer_id;
    /**
     * The address id a second time (AddAddressActivity passes it in both places).
     */
    private String entity_id;
    private String country_id, prefix, firstname, lastname, telephone, city;
    /**
     * Index 0 is the house number, index 1 the street.
     */
    private ArrayList<String> street;
    private String postcode;
    /**
     * Primitives, so an absent value reads as false and is never null.
     */
    private boolean default_shipping, default_billing;
    /**
     * Every attribute must itself be serializable, or putting this address in an Intent fails.
     */
    private List<AddressCustomAttributeModel> custom_attributes;

    public AddressModel(String id, String customer_id, String entity_id, String country_id, String prefix,
                        String firstname, String lastname, String telephone, String city, ArrayList<String> street,
                        String postcode, boolean default_shipping, boolean default_billing,
                        List<AddressCustomAttributeModel> custom_attributes) {
        this.id = id;
        this.customer_id = customer_id;
        this.entity_id = entity_id;
        this.country_id = country_id;
        this.prefix = prefix;
        this.firstname = firstname;
        this.lastname = lastname;
        this.telephone = telephone;
        this.city = city;
        // Kept by reference, so later changes to the passed list show here.
        this.street = street;
        this.postcode = postcode;
        this.default_shipping = default_shipping;
        this.default_billing = default_billing;
        this.custom_attributes = custom_attributes;
    }

    public String getId() {
        return id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCity() {
        return city;
    }

    /**
     * May be null or hold fewer than two lines. Readers check the size before using index 1.
     */
    public ArrayList<String> getStreet() {
        return street;
    }

    public boolean isDefault_shipping() {
        return default_shipping;
    }

    public boolean isDefault_billing() {
        return default_billing;
    }

    /**
     * Codes: place_type (511 home, 512 office, 513 other), flat_house_office_no, area_locality,
     * customer_lat, customer_long, address_email, city2.
     */
    public List<AddressCustomAttributeModel> getCustom_attributes() {
        // May be null. Callers check for that before looping, as PickLocationActivity does.
        return custom_attributes;
    }

    public void setCustom_attributes(List<AddressCustomAttributeModel> custom_attributes) {
        this.custom_attributes = custom_attributes;
    }
}
