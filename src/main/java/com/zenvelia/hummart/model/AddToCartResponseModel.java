package com.zenvelia.hummart.model;

/**
 * One cart line as the cart endpoints return it.
 */
public class AddToCartResponseModel {

    private int item_id, qty;
    private String sku, name, quote_id, product_type;
    /**
     * Float, as a line price may have a fraction; getPrice rounds it.
     */
    private float price;

    /**
     * A line known only by type and SKU, used to ask for the product's current price.
     */
    public AddToCartResponseModel(String product_type, String sku) {
        // item_id, qty and price stay 0, and name and quote_id stay null.
        this.product_type = product_type;
        this.sku = sku;
    }

    public int getItemId() {
        return item_id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getQty() {
        return qty;
    }

    public String getQuoteId() {
        return quote_id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        // Rounds half up to whole units: 99.5 gives 100 and 99.4 gives 99.
        return Math.round(price);
    }

    public String getProductType() {
        return product_type;
    }
}
