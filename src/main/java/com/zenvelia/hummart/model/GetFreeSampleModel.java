package com.zenvelia.hummart.model;

/**
 * Whether the order earns a free sample, and which product and how many to add.
 */
public class GetFreeSampleModel {

    /**
     * A primitive, so an answer without it reads as false and no sample is added.
     */
    private boolean freesample_valid;
    private String sku;
    private int qty;

    public boolean getFreesample_valid() {
        return freesample_valid;
    }

    public String getSku() {
        return sku;
    }

    public int getQty() {
        return qty;
    }
}
