/*
 * Builds flat maps keyed by readable labels such as "SKU" or "Total Value" from search results,
 * categories, single products, the current cart, shipping totals and completed orders. Cart-wide
 * figures come from the CartManager singleton through getPriceOfAllProducts and getProductsDetail.
 * Category names come from resolving ids with Helper.getCategoryById and walking parent ids,
 * starting from the first entry of a product's category_ids custom attribute. Each public builder
 * catches any exception and returns the keys it had put before the failure, so a caller gets a
 * possibly partial map rather than an exception. A later put on the same key replaces the earlier
 * value, which is how bundle prices and more_information values take precedence.
 */
package com.zenvelia.hummart.util;

import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.CheckOutCompletedModel;
import com.zenvelia.hummart.model.LabelValueModel;
import com.zenvelia.hummart.model.Product;
import com.zenvelia.hummart.model.ProductAttributeModel;
import com.zenvelia.hummart.model.ShippingTotalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Maps {
    public static Map<String, Object> getProductSearchedAttributes(JSONObject object) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            // optString gives an empty string for a missing keyword, so this put does not throw.
            attributeMap.put("Search Keyword", object.optString("Search Keyword"));
            // The first element of categories.level0; the getters throw when the object, array or
            // element is missing, and the shared try then skips the later keys, leaving only the
            // keyword.
            attributeMap.put("Category", object.getJSONObject("categories").getJSONArray("level0").get(0));
            attributeMap.put("Sub Category", object.getJSONArray("categories_without_path").get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    /**
     * A null model gives an empty map.
     */
    public static Map<String, Object> getCategoryViewedAttributes(CategoryModel categoryModel) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            if (categoryModel != null) {
                // The id is stored as text, while Item Count keeps the model's own type.
                attributeMap.put("Category Id", String.valueOf(categoryModel.getId()));
                attributeMap.put("Category Name", categoryModel.getName());
                attributeMap.put("Item Count", categoryModel.getProduct_count());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attributeMap;
    }

    /**
     * Category keys describe the parent of subCategory, Sub-Category keys describe subCategory
     * itself, and tier3 adds its own name and id; either argument may be null, which only omits
     * its keys.
     */
    public static Map<String, Object> getSubCategoryViewedAttributes(CategoryModel subCategory, CategoryModel tier3) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            if (subCategory != null) {
                attributeMap.put("Category Id", String.valueOf(subCategory.getParent_id()));
                // The parent id is put before this lookup, so a parent that does not resolve still
                // yields a Category Id but no Category Name.
                CategoryModel parentCategoryModel = Helper.getCategoryById(subCategory.getParent_id());
                if (parentCategoryModel != null) {
                    attributeMap.put("Category Name", parentCategoryModel.getName());
                }
                attributeMap.put("Sub-Category Id", subCategory.getId());
                attributeMap.put("Sub-Category Name", subCategory.getName());
                attributeMap.put("Item Count", subCategory.getProduct_count());
            }
            if (tier3 != null) {
                attributeMap.put("Tier3 Name", tier3.getName());
                attributeMap.put("Tier3 Id", tier3.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    public static Map<String, Object> getCartViewedAttributes() {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            attributeMap.put("No. Of Products", CartManager.getInstance().getCartQuantity());
            // getPriceOfAllProducts does not catch its own errors; if it throws, City and Product
            // Details are never added.
            attributeMap.put("Total Value", getPriceOfAllProducts());
            attributeMap.put("City", AppConstant.CITY);
            attributeMap.put("Product Details", getProductsDetail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }


    public static Map<String, Object> getAddToCartAttributes(Product product) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            // Brand and Unit are first taken from the extension attributes, then replaced below
            // when the first custom attribute is more_information.
            if (product.getExtensionAttributes() != null &&
                    product.getExtensionAttributes().getBrand_name() != null) {
                attributeMap.put("Brand", product.getExtensionAttributes().getBrand_name());
                attributeMap.put("Unit", product.getExtensionAttributes().getOption_name());
            }
            // Only the first custom attribute is checked. An empty list makes get(0) throw, and
            // the outer catch returns the map with only the Brand and Unit gathered so far.
            if (product.getCustom_attributes() != null && product.getCustom_attributes().get(0).getAttribute_code().equalsIgnoreCase("more_information")) {
                // Here the more_information value is cast to a list of label/value pairs, whereas
                // the removal, view and cart-detail builders parse the same value as JSON text
                // with brand and option objects.
                List<LabelValueModel> list = (List<LabelValueModel>) product.getCustom_attributes().get(0).getValue();
                for (LabelValueModel item : list) {
                    if (item.getLabel().equals("Brand")) {
                        attributeMap.put("Brand", item.getValue());
                    }
                    if (item.getLabel().equals("Option")) {
                        attributeMap.put("Unit", item.getValue());
                    }
                }
            }
            attributeMap.put("Currency", AppConstant.PKR);
            attributeMap.put("Product Name", product.getName());
            // getCategoryId gives the first entry of category_ids, or 0 when the product has no
            // such attribute.
            int categoryId = getCategoryId(product);
            CategoryModel categoryModel = Helper.getCategoryById(categoryId);
            // At this point Category Id is the parent id of the product's own category while
            // Category Name is that category's own name; the walk below replaces both when it
            // reaches a top category.
            if (categoryModel != null) {
                attributeMap.put("Category Id", categoryModel.getParent_id());
                attributeMap.put("Category Name", categoryModel.getName());
            }
            // A category missing at either of the first two levels makes getParent_id throw on
            // null; this inner catch only skips the walk-up and keeps the keys set above. For a
            // product in category 30 whose parent is 20 and grandparent 10, Category becomes 10
            // and Sub-Category becomes 20.
            try {
                CategoryModel productCategory = Helper.getCategoryById(categoryId);
                CategoryModel subCategory = Helper.getCategoryById(productCategory.getParent_id());
                CategoryModel topCategory = Helper.getCategoryById(subCategory.getParent_id());
                if (topCategory != null) {
                    attributeMap.put("Category Name", topCategory.getName());
                    attributeMap.put("Category Id", String.valueOf(topCategory.getId()));
                }
                if (subCategory != null) {
                    attributeMap.put("Sub-Category Name", subCategory.getName());
                    attributeMap.put("Sub-Category Id", subCategory.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            attributeMap.put("SKU", product.getSku());
            attributeMap.put("Product Price", product.getPrice());
            // A special price of 0 counts as none, so Discounted Price is left out.
            if (product.getSpecialPrice() != 0) {
                attributeMap.put("Discounted Price", product.getSpecialPrice());
            }
            // For bundles the max bundle price replaces Product Price and the min replaces
            // Discounted Price. Both are parsed from strings, and a parse failure ends the builder
            // with the keys gathered so far.
            if (product.getExtensionAttributes() != null && product.getExtensionAttributes().getBundleMinPrice() != null) {
                attributeMap.put("Product Price", Float.parseFloat(product.getExtensionAttributes().getBundleMaxPrice()));
                attributeMap.put("Discounted Price", Float.parseFloat(product.getExtensionAttributes().getBundleMinPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    public static Map<String, Object> getCartUpdatedAttributes(Product product) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            // The total is put first, so a failure while pricing the cart leaves this map empty;
            // unlike the cart-viewed map there is no City.
            attributeMap.put("Total Value", getPriceOfAllProducts());
            attributeMap.put("No. Of Products", CartManager.getInstance().getCartQuantity());
            attributeMap.put("Product Details", getProductsDetail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }


    public static Map<String, Object> getRemovedFromCartAttributes(Product product) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            attributeMap.put("SKU", product.getSku());
            attributeMap.put("Product Id", product.getId());
            attributeMap.put("Product Name", product.getName());
            attributeMap.put("Quantity", product.getCartQty());
            if (product.getExtensionAttributes() != null &&
                    product.getExtensionAttributes().getBrand_name() != null) {
                attributeMap.put("Brand", product.getExtensionAttributes().getBrand_name());
                attributeMap.put("Unit", product.getExtensionAttributes().getOption_name());
            }
            if (product.getCustom_attributes() != null && product.getCustom_attributes().get(0).getAttribute_code().equalsIgnoreCase("more_information")) {
                try {
                    // The value is parsed as JSON text whose brand and option objects each carry a
                    // value; a parse or lookup failure keeps the Brand and Unit taken from the
                    // extension attributes.
                    JSONObject moreInformation = new JSONObject(product.getCustom_attributes().get(0).getValue().toString());
                    attributeMap.put("Brand", moreInformation.getJSONObject("brand").get("value"));
                    attributeMap.put("Unit", moreInformation.getJSONObject("option").get("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            attributeMap.put("Currency", AppConstant.PKR);
            attributeMap.put("Product Price", product.getPrice());
            if (product.getSpecialPrice() != 0) {
                attributeMap.put("Discounted Price", product.getSpecialPrice());
            }
            if (product.getExtensionAttributes() != null &&
                    product.getExtensionAttributes().getBundleMinPrice() != null) {
                attributeMap.put("Product Price", Float.parseFloat(product.getExtensionAttributes().getBundleMaxPrice()));
                attributeMap.put("Discounted Price", Float.parseFloat(product.getExtensionAttributes().getBundleMinPrice()));
            }
            // Size is always an empty string.
            attributeMap.put("Size", "");
            // Writes the derived id back onto the product, so the caller's object changes.
            // getCategoryId walks the custom attributes, so a null list throws here and ends the
            // builder; a product with no category_ids attribute gets "0", which the next check
            // skips.
            product.setCategoryId(String.valueOf(getCategoryId(product)));
            if (product.getCategoryId() != null && !product.getCategoryId().equalsIgnoreCase("") && !product.getCategoryId().equalsIgnoreCase("0")) {
                try {
                    // Same two-level walk as in getAddToCartAttributes, with the same inner catch
                    // so a broken chain only drops the category keys.
                    int catId = Integer.parseInt(product.getCategoryId());
                    CategoryModel productCategory = Helper.getCategoryById(catId);
                    CategoryModel subCategory = Helper.getCategoryById(productCategory.getParent_id());
                    CategoryModel topCategory = Helper.getCategoryById(subCategory.getParent_id());
                    if (topCategory != null) {
                        attributeMap.put("Category Name", topCategory.getName());
                        attributeMap.put("Category Id", String.valueOf(topCategory.getId()));
                    }
                    if (subCategory != null) {
                        attributeMap.put("Sub-Category Name", subCategory.getName());
                        attributeMap.put("Sub-Category Id", subCategory.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    public static Map<String, Object> getProductViewedAttributes(Product product) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            attributeMap.put("SKU", product.getSku());
            attributeMap.put("Product Name", product.getName());
            // Quantity is the product's cart quantity, which may be 0 for a product not in the
            // cart.
            attributeMap.put("Quantity", product.getCartQty());
            if (product.getExtensionAttributes() != null &&
                    product.getExtensionAttributes().getBrand_name() != null) {
                attributeMap.put("Brand", product.getExtensionAttributes().getBrand_name());
                attributeMap.put("Unit", product.getExtensionAttributes().getOption_name());
            }
            if (product.getCustom_attributes() != null && product.getCustom_attributes().get(0).getAttribute_code().equalsIgnoreCase("more_information")) {
                try {
                    JSONObject moreInformation = new JSONObject(product.getCustom_attributes().get(0).getValue().toString());
                    attributeMap.put("Brand", moreInformation.getJSONObject("brand").get("value"));
                    attributeMap.put("Unit", moreInformation.getJSONObject("option").get("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            attributeMap.put("Product Price", product.getPrice());
            if (product.getSpecialPrice() != 0) {
                attributeMap.put("Discounted Price", product.getSpecialPrice());
            }
            attributeMap.put("Currency", AppConstant.PKR);
            if (product.getExtensionAttributes() != null && product.getExtensionAttributes().getBundleMinPrice() != null) {
                attributeMap.put("Product Price", Float.parseFloat(product.getExtensionAttributes().getBundleMaxPrice()));
                attributeMap.put("Discounted Price", Float.parseFloat(product.getExtensionAttributes().getBundleMinPrice()));
            }
            // Also stores the derived id on the product. Unlike the removal builder, "0" is not
            // skipped, and the lookup goes only one level up: the product's category gives the Sub
            // Category keys and its parent gives the Category keys.
            product.setCategoryId(String.valueOf(getCategoryId(product)));
            if (product.getCategoryId() != null && !product.getCategoryId().equalsIgnoreCase("")) {
                CategoryModel categoryModel = Helper.getCategoryById(Integer.parseInt(product.getCategoryId()));
                // Category Id is omitted when the parent id is 0, yet the parent's name is still
                // looked up; if that lookup returns null the outer catch ends the builder before
                // any Sub Category key is put.
                if (categoryModel.getParent_id() != 0) {
                    attributeMap.put("Category Id", String.valueOf(categoryModel.getParent_id()));
                }
                attributeMap.put("Category Name", Helper.getCategoryById(categoryModel.getParent_id()).getName());
                // These keys are spelled "Sub Category" with a space, unlike the "Sub-Category"
                // keys of the other builders.
                attributeMap.put("Sub Category Name", categoryModel.getName());
                attributeMap.put("Sub Category Id", String.valueOf(categoryModel.getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }


    public static Map<String, Object> getCheckOutStartedAttributes(boolean express, ShippingTotalModel shippingTotal) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            attributeMap.put("Currency", AppConstant.PKR);
            attributeMap.put("Total Value", getPriceOfAllProducts());
            attributeMap.put("City", AppConstant.CITY);
            attributeMap.put("No. Of Products", CartManager.getInstance().getCartQuantity());
            // The flag only chooses between the two shipping-mode constants.
            if (express) {
                attributeMap.put("Shipping Mode", AppConstant.SHIPPING_METHOD_EXPRESS);
            } else {
                attributeMap.put("Shipping Mode", AppConstant.SHIPPING_METHOD_FLAT_RATE);
            }
            // getShippingInfo catches its own errors, so a null shippingTotal gives an empty JSON
            // object instead of stopping this builder.
            attributeMap.put("Shipping Information", getShippingInfo(shippingTotal));
            attributeMap.put("Product Details", getProductsDetail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    /**
     * Copies the base amounts from the shipping totals into a JSON object; org.json drops a key
     * whose value is null, and the keys are kept exactly as written, including the lower-case
     * "shipping Amount".
     */
    private static JSONObject getShippingInfo(ShippingTotalModel shippingTotal) {
        JSONObject billAmount = new JSONObject();
        try {
            billAmount.put("Currency Code", shippingTotal.getBase_currency_code());
            billAmount.put("Discount Amount", shippingTotal.getBase_discount_amount());
            billAmount.put("shipping Amount", shippingTotal.getBase_shipping_amount());
            billAmount.put("Sub Total", shippingTotal.getBase_subtotal_with_discount());
            billAmount.put("Sub Total Without discount", shippingTotal.getBase_subtotal());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return billAmount;
    }

    public static Map<String, Object> getCheckOutCompletedAttributes(CheckOutCompletedModel model) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            // The street of the billing address. A null anywhere along this chain throws before
            // any other key is set, so the map comes back empty.
            attributeMap.put("Billing Address", model.getShippingInfoPOJO().getAddressInformation().getBilling_address().getStreet());
            attributeMap.put("Currency", AppConstant.PKR);
            attributeMap.put("Order Number", model.getOrderId());
            attributeMap.put("Payable Amount", model.getBillAmount());
            attributeMap.put("Payment Mode", model.getPaymentMethodSelected());
            attributeMap.put("Product Details", getProductsDetail());
            // Shipping is the carrier code, not an amount.
            attributeMap.put("Shipping", model.getShippingInfoPOJO().getAddressInformation().getShipping_carrier_code());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    public static Map<String, Object> getCouponCodeAppliedAttributes(ShippingTotalModel shippingTotal) {
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            attributeMap.put("Cart Value Before Discount", shippingTotal.getBase_subtotal());
            attributeMap.put("Cart Value After Discount", shippingTotal.getBase_subtotal_with_discount());
            // Both subtotals are put before this, so they appear whether or not the coupon
            // succeeded.
            if (shippingTotal.getCoupon_code() != null) {
                attributeMap.put("Coupon Code", shippingTotal.getCoupon_code());
            }
            if (shippingTotal.isSuccessful()) {
                attributeMap.put("Status", "Successful");
            } else {
                attributeMap.put("Status", "Failure");
            }
            attributeMap.put("Discount Value", shippingTotal.getBase_discount_amount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributeMap;
    }

    /**
     * Describes every cart product as one JSON object; an error in one product still appends its
     * partly filled object.
     */
    private static JSONArray getProductsDetail() {
        JSONArray array = new JSONArray();
        try {
            // If the cart cannot be read, the outer catch returns the array built so far, which is
            // empty at this point.
            List<Product> cartProducts = CartManager.getInstance().getCartProducts();
            for (Product product : cartProducts) {
                JSONObject object = new JSONObject();
                try {
                    object.put("Product Id", product.getId());
                    object.put("SKU", product.getSku());
                    object.put("Product Name", product.getName());
                    // Unlike the single-product builders, Category Id here is the product's own
                    // category id, 0 when it has none, and its name is added only when that id
                    // resolves.
                    int categoryId = getCategoryId(product);
                    object.put("Category Id", String.valueOf(categoryId));
                    if (Helper.getCategoryById(categoryId) != null) {
                        object.put("Category Name", Helper.getCategoryById(categoryId).getName());
                    }
                    object.put("Currency", AppConstant.PKR);
                    object.put("Product Price", product.getPrice());
                    if (product.getSpecialPrice() != 0) {
                        object.put("Discounted Price", product.getSpecialPrice());
                    }
                    // Brand and Unit are put without checking for null; org.json leaves out a key
                    // whose value is null.
                    if (product.getExtensionAttributes() != null) {
                        object.put("Brand", product.getExtensionAttributes().getBrand_name());
                        object.put("Unit", product.getExtensionAttributes().getOption_name());
                        if (product.getExtensionAttributes().getBundleMinPrice() != null) {
                            object.put("Product Price", Float.parseFloat(product.getExtensionAttributes().getBundleMaxPrice()));
                            object.put("Discounted Price", Float.parseFloat(product.getExtensionAttributes().getBundleMinPrice()));
                        }

                    }
                    // An empty custom-attribute list makes get(0) throw, and the catch below keeps
                    // the object without Quantity.
                    if (product.getCustom_attributes() != null && product.getCustom_attributes().get(0).getAttribute_code().equalsIgnoreCase("more_information")) {
                        try {
                            JSONObject moreInformation = new JSONObject(product.getCustom_attributes().get(0).getValue().toString());
                            object.put("Brand", moreInformation.getJSONObject("brand").get("value"));
                            object.put("Unit", moreInformation.getJSONObject("option").get("value"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    object.put("Quantity", product.getCartQty());
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                }

                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Returns the value of the last custom attribute coded "option", or an empty string when none
     * exists; the cast expects a String value.
     */
    private static String getUnit(Product product) {
        String unit = "";
        for (ProductAttributeModel model : product.getCustom_attributes()) {
            if (model.getAttribute_code().contentEquals("option")) {
                unit = (String) model.getValue();
            }
        }
        return unit;
    }

    /**
     * Sums unit price times cart quantity over the cart. The unit price is the special price when
     * above 0, otherwise the regular price, lowered to the catalogue price only when both special
     * and catalogue prices are above 0 and the catalogue price is smaller. For price 100, special
     * 80, catalogue 70 and quantity 3 the line adds 210; with special 0 and quantity 2 it adds
     * 200. Errors are not caught here and reach the caller's catch.
     */
    private static float getPriceOfAllProducts() {
        float price = 0;
        List<Product> cartProducts = CartManager.getInstance().getCartProducts();
        for (Product product : cartProducts) {
            float specialPrice = product.getSpecialPrice();
            float cataloguePrice = product.getCataloguePrice();
            float finalPrice = specialPrice > 0 ? specialPrice : product.getPrice();
            int quantity = product.getCartQty();
            // The catalogue price is ignored when there is no special price.
            if (cataloguePrice > 0) {
                if (specialPrice > 0) {
                    if (cataloguePrice < specialPrice) {
                        finalPrice = cataloguePrice;
                    }
                    quantity = product.getCartQty();
                }
            }
            price += finalPrice * quantity;
        }
        return price;
    }

    /**
     * Returns the value of the last custom attribute coded "brand", or an empty string when none
     * exists; the cast expects a String value.
     */
    private static String getBrandOfProducts(Product product) {
        String brand = "";
        for (ProductAttributeModel model : product.getCustom_attributes()) {
            if (model.getAttribute_code().contentEquals("brand")) {
                brand = (String) model.getValue();
            }
        }
        return brand;
    }

    /**
     * Starts at 0 and, for the last category_ids attribute found, takes the first id. The id is
     * turned to text and parsed, so both 12 and "12" give 12. A null attribute list, an empty id
     * list or text that is not a plain integer, such as "12.0", throws to the caller.
     */
    private static int getCategoryId(Product product) {
        Object categoryId = 0;
        for (ProductAttributeModel model : product.getCustom_attributes()) {
            if (model.getAttribute_code().contentEquals("category_ids")) {
                categoryId = ((ArrayList<Object>) model.getValue()).get(0);
            }
        }
        return Integer.parseInt(String.valueOf(categoryId));
    }

}
