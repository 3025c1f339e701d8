/*
 * Turns one search-hit JSON object into a Product. Identity fields and cart quantity are set
 * first, then prices chosen by product type, then a custom attribute list holding the special
 * price (only for valid non-bundles), the thumbnail and a shipping flag. Missing keys fall back to
 * the optString and optInt defaults (empty string or 0) rather than throwing.
 */
package com.zenvelia.hummart.util.algolia;

import android.content.Context;

import com.zenvelia.hummart.model.ExtensionAttributeModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.util.AppConstant;
import com.zenvelia.hummart.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductJsonParser {

    Context mContext;

    public ProductJsonParser(Context context) {
        mContext = context;
    }

    public Product parse(JSONObject object) {
        if (object == null)
            return null;

        Product product = new Product();
        List<ProductAttributeModel> attributes = new ArrayList<>();


        String productType = object.optString("type_id");
        int productId = object.optInt("objectID");
        // The stored context is passed to Helper here, so it must be set before parse is called.
        int productQty = Helper.getProductQty(mContext, productId);
        String productSku = Helper.getSkuOfProduct(object);

        product.setSku(productSku);
        product.setId(productId);
        product.setType_id(productType);
        product.setName(object.optString("name"));
        product.setCartQty(productQty);
        Helper.syncWithCart(product);

        // Only exactly 1 counts as valid; a missing key yields 0 and so false.
        int splPriceValid = object.optInt("special_price_valid");
        boolean isSpecialPriceValid = splPriceValid == 1;

        // Prices are read as ints, so optInt truncates a fractional value, e.g. 99.5 becomes 99.
        int regularPrice = object.optInt("regular_price");
        int specialPrice = object.optInt("special_price");
        int bundleMaxPrice = object.optInt("bundle_max_price");
        int bundleMinPrice = object.optInt("bundle_min_price");
        int discountPercent = object.optInt("discount_percent");


        // A missing type_id gives an empty string, which takes the non-bundle branch.
        if (productType.equalsIgnoreCase(AppConstant.PARAM_BUNDLE_KEY)) {
            ExtensionAttributeModel extension = new ExtensionAttributeModel();
            extension.setSpecial_price_valid(object.optInt("special_price_valid"));
            extension.setBundleMaxPrice(String.valueOf(bundleMaxPrice));
            extension.setBundleMinPrice(String.valueOf(bundleMinPrice));

            // Bundles display the min price; the price becomes the max price when the special price is valid
            product.setExtensionAttributes(extension);
            product.setPrice_display(bundleMinPrice);
            product.setPrice(bundleMinPrice);
            if (isSpecialPriceValid) {
                product.setPrice(bundleMaxPrice);
            }
        } else {

            product.setPrice_display(regularPrice);
            product.setPrice(regularPrice);

            // Example: regular 500, special 400, valid 1 gives price 500, price_display 400 and a
            // special_price attribute of 400; with valid 0 both prices stay 500 and no attribute
            // is added.
            if (isSpecialPriceValid) {
                product.setPrice_display(specialPrice);

                ProductAttributeModel splPriceModel = new ProductAttributeModel();
                splPriceModel.setAttribute_code("special_price");
                splPriceModel.setValue(specialPrice);
                attributes.add(splPriceModel);
            }
        }

        ProductAttributeModel thumbnailModel = new ProductAttributeModel();
        thumbnailModel.setAttribute_code("thumbnail");
        thumbnailModel.setValue(object.optString("image_url"));
        attributes.add(thumbnailModel);

        ProductAttributeModel shippingModel = new ProductAttributeModel();
        shippingModel.setAttribute_code(AppConstant.SHIPPING_ATTRIBUTED_CODE);
        // Any value other than YES in any letter case, including a missing key, yields 0.
        if (object.optString(AppConstant.SHIPPING_ATTRIBUTED_CODE).equalsIgnoreCase("YES")) {
            shippingModel.setValue(1);
        } else {
            shippingModel.setValue(0);
        }

        attributes.add(shippingModel);
        // Attribute order is special_price (when added), thumbnail, then shipping.
        product.setCustom_attributes(attributes);
        return product;
    }
}
