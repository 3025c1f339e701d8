package com.zenvelia.hummart.model;

/**
 * The customer that a verified code logged in: id and email.
 */
public class RegisterResponseModel {

    /**
     * Integer rather than int, so a missing entity_id reads as null, not 0.
     */
    private Integer entity_id;
    private String email;

    public Integer getEntity_id() {
        return entity_id;
    }

    public String getEmail() {
        return email;
    }
}
