package com.zenvelia.hummart.model;

import java.io.Serializable;

/**
 * One product of a bundle option: its selection id (numeric text) and quantity.
 */
public class BundleProductLinkModel implements Serializable {

    private String id;
    private int qty;

    /**
     * This is numeric text, so parse it before numeric use; parsing fails on any other character.
     */
    public String getId() {
        return id;
    }

    public int getQty() {
        return qty;
    }
}
