/*
 * Receives CustomerInfoTask results: the parsed customer model on success, or an error message.
 */
package com.zenvelia.hummart.util;

import com.zenvelia.hummart.model.CustomerAddressModel;

public interface CustomerInfoTaskListener {

    void customerInfoSuccess(CustomerAddressModel customerAddressModel);
    void customerInfoError(String errorMessage);

}
