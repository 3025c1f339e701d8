/*
 * Callbacks CartManager sends to its one registered listener: local adds and removals, the rebuilt
 * cart after a sync, and error messages.
 */
package com.zenvelia.hummart.util;

import com.zenvelia.hummart.model.Product;

import java.util.List;

public interface CartManagerListener {
    public void productAddedToCart(Product product);

    public void productRemoveFromCart(Product product);

    public void cartProducts(List<Product> cartProducts);

    public void error(String error);
}
