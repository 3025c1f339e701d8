/*
 * Bundles a token string, a boolean result and a RegisterResponseModel, each set separately
 * through setters after default construction.
 */
package com.zenvelia.hummart.model;

public class CustomerResponseAndTokenModel {

    private String customeToken;
    /**
     * Starts false, and the token and response start null, until their setters run.
     */
    private boolean result;
    private RegisterResponseModel registerResponseModel;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public RegisterResponseModel getRegisterResponseModel() {
        return registerResponseModel;
    }

    public void setRegisterResponseModel(RegisterResponseModel registerResponseModel) {
        this.registerResponseModel = registerResponseModel;
    }

    public String getCustomeToken() {
        return customeToken;
    }

    public void setCustomeToken(String customeToken) {
        this.customeToken = customeToken;
    }
}
