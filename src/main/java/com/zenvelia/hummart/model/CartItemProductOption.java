/*
 * Wraps a single CartItemExtensionAttribute, which links bundle options to a CartItemModel through
 * setProductOption.
 */
package com.zenvelia.hummart.model;

public class CartItemProductOption {

    private CartItemExtensionAttribute extension_attributes;

    public CartItemProductOption(CartItemExtensionAttribute extension_attributes) {
        this.extension_attributes = extension_attributes;
    }

    /**
     * Leaves extension_attributes null until the setter runs.
     */
    public CartItemProductOption() {
    }

    public CartItemExtensionAttribute getExtension_attributes() {
        return extension_attributes;
    }

    public void setExtension_attributes(CartItemExtensionAttribute extension_attributes) {
        this.extension_attributes = extension_attributes;
    }
}
