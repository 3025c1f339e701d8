/*
 * Describes one cart line as a SKU, a quote id and a quantity, plus an optional item id and an
 * optional product option that both default to null. The three-argument constructor leaves item_id
 * null and the four-argument one sets it. A product option can only be attached afterwards through
 * setProductOption.
 */
package com.zenvelia.hummart.model;

public class CartItemModel {

    private String sku, quote_id;
    private int qty;
    /**
     * Boxed Integer, so "no id" is null and stays distinct from an id of 0.
     */
    private Integer item_id = null;
    private CartItemProductOption product_option = null;

    public CartItemModel(String sku, String quote_id, int qty) {
        this.sku = sku;
        this.quote_id = quote_id;
        this.qty = qty;
    }

    public CartItemModel(String sku, String quote_id, int qty, Integer item_id) {
        this.sku = sku;
        this.quote_id = quote_id;
        this.qty = qty;
        this.item_id = item_id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getQuoteId() {
        return quote_id;
    }

    public void setQuoteId(String quote_id) {
        this.quote_id = quote_id;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public Integer getItemId() {
        return item_id;
    }

    public void setItemId(Integer item_id) {
        this.item_id = item_id;
    }

    public CartItemProductOption getProductOption() {
        return product_option;
    }

    public void setProductOption(CartItemProductOption product_option) {
        this.product_option = product_option;
    }
}
