package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in customer from customers/me with the saved addresses; also the body sent back when
 * the addresses change.
 */
public class CustomerAddressModel implements Serializable {

    private String id;
    /**
     * Customer group; product prices are asked for this group.
     */
    private int group_id;
    private String email, firstname, lastname;
    /**
     * May be null when the customer has none. GetAllAddressActivity treats null like an empty
     * list.
     */
    private List<AddressModel> addresses;
    private StoreCreditExtensionAttributeModel extension_attributes;

    public String getId() {
        return id;
    }

    /**
     * A primitive, so a missing group reads as 0.
     */
    public int getGroup_id() {
        return group_id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public List<AddressModel> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressModel> addresses) {
        this.addresses = addresses;
    }

    public StoreCreditExtensionAttributeModel getExtension_attributes() {
        return extension_attributes;
    }
}
