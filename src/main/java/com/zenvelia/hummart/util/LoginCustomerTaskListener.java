/*
 * Receives a login result message and whether the login succeeded.
 */
package com.zenvelia.hummart.util;

public interface LoginCustomerTaskListener {
    void customerLoginResult(String msg, boolean success);
}
