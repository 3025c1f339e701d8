package com.zenvelia.hummart.model;

import java.io.Serializable;
import java.util.List;

/**
 * One option of a bundle product with the products it can hold.
 */
public class BundleProductOptionModel implements Serializable {

    private int option_id;
    /**
     * Filled only from the server. It may be null, so check it before iterating.
     */
    private List<BundleProductLinkModel> product_links;

    public int getOptionId() {
        return option_id;
    }

    public List<BundleProductLinkModel> getProductLinks() {
        return product_links;
    }
}
