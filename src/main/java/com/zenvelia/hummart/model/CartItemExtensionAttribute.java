/*
 * Keeps a list of bundle options that starts empty and grows through addBundleOption.
 */
package com.zenvelia.hummart.model;

import java.util.ArrayList;
import java.util.List;

public class CartItemExtensionAttribute {

    private List<CartItemBundleOption> bundle_options;

    public CartItemExtensionAttribute() {
        bundle_options = new ArrayList<>();
    }

    public List<CartItemBundleOption> getBundle_options() {
        return bundle_options;
    }

    public void setBundle_options(List<CartItemBundleOption> bundle_options) {
        this.bundle_options = bundle_options;
    }

    /**
     * Appends to whatever list is held now, including one passed to setBundle_options; after
     * setBundle_options(null) this throws NullPointerException.
     */
    public void addBundleOption(CartItemBundleOption cartItemBundleOption){
        bundle_options.add(cartItemBundleOption);
    }
}
