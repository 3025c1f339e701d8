package com.zenvelia.hummart.model;

import java.util.List;

/**
 * The customer's server cart; only its lines are used.
 */
public class MyCartResponseModel {

    private List<AddToCartResponseModel> items;

    /**
     * May be null, so check it before iterating.
     */
    public List<AddToCartResponseModel> getItems() {
        return items;
    }
}
