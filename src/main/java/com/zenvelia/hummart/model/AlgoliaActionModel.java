/*
 * Holds one action string together with, depending on the constructor used, an error message, or a
 * search result with a product id and quantity, or nothing more. Fields that the chosen
 * constructor skips stay null or 0 until a setter fills them.
 */
package com.zenvelia.hummart.model;

import org.json.JSONObject;

public class AlgoliaActionModel {

    private String action;
    private JSONObject searchResult;
    private int productId, qty;
    private String error;

    /**
     * Error form: searchResult stays null, and productId and qty stay 0.
     */
    public AlgoliaActionModel(String action, String error) {
        this.action = action;
        this.error = error;
    }

    public AlgoliaActionModel(String action, JSONObject searchResult, int productId, int qty) {
        this.action = action;
        this.qty = qty;
        this.productId = productId;
        this.searchResult = searchResult;
    }

    /**
     * Action-only form: error and searchResult are null, and productId and qty are 0.
     */
    public AlgoliaActionModel(String action) {
        this.action = action;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(JSONObject searchResult) {
        this.searchResult = searchResult;
    }
}
