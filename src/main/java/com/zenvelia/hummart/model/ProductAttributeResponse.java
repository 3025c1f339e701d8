package com.zenvelia.hummart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of product attributes.
 */
public class ProductAttributeResponse {
    /**
     * Starts as an empty list, so getItem returns non-null until setItem is given null.
     */
    private List<ProductAttributeModel> items = new ArrayList<>();

    public List<ProductAttributeModel> getItem() {
        return items;
    }

    public void setItem(List<ProductAttributeModel> items) {
        this.items = items;
    }
}
