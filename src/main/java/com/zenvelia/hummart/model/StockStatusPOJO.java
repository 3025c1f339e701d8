/*
 * Wraps a list of StockStatusModel entries. The list is not initialized, so getStock_status
 * returns null until setStock_status is called.
 */
package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StockStatusPOJO implements Serializable {
    private ArrayList<StockStatusModel> stock_status;

    public ArrayList<StockStatusModel> getStock_status() {
        return stock_status;
    }

    public void setStock_status(ArrayList<StockStatusModel> stock_status) {
        this.stock_status = stock_status;
    }
}
