package com.zenvelia.hummart.model;

import java.util.List;

/**
 * A catalogue product as the product endpoints send it, plus the state the app keeps with it: cart
 * quantity and cart line id, the price shown, a list tag, the category it was opened from and the
 * stock figures of an out-of-stock check. The price getters return 0 on a blank product.
 */
public class Product {

    private int id;
    private String sku, name, type_id;
    /**
     * Stays 0 when the JSON has no price.
     */
    private float price;
    private ExtensionAttributeModel extension_attributes;
    private List<ProductAttributeModel> custom_attributes;
    private List<MediaGalleryEntryModel> media_gallery_entries;

    /**
     * App-side state with int defaults. A product not in the cart has cartQty 0 and cartItemId 0.
     */
    private int cartQty, cartItemId, price_display, available_qty, ordered_qty;
    /**
     * Adapter position or category id, as text; null unless a list sets it.
     */
    private String tag;
    private String categoryId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getPrice_display() {
        return price_display;
    }

    public void setPrice_display(int price_display) {
        this.price_display = price_display;
    }

    /**
     * The "special_price" custom attribute, or 0 when it is missing or when the extension
     * attributes, if any, do not mark the special price as valid.
     */
    public float getSpecialPrice() {
        // A missing extension_attributes does not block the special price; only a flag other than
        // 1 does. E.g. flag 0 with special_price "399.0000" gives 0.
        if (extension_attributes != null && extension_attributes.getSpecial_price_valid() != 1)
            return 0;
        if (custom_attributes != null) {
            // The first "special_price" entry wins.
            for (ProductAttributeModel attribute : custom_attributes) {
                if ("special_price".equals(attribute.getAttribute_code()))
                    return toFloat(attribute.getValue());
            }
        }
        return 0;
    }

    /**
     * The catalogue rule price from the extension attributes, or 0 when there is none.
     */
    public float getCataloguePrice() {
        return extension_attributes == null ? 0 : toFloat(extension_attributes.getCatalog_rule_price());
    }

    /**
     * Key is "bundle_min_price" or "bundle_max_price"; 0 when the extension attributes or the
     * price are missing, or for any other key.
     */
    public float getBundlePrice(String key) {
        if (extension_attributes == null)
            return 0;
        // A null key throws NullPointerException here, but only when extension_attributes is
        // present; otherwise the method returns 0 first.
        switch (key) {
            case "bundle_min_price":
                return toFloat(extension_attributes.getBundleMinPrice());
            case "bundle_max_price":
                return toFloat(extension_attributes.getBundleMaxPrice());
            default:
                return 0;
        }
    }

    /**
     * Prices come as text ("450.0000") or numbers; null or anything unparsable gives 0.
     */
    private static float toFloat(Object value) {
        try {
            // String.valueOf(null) is "null", which fails to parse, so null gives 0. A number is
            // printed first: 450.0 becomes "450.0", which gives 450.0. "450.0000" gives 450.0.
            return Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ExtensionAttributeModel getExtensionAttributes() {
        return extension_attributes;
    }

    public void setExtensionAttributes(ExtensionAttributeModel extension_attributes) {
        this.extension_attributes = extension_attributes;
    }

    public List<ProductAttributeModel> getCustom_attributes() {
        return custom_attributes;
    }

    public void setCustom_attributes(List<ProductAttributeModel> custom_attributes) {
        this.custom_attributes = custom_attributes;
    }

    public List<MediaGalleryEntryModel> getMediaGalleryEntries() {
        return media_gallery_entries;
    }

    public int getCartQty() {
        return cartQty;
    }

    public void setCartQty(int cartQty) {
        this.cartQty = cartQty;
    }

    public int getCartItemId() {
        return cartItemId;
    }

    public void setCartItemId(int cartItemId) {
        this.cartItemId = cartItemId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getAvailable_qty() {
        return available_qty;
    }

    public void setAvailable_qty(int available_qty) {
        this.available_qty = available_qty;
    }

    public int getOrdered_qty() {
        return ordered_qty;
    }

    public void setOrdered_qty(int ordered_qty) {
        this.ordered_qty = ordered_qty;
    }
}
