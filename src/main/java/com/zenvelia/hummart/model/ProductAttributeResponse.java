package com.zenvelia.hummart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of product attributes.
 */
public class ProductAttributeResponse {
    /**
     * Starts as an empty list, so getItems returns non-null until setItems is given null.
     */
    private List<ProductAttributeModel> items = new ArrayList<>();

    public List<ProductAttributeModel> getItems() {
        return items;
    }

    public void setItems(List<ProductAttributeModel> items) {
        this.items = items;
    }
}
