package com.zenvelia.hummart.model;

/**
 * Body of the admin token request.
 */
public class LoginCredentialModel {

    private String username, password;

    /**
     * There are no getters. The object is written out as the request body, with the field names as
     * keys.
     */
    public LoginCredentialModel(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
