package com.zenvelia.hummart.model;

/**
 * Body that registers this device's push token for a mobile number.
 */
public class RegisterFCMTokenRequestModel {

    /**
     * Gson sends these names as the JSON keys and, by default, leaves out fields that were never
     * set.
     */
    private String device_id, device_token, mobile_number;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }
}
