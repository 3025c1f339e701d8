/*
 * Reports stock for one product SKU: the quantity ordered and the quantity available. Both
 * quantities are ints that stay 0 until set. StockStatusPOJO carries a list of these entries.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;

public class StockStatusModel implements Serializable {
    private String product_sku;
    private int ordered_qty;
    private int available_qty;


    public String getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public int getOrdered_qty() {
        return ordered_qty;
    }

    public void setOrdered_qty(int ordered_qty) {
        this.ordered_qty = ordered_qty;
    }

    public int getAvailable_qty() {
        return available_qty;
    }

    public void setAvailable_qty(int available_qty) {
        this.available_qty = available_qty;
    }
}
