/*
 * Wraps one CartItemModel as cartItem, set only by the constructor since there is no setter.
 */
package com.zenvelia.hummart.model;

public class CartItemRequestModel {

    private CartItemModel cartItem;

    public CartItemRequestModel(CartItemModel cartItem) {
        this.cartItem = cartItem;
    }

    public CartItemModel getCartItem() {
        return cartItem;
    }
}
