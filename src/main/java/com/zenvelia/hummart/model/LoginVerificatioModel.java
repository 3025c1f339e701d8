package com.zenvelia.hummart.model;

/**
 * Answer of the silent login: whether the stored token is still good, and the customer token.
 */
public class LoginVerificatioModel {

    private boolean result;
    private String customeToken;

    /**
     * A primitive, so it reads as false when the key is absent.
     */
    public boolean getResult() {
        return result;
    }

    public String getCustomeToken() {
        return customeToken;
    }
}
